package com.example.junichi.footstep;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * A sub-view class for showing footstep images.
 */
public class FootStep extends AppCompatActivity {

    private final String LOG_TAG = FootStep.class.getSimpleName();

    private enum Foot {RIGHT, LEFT} // footsteps are both right and left types
    private final int ANGLE_NUM = 4;
    /**
     * Indexes of the four corners in getRotatedRect, in screen order: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private final int ANGLE_LEFT_TOP = 0;
    private final int ANGLE_RIGHT_TOP = 1;
    private final int ANGLE_RIGHT_DOWN = 2;
    private final int ANGLE_LEFT_DOWN = 3;
    private final int mFootStepImageHeight = 32;
    private final int mFootStepImageWidth = 16;
    private final float mStepScale = 4.0f;
    /**
     * The drawn size is the image size times 4, so 16x32 becomes 64x128 pixels.
     */
    private final int mFootStepDisplayHeight = (int) (mFootStepImageHeight * mStepScale);
    private final int mFootStepDisplayWidth = (int) (mFootStepImageWidth * mStepScale);
    /**
     * Each foot sits this far from the walking line, so the two feet are 40 pixels apart.
     */
    private final int mFootDistance = 20;
    private final int mStride = 60; // step width
    /**
     * Heading in degrees: 0 points up and the value grows clockwise (90 right, 180 down). It is
     * kept in [0, 360), and the constructor overwrites it with a random value.
     */
    private int mDeg = 135; // initial direction
    private int mStepX;
    private int mStepY;
    /**
     * Steps since the last setmStepNum; this is the value passed to the listener.
     */
    private int mStepNum = 0;
    private float mRad;
    private final Context mContext;
    private FrameLayout mFrameLayoutField;
    private Rect mRotatedRect = new Rect();

    private ImageView mImageViewFS_R;
    private ImageView mImageViewFS_L;
    private FrameLayout.LayoutParams mFootImageFrameLayoutParams;
    private MovedListenerInterface listener = null;
    /**
     * The start point is set on the first step rather than in the constructor, because the field
     * has no size until it has been laid out.
     */
    private boolean doneInit = false;
    private Foot mCurFoot = Foot.RIGHT;

    /**
     * Parameterized constructor. The parent FrameLayout is assigned here.
     * The footstep images get a transparent background.
     *
     * @param frameLayout FrameLayout object to display an image
     */
    public FootStep(Context context, FrameLayout frameLayout) {
        super();

        // private members
        mContext = context;
        mFrameLayoutField = frameLayout;

        // generate initial angle
        mDeg = new Random().nextInt(360);
        // Degrees to radians (pi/180), e.g. 180 gives about 3.1416. This must be refreshed
        // whenever mDeg changes.
        mRad = (float) (mDeg * (Math.PI / 180));

        // Create Right and Left footstep imageviews.
        mImageViewFS_R = new ImageView(context);
        mImageViewFS_L = new ImageView(context);
        mFootImageFrameLayoutParams = new FrameLayout.LayoutParams(mFootStepDisplayWidth, mFootStepDisplayHeight);
        // Top-left gravity makes the translation values offsets from the field's top-left corner.
        mFootImageFrameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP; // this is the parent layout's gravity
        mImageViewFS_R.setLayoutParams(mFootImageFrameLayoutParams);
        mImageViewFS_L.setLayoutParams(mFootImageFrameLayoutParams);
        mImageViewFS_R.setImageBitmap(getTransparentBackground(R.drawable.barefoot_r));
        mImageViewFS_L.setImageBitmap(getTransparentBackground(R.drawable.barefoot_l));
        mImageViewFS_R.setVisibility(View.INVISIBLE); // hidden until the first step
        mImageViewFS_L.setVisibility(View.INVISIBLE);

        // set them on the field
        mFrameLayoutField.addView(mImageViewFS_R);
        mFrameLayoutField.addView(mImageViewFS_L);
    } // constructor

