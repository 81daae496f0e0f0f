// Stand-in for a usb-serial-for-android device driver (not served by any registry): one port per device, carried over loopback TCP.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

class LoopbackSerialDriver implements UsbSerialDriver {

    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    LoopbackSerialDriver(UsbDevice device) {
        this.device = device;
        this.ports = Collections.<UsbSerialPort>singletonList(new LoopbackSerialPort(0));
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return ports;
    }
}
