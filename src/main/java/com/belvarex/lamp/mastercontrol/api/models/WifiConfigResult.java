package com.belvarex.lamp.mastercontrol.api.models;

/**
 * Answer of ApiService.wifiConfig: isWifiApEnabled 0 turns the hotspot off, any other value on.
 */
public class WifiConfigResult {
    int isWifiApEnabled;
    String ssid;
    String password;

    public int getIsWifiApEnabled() {
        return isWifiApEnabled;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }
}
