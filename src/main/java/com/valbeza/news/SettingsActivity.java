/*
 * Builds its screen from R.xml.preferences; PreferenceActivity saves each change to the app's
 * default shared preferences as the user makes it.
 */
package com.valbeza.news;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings: the dark_theme preference that LinkedActivity reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
