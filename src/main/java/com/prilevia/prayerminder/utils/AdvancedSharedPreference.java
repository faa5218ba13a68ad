package com.prilevia.prayerminder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Integer settings kept in the app's default preferences, such as the sound styles SOUND1 to
 * SOUND5 and JOB_QID.
 */
public class AdvancedSharedPreference {

    private SharedPreferences mSharedPreferences;

    public AdvancedSharedPreference(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns 0 when nothing is stored under the key, which the sound settings read as azan.
     */
    public int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }
}
