/*
 * Robolectric tests of FootStep's walking on a 400 by 400 FrameLayout. Each case lays the field
 * out at that exact size, builds a FootStep with a listener that does nothing, and drives it
 * through moveForwardOne. Private heading and position fields are written by reflection, so a step
 * can start beside a wall, and the heading is read back as the rotation of the second foot view.
 */
package com.example.junichi.footstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FootStepTest {
    private static final int SIZE = 400;
    private final FrameLayout field = new FrameLayout(RuntimeEnvironment.getApplication());

    /**
     * removeAllViews first, so that children 0 and 1 are this walker's two feet; measure and
     * layout give the field its 400-pixel width and height before FootStep is built on it.
     */
    private FootStep walker() {
        field.removeAllViews();
        field.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        field.layout(0, 0, SIZE, SIZE);
        FootStep footStep = new FootStep(RuntimeEnvironment.getApplication(), field);
        footStep.setListener(stepNum -> { });
        return footStep;
    }

    /**
     * The name must match a private field of FootStep exactly, or getDeclaredField throws
     * NoSuchFieldException.
     */
    private static void set(FootStep footStep, String name, Object value) throws Exception {
        Field field = FootStep.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(footStep, value);
    }

    /** The heading of the second step, after the first one is taken at x, y with heading deg. */
    private int headingAfterStepAt(int deg, int x, int y) throws Exception {
        FootStep footStep = walker();
        set(footStep, "mDeg", deg);
        set(footStep, "mRad", (float) Math.toRadians(deg));
        set(footStep, "mStepX", x);
        set(footStep, "mStepY", y);
        set(footStep, "doneInit", true);
        footStep.moveForwardOne();
        footStep.moveForwardOne();
        // Child 1 is the foot placed by the second step; its rotation in degrees is taken as the
        // heading after the wall check.
        return (int) field.getChildAt(1).getRotation();
    }

    private static void assertHeading(int expected, int actual) {
        // Allows 15 degrees either way, by plain subtraction with no wrap at 360, so the expected
        // values here are kept away from 0.
        assertTrue(expected + " +-15 expected, was " + actual, Math.abs(expected - actual) <= 15);
    }

    @Test
    public void wallsMirrorTheHeadingOnlyWhenItPointsIntoThem() throws Exception {
        // Near a side wall the heading mirrors to 360 minus it (60 gives 300, 250 gives 110); near
        // the top or bottom it mirrors to 180 minus it (120 gives 60, 200 gives -20, that is 340);
        // in the corner both apply: 60, then 300, then -120, that is 240.
        assertHeading(300, headingAfterStepAt(60, 370, 200));   // right wall
        assertHeading(110, headingAfterStepAt(250, 20, 200));   // left wall
        assertHeading(60, headingAfterStepAt(120, 200, 380));   // bottom wall, south-east
        assertHeading(340, headingAfterStepAt(200, 200, 380));  // bottom wall, south-west
        assertHeading(150, headingAfterStepAt(30, 200, 20));    // top wall, north-east
        assertHeading(240, headingAfterStepAt(60, 370, 20));    // top-right corner: both walls
        // already turned away from the right wall: no change, no jitter
        assertEquals(300, headingAfterStepAt(300, 390, 200));
    }

    @Test
    public void stepsStayInTheField() {
        FootStep footStep = walker();
        // Feet alternate, so step i lands on child i % 2.
        for (int i = 0; i < 500; i++) {
            footStep.moveForwardOne();
            ImageView foot = (ImageView) field.getChildAt(i % 2);
            // Offsets of 32 and 64 are added to each foot's translation, and that point must stay
            // within 64 pixels outside the 400-pixel field on every side.
            float x = foot.getTranslationX() + 32;
            float y = foot.getTranslationY() + 64;
            assertTrue("step " + i + " at " + x + "," + y,
                    -64 < x && x < SIZE + 64 && -64 < y && y < SIZE + 64);
        }
    }
}
