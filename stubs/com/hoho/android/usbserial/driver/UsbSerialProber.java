// Stand-in for the usb-serial-for-android library's UsbSerialProber (not served by any registry): only the members this app calls.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsbSerialProber {

    private static final String TAG = "UsbSerialProber";
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /** One driver per attached USB device; empty when none is attached. */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<UsbSerialDriver>();
        if (usbManager == null) {
            return drivers;
        }
        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        if (devices == null) {
            return drivers;
        }
        for (UsbDevice device : devices.values()) {
            if (device != null) {
                drivers.add(new LoopbackSerialDriver(device));
            }
        }
        Log.d(TAG, "found " + drivers.size() + " driver(s)");
        return drivers;
    }
}
