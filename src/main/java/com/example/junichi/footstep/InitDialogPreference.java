/*
 * Turns a confirmed reset dialog into a static flag that another screen checks and clears later,
 * so the reset itself happens outside the settings screen.
 */
package com.example.junichi.footstep;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * The reset entry of the settings. MainActivity.onResume reads the dialog's result.
 */
public class InitDialogPreference extends DialogPreference {
    /**
     * -1 until the reset dialog is confirmed, then 1; MainActivity.onResume sets it back to -1.
     */
    public static int InitDialogResult = -1;

    public InitDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A cancel leaves the flag as it was, so a confirmation that has not yet been consumed
        // survives a later cancel.
        if (positiveResult) {
            InitDialogResult = 1;
        }
    }
}