    /**
     * Initial position of a footstep is the center of parent layout.
     */
    private void initStepImagePos() {
        // Centre of the field's visible area; before layout this would be 0,0.
        Rect rect = new Rect();
        mFrameLayoutField.getDrawingRect(rect);
        mStepX = (int) rect.exactCenterX();
        mStepY = (int) rect.exactCenterY();
    }

    /**
     * It is enough to take over mPreStepNum from MainActivity,
     * only mStepNum set to zero.
     *
     * @param stepNum Taken over by MainActivity class
     */
    public void setmStepNum(int stepNum) {
        mStepNum = stepNum;
    }

    /**
     * Update footstep position by a step.
     */
    public void moveForwardOne() {
        if (!doneInit) {
            initStepImagePos();
            doneInit = true;
        }

        int footPosX, footPosY;
        ImageView curFootView;
        if (mCurFoot == Foot.RIGHT) { // alternately moves right step and left step
            // The foot offset (cos, sin) is perpendicular to the heading (sin, -cos), so the right
            // foot lands right of the walking line and the left foot opposite. At heading 0 the
            // right foot is 20 pixels right of mStepX.
            footPosX = mStepX + (int) (Math.cos(mRad) * mFootDistance);
            footPosY = mStepY + (int) (Math.sin(mRad) * mFootDistance);
            curFootView = mImageViewFS_R;
        } else {
            footPosX = mStepX - (int) (Math.cos(mRad) * mFootDistance);
            footPosY = mStepY - (int) (Math.sin(mRad) * mFootDistance);
            curFootView = mImageViewFS_L;
        }

        if (curFootView.getVisibility() == View.INVISIBLE) {
            curFootView.setVisibility(View.VISIBLE);
        }

        // rotate the image and place its center on the foot position
        curFootView.setRotation(mDeg);
        // Subtracting half the drawn size (32, 64) centres the image on the foot point.
        // setRotation turns it about that centre, matching the box built in getRotatedRect.
        curFootView.setTranslationX(footPosX - mFootStepDisplayWidth / 2);
        curFootView.setTranslationY(footPosY - mFootStepDisplayHeight / 2);

        // The box is computed for the foot just drawn, so this step may show partly outside the
        // field; only the next step's heading changes.
        getRotatedRect(footPosX, footPosY);
        judgeWallUpdateDeg();

        // Current front position(X,Y) updated by the next step
        updatemStep();

        // count the number
        mCurFoot = mCurFoot == Foot.RIGHT ? Foot.LEFT : Foot.RIGHT;
        // A listener must be set before the first step, since it is called on every step.
        mStepNum++;
        listener.onMoved(mStepNum);
    } // moveForwardOne()

