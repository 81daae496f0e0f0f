package com.belvarex.lamp.mastercontrol.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Switches Wi-Fi and the lamp's hotspot. The hotspot methods of WifiManager are hidden API,
 * reached by reflection; where the platform lacks one, it is logged and the answer is false.
 */
public class WifiHotUtil {
    private static final String TAG = "WifiHotUtil";
    // WifiConfiguration.KeyMgmt.WPA2_PSK (hidden)
    private static final int KEY_MGMT_WPA2_PSK = 4;

    private WifiManager mWifiManager;

    public WifiHotUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiApEnabled() {
        return Boolean.TRUE.equals(invoke("isWifiApEnabled", new Class[0]));
    }

    public boolean setWifiEnabled(boolean enabled) {
        return mWifiManager.setWifiEnabled(enabled);
    }

    public boolean closeWifiAp() {
        return setWifiApEnabled(null, false);
    }

    /**
     * Wi-Fi and the hotspot can't both be on, so Wi-Fi is turned off first.
     */
    public boolean startWifiAp(String ssid, String password) {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = password;
        config.allowedKeyManagement.set(KEY_MGMT_WPA2_PSK);
        return setWifiApEnabled(config, true);
    }

    private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        return Boolean.TRUE.equals(invoke("setWifiApEnabled",
                new Class[]{WifiConfiguration.class, boolean.class}, config, enabled));
    }

    private Object invoke(String name, Class[] types, Object... args) {
        try {
            Method method = WifiManager.class.getMethod(name, types);
            return method.invoke(mWifiManager, args);
        } catch (Exception e) {
            Log.e(TAG, "无法调用 WifiManager." + name + ": " + e);
            return null;
        }
    }
}
