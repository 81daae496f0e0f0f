// Stand-in for a usb-serial-for-android serial port (not served by any registry): the bytes go over a loopback TCP
// connection to the address in system property "lamp.board.address" (host:port, default 127.0.0.1:9600).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

class LoopbackSerialPort implements UsbSerialPort {

    private static final String TAG = "LoopbackSerialPort";
    static final String ADDRESS_PROPERTY = "lamp.board.address";
    static final String DEFAULT_ADDRESS = "127.0.0.1:9600";
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final int portNumber;
    private final Object lock = new Object();
    private volatile Socket socket;
    private volatile InputStream in;
    private volatile OutputStream out;

    LoopbackSerialPort(int portNumber) {
        this.portNumber = portNumber;
    }

    /**
     * The connection is ignored in this stub, which opens a TCP socket to the board address
     * instead; the library's ports use the connection to claim the USB interface.
     */
    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        synchronized (lock) {
            if (socket != null) {
                throw new IOException("Already open");
            }
            String address = System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS);
            int colon = address.lastIndexOf(':');
            if (colon <= 0 || colon == address.length() - 1) {
                throw new IOException("Bad board address: " + address);
            }
            String host = address.substring(0, colon);
            int port;
            try {
                port = Integer.parseInt(address.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                throw new IOException("Bad board address: " + address, e);
            }
            Socket s = new Socket();
            try {
                s.setTcpNoDelay(true);
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                in = s.getInputStream();
                out = s.getOutputStream();
            } catch (IOException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
                in = null;
                out = null;
                throw new IOException("Could not open port " + portNumber + " to " + address + ": " + e.getMessage(), e);
            }
            socket = s;
            Log.i(TAG, "port " + portNumber + " opened to " + address);
        }
    }

    /**
     * In this stub the settings are only checked and logged; the library's ports send them to the
     * device.
     */
    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        if (socket == null) {
            throw new IOException("Connection closed");
        }
        if (baudRate <= 0) {
            throw new IllegalArgumentException("Invalid baud rate: " + baudRate);
        }
        Log.d(TAG, "parameters " + baudRate + " " + dataBits + "/" + stopBits + "/" + parity);
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        Socket s = socket;
        InputStream is = in;
        if (s == null || is == null) {
            throw new IOException("Connection closed");
        }
        if (dest.length == 0) {
            throw new IllegalArgumentException("Read buffer too small");
        }
        int n;
        try {
            s.setSoTimeout(Math.max(0, timeoutMillis));
            n = is.read(dest, 0, dest.length);
        } catch (SocketTimeoutException e) {
            return 0;
        }
        if (n < 0) {
            throw new IOException("Connection closed by the board");
        }
        return n;
    }

    /**
     * timeoutMillis is ignored here and the write blocks until the socket takes every byte, unlike
     * the library's ports, which bound the USB transfer by it.
     */
    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        OutputStream os = out;
        if (socket == null || os == null) {
            throw new IOException("Connection closed");
        }
        os.write(src);
        os.flush();
        return src.length;
    }

    @Override
    public void close() throws IOException {
        Socket s;
        synchronized (lock) {
            s = socket;
            if (s == null) {
                throw new IOException("Already closed");
            }
            socket = null;
            in = null;
            out = null;
        }
        s.close();
        Log.i(TAG, "port " + portNumber + " closed");
    }

}
