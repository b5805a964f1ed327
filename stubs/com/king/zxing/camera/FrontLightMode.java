// Stand-in for zxing-lite's FrontLightMode (library not served): the torch mode, kept in the default
// shared preferences under the key zxing-lite uses.
package com.king.zxing.camera;

import android.content.Context;
import android.preference.PreferenceManager;

public enum FrontLightMode {
    ON, AUTO, OFF;

    public static final String KEY_FRONT_LIGHT_MODE = "preferences_front_light_mode";

    @SuppressWarnings("deprecation")
    public static void put(Context context, FrontLightMode mode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_FRONT_LIGHT_MODE, mode.toString()).commit();
    }
}
