/*
 * Builds the app's broadcast action names by putting the package prefix in front of short names.
 * Each constant is computed once when the class loads, and byName can build further names the same
 * way.
 */
package com.belvarex.lamp.mastercontrol.utilitys;

public class BroadcastReceiverActions {
    public static final String LIVE_READY_RESULT = byName("ntc.liveReady");
    public static final String DEVICE_BINDED = byName("ntc.bind");
    public static final String DEVICE_UNBINDED = byName("ntc.unbind");
    public static final String DEVICE_STARTUP = byName("ntc.deviceStartup");

    public static final String MAIN_BOARD_CHANGE = byName("ntc.mainBoardChange");

    /**
     * Prefixes the app package to the name, e.g. "ntc.bind" becomes
     * "com.belvarex.lamp.mastercontrol.ntc.bind".
     */
    public static String byName(String action) {
        return "com.belvarex.lamp.mastercontrol." + action;
    }
}
