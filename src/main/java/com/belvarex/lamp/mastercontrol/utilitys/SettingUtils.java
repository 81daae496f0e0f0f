/*
 * Persists the light switch state and brightness in the private SharedPreferences file
 * "setting.sp", reached through App.getInstance(). The App instance must therefore exist before
 * any call. Each setter uses commit, which writes to disk on the calling thread before returning.
 */
package com.belvarex.lamp.mastercontrol.utilitys;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvarex.lamp.mastercontrol.App;

public class SettingUtils {
    private static final String TAG = "SettingUtils";
    private static final String SP_FILE = "setting.sp";

    private static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = App.getInstance().getApplicationContext()
                .getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return App.getInstance().getApplicationContext()
                .getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    private static void setInt(String key, int value) {
        SharedPreferences.Editor editor = App.getInstance().getApplicationContext()
                .getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static int getInt(String key, int defaultValue) {
        return App.getInstance().getApplicationContext()
                .getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void setLightSwitchOn(boolean value) {
        setBoolean("lightSwitchOn", value);
    }

    public static boolean isLightSwitchOn() {
        // Defaults to off when nothing has been saved.
        return getBoolean("lightSwitchOn", false);
    }

    public static void setBrightness(int value) {
        setInt("brightness", value);
    }

    public static int getBrightness() {
        // Defaults to 100 when unset. setBrightness stores any int without a range check, so
        // readers get back whatever was written.
        return getInt("brightness", 100);
    }
}
