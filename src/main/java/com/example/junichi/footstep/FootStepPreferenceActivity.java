/*
 * Builds the settings screen from the preferences XML resource; PreferenceActivity stores each
 * choice in the default shared preferences, where the walking screen reads it back.
 */
package com.example.junichi.footstep;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings: vibration and sound of the message notifications, and the reset of the step count.
 */
public class FootStepPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