    /**
     * Interface for notifying MainActivity of the footstep.
     *
     * @param listener the class emitting an event
     */
    public void setListener(MovedListenerInterface listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * Rotates a point around a center point.
     * Actually this is a formal transform of the complex number.
     *
     * @param rotaPt position vector to rotate, updated in place.
     * @param origPt a center to rotate.
     * @param ang    rotating angle.
     */
    public static void RotatePt(Point rotaPt, Point origPt, float ang) {
        // Standard 2D rotation about origPt. With y growing downward, a positive angle turns
        // clockwise on screen, as View.setRotation does. Results are truncated to int; e.g. (10,0)
        // about (0,0) by pi/2 gives (0,10).
        float cx = origPt.x;
        float cy = origPt.y;
        float x = rotaPt.x;
        float y = rotaPt.y;

        // Transform-ed coordinate
        rotaPt.x = (int) (cx + Math.cos(ang) * (x - cx) - Math.sin(ang) * (y - cy));
        rotaPt.y = (int) (cy + Math.sin(ang) * (x - cx) + Math.cos(ang) * (y - cy));
    }

    /**
     * It is easier to treat a rectangle as Rect object with the strong constraint that
     * that all segments must parallel to the axis. Thus I need to make a rectangle obliquely
     * parallel to the axis as maxX,minX,maxY,minY
     *
     * @param centerX foot center X in the main coordinate
     * @param centerY foot center Y in the main coordinate
     */
    private void getRotatedRect(int centerX, int centerY) {
        // rotaPt is corner of beings translated
        Point[] rotatedRectPoint = {new Point(0, 0), new Point(0, 0), new Point(0, 0), new Point(0, 0)};
        // Corners of the unrotated 64x128 box centred on the foot.
        rotatedRectPoint[ANGLE_LEFT_TOP].set(centerX - mFootStepDisplayWidth / 2, centerY - mFootStepDisplayHeight / 2);
        rotatedRectPoint[ANGLE_RIGHT_TOP].set(centerX + mFootStepDisplayWidth / 2, centerY - mFootStepDisplayHeight / 2);
        rotatedRectPoint[ANGLE_RIGHT_DOWN].set(centerX + mFootStepDisplayWidth / 2, centerY + mFootStepDisplayHeight / 2);
        rotatedRectPoint[ANGLE_LEFT_DOWN].set(centerX - mFootStepDisplayWidth / 2, centerY + mFootStepDisplayHeight / 2);

        // origPt is center to rotate
        Point rotatedRectCenter = new Point(centerX, centerY);

        // All corners use the view's own angle so the box follows the drawn image.
        RotatePt(rotatedRectPoint[ANGLE_LEFT_TOP], rotatedRectCenter, mRad);
        RotatePt(rotatedRectPoint[ANGLE_RIGHT_TOP], rotatedRectCenter, mRad);
        RotatePt(rotatedRectPoint[ANGLE_RIGHT_DOWN], rotatedRectCenter, mRad);
        RotatePt(rotatedRectPoint[ANGLE_LEFT_DOWN], rotatedRectCenter, mRad);

        // Axis-aligned bounds of the rotated corners. At 0 degrees the box is 64 wide and 128
        // high; at 90 degrees it is about 128 wide and 64 high.
        int xMax = Math.max(Math.max(rotatedRectPoint[ANGLE_LEFT_TOP].x, rotatedRectPoint[ANGLE_RIGHT_TOP].x),
                Math.max(rotatedRectPoint[ANGLE_RIGHT_DOWN].x, rotatedRectPoint[ANGLE_LEFT_DOWN].x));
        int xMin = Math.min(Math.min(rotatedRectPoint[ANGLE_LEFT_TOP].x, rotatedRectPoint[ANGLE_RIGHT_TOP].x),
                Math.min(rotatedRectPoint[ANGLE_RIGHT_DOWN].x, rotatedRectPoint[ANGLE_LEFT_DOWN].x));
        int yMax = Math.max(Math.max(rotatedRectPoint[ANGLE_LEFT_TOP].y, rotatedRectPoint[ANGLE_RIGHT_TOP].y),
                Math.max(rotatedRectPoint[ANGLE_RIGHT_DOWN].y, rotatedRectPoint[ANGLE_LEFT_DOWN].y));
        int yMin = Math.min(Math.min(rotatedRectPoint[ANGLE_LEFT_TOP].y, rotatedRectPoint[ANGLE_RIGHT_TOP].y),
                Math.min(rotatedRectPoint[ANGLE_RIGHT_DOWN].y, rotatedRectPoint[ANGLE_LEFT_DOWN].y));
        mRotatedRect.set(xMin, yMin, xMax, yMax);
    } // getRotatedRect()

    /**
     * pre-judging here is vital for a footstep to bounce a wall back and come back again to
     * stay within a parent.
     */
    private boolean judgeWallUpdateDeg() {
        // Limits are 0 and the field's width and height, so the field is taken to start at its own
        // origin.
        boolean hit = false;
        Rect wallRect = new Rect();
        mFrameLayoutField.getDrawingRect(wallRect);

        // A wall only reflects a heading that still points into it, so a foot already turned away
        // is not flipped back while still outside. Mirror across the vertical: 60 becomes 300.
        if (wallRect.width() < mRotatedRect.right) { // hits right wall
            if (0 <= mDeg && mDeg < 180) {
                mDeg = 360 - mDeg;
                hit = true;
            }
        }
        // Westward headings only; 270 becomes 90.
        if (mRotatedRect.left < 0) { // hits left wall
            if (180 <= mDeg && mDeg < 360) {
                mDeg = 360 - mDeg;
                hit = true;
            }
        }
        // Mirror across the horizontal: 120 becomes 60, 200 becomes 340.
        if (wallRect.height() < mRotatedRect.bottom) { // hits bottom wall
            if (90 <= mDeg && mDeg < 180) { // moving south-east
                mDeg = 180 - mDeg;
                hit = true;
            } else if (180 <= mDeg && mDeg < 270) { // south-west
                mDeg = 540 - mDeg;
                hit = true;
            }
        }
        // 30 becomes 150, 300 becomes 240. Checks run in sequence on the updated angle, so in the
        // top-right corner 60 turns to 300 at the right wall and then to 240 here.
        if (mRotatedRect.top < 0) { // hits top wall. ATTENTION: reverse math expression. Negative y means north.
            if (0 <= mDeg && mDeg < 90) { // north-east
                mDeg = 180 - mDeg;
                hit = true;
            } else if (270 <= mDeg && mDeg < 360) { // north-west
                mDeg = 540 - mDeg;
                hit = true;
            }
        }

        // randomly changes direction a little
        if (hit) {
            Random r = new Random();
            // Jitter of -15 to +15 degrees. After reflection mDeg is within [0, 360], so one wrap
            // returns it to [0, 360); e.g. 360 + 10 becomes 10.
            mDeg += r.nextInt(31) - 15;
            if (360 <= mDeg) {
                mDeg = mDeg - 360;
            } else if (mDeg < 0) {
                mDeg = mDeg + 360;
            }
            // Recomputed only on a hit, since mDeg changes nowhere else after construction.
            mRad = (float) (mDeg * (Math.PI / 180));
        }

        return hit;
    } // judgeWallUpdateDeg()


    /**
     * update posture and coordinate.
     */
    private void updatemStep() {
        // All four branches use the same formula; the heading vector is (sin, -cos) because screen
        // y grows downward. The compound assignment truncates to int each step, losing fractions
        // of a pixel. At 45 degrees each axis moves about 42 of the 60-pixel stride.
        if (mDeg < 90) { // goes north-east
            mStepX += Math.sin(mRad) * mStride;
            mStepY -= Math.cos(mRad) * mStride;
        } else if (mDeg < 180) { // goes south-east
            mStepX += Math.sin(mRad) * mStride;
            mStepY -= Math.cos(mRad) * mStride;
        } else if (mDeg < 270) { // goes south-west
            mStepX += Math.sin(mRad) * mStride;
            mStepY -= Math.cos(mRad) * mStride;
        } else {
            mStepX += Math.sin(mRad) * mStride;
            mStepY -= Math.cos(mRad) * mStride;
        }
    } // updatemStep()

    /**
     * Create a transparent background itself.
     *
     * @param res_id image resource id
     * @return new Bitmap
     */
    private Bitmap getTransparentBackground(int res_id) {
        // Every pixel exactly equal to the top-left pixel becomes fully transparent, including
        // matching pixels inside the shape. Sizes come from the decoded bitmap.
        Bitmap original = BitmapFactory.decodeResource(mContext.getResources(), res_id);
        int width = original.getWidth();
        int height = original.getHeight();

        int[] pix = new int[width * height];
        final int transparentColor = original.getPixel(0, 0); // Coordinate 0,0 becomes transparency color
        // ARGB_8888 keeps the zero alpha of the cleared pixels.
        Bitmap converted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Get the pixel array of the image
        original.getPixels(pix, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // check for background color
                if (pix[y * width + x] == transparentColor) {
                    pix[y * width + x] = 0;
                }
            }
        }
        // 画素からビットマップを生成します。
        converted.eraseColor(Color.argb(0, 0, 0, 0));
        converted.setPixels(pix, 0, width, 0, 0, width, height);
        return converted;
    } // getTransparentBackground()
}
