package com.alvirex.download.tools;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.alvirex.download.R;

/**
 * Shows the settings: the number of concurrent downloads and the download folder.
 */
public class DPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
