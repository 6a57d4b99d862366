package com.alvirex.download.tools;

import android.preference.PreferenceActivity;

/**
 * Has no code of its own yet; it relies on PreferenceActivity behaviour.
 */
public class DPreferences extends PreferenceActivity {
}
