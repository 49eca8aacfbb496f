/*
 * Stand-in for the Cocos2d-x engine's helper: only its key-value store, kept in the app's
 * SharedPreferences so values outlive a launch.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {

    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return sPreferences.getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }
}
