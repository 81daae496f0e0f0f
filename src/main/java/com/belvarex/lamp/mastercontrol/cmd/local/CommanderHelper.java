/*
 * Drives a USB serial link to a control board. It opens the first detected driver's first port and
 * runs a background reader that gathers bytes into whole frames, then hands each frame to a
 * Handler on the thread that created the singleton. Outgoing commands from exec are framed by
 * processData, written, and kept per command code in callbackMap with a five-second timeout.
 * Incoming frames starting 0xBE are board notifications: they go to a processor, and its result is
 * answered through replyToDevice. Any other frame completes the pending callback for its code.
 * Every command except INIT_CODE is refused until initial succeeds.
 */
package com.belvarex.lamp.mastercontrol.cmd.local;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.belvarex.lamp.mastercontrol.App;
import com.belvarex.lamp.mastercontrol.cmd.local.model.InitResult;
import com.belvarex.lamp.mastercontrol.device.DeviceHelper;
import com.belvarex.lamp.mastercontrol.utilitys.BroadcastReceiverActions;
import com.belvarex.lamp.mastercontrol.utilitys.Crc16;
import com.belvarex.lamp.mastercontrol.utilitys.StringUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class CommanderHelper {

    private static final String TAG = "local.cmd";
    private static CommanderHelper instance;

    /**
     * Message types the reader thread posts to readHandler: a complete frame, or a board that
     * looks unplugged.
     */
    private static final int READ_WHAT = 1;
    private static final int DISCONNECT_BOARD = 2;
    /**
     * Milliseconds exec waits for a response before failing the callback with a TimeoutException.
     */
    private static final int CMD_TIMEOUT = 5 * 1000;
    private Handler readHandler;

    private static final String ACTION_USB_PERMISSION = "com.belvarex.lamp.USB_PERMISSION";
    private final static int SERIAL_BAUD_RATE = 115200;
    private final static int SERIAL_TIMEOUT = 0x00000000;
    UsbSerialPort usbSerialPort;
    ReadThread readThread;
    /**
     * Holds at most one pending callback per command code; a second exec with the same code fails
     * and replaces the first.
     */
    private Map<Byte, CmdCallback> callbackMap = new HashMap<>();
    private boolean initialed;
    private int version = 0;

    /**
     * Double-checked creation under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static CommanderHelper getInstance() {
        if (instance == null) {
            synchronized (CommanderHelper.class) {
                if (instance == null) {
                    instance = new CommanderHelper();
                }
            }
        }

        return instance;
    }

    /**
     * The port is opened before the Handler exists. new Handler() binds to the calling thread's
     * Looper, so the first getInstance call must come from a Looper thread.
     */
    private CommanderHelper() {
        attemptStart();
        readHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case READ_WHAT:
                        onReceiver((byte[]) msg.obj);
                        break;
                    case DISCONNECT_BOARD:
                        onBoardDisconnect();
                        break;
                }
            }
        };
    }

    /**
     * Does nothing while a reader and port exist. Otherwise it releases leftovers, then opens the
     * first driver's first port at 115200 baud, 8N1. If permission is missing, it asks for it
     * through an ACTION_USB_PERMISSION broadcast and returns unopened; the calling exec then fails
     * as not ready, and a later call retries.
     */
    private void attemptStart() {
        if(isReady()) {
            return;
        }

        cleanRes();

        try {
            UsbManager usbManager = (UsbManager) App.getInstance().getApplicationContext().getSystemService(Context.USB_SERVICE);
            List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
            if (availableDrivers.isEmpty()) {
                Log.e(TAG, "无可用USB设备");
                return;
            }

            final UsbSerialDriver driver = availableDrivers.get(0);
            if(driver == null) {
                Log.e(TAG, "未连接控制板");
                return;
            }

            // Open a connection to the first available driver.
            if (!usbManager.hasPermission(driver.getDevice())) {
                PendingIntent pi = PendingIntent.getBroadcast(App.getInstance(), 0, new Intent(ACTION_USB_PERMISSION), 0);
                usbManager.requestPermission(driver.getDevice(), pi);
                Log.d(TAG, "还未获取USB设备权限");

                return;
            }

            UsbDeviceConnection connection = usbManager.openDevice(driver.getDevice());
            if (connection == null) {
                Log.e(TAG, "无权连接控制板");
                return;
            }
            final UsbSerialPort usbSerialPort = driver.getPorts().get(0);
            usbSerialPort.open(connection);
            usbSerialPort.setParameters(SERIAL_BAUD_RATE, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

            this.usbSerialPort = usbSerialPort;
            // The reader thread and cleanRes also null this field under the same class lock.
            synchronized (CommanderHelper.class) {
                readThread = new ReadThread();
            }
            readThread.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isReady() {
        return readThread != null && usbSerialPort != null;
    }

    private void cleanRes() {
        if(readThread != null) {
            readThread.interrupt();
            synchronized (CommanderHelper.class) {
                readThread = null;
            }
        }

        if(usbSerialPort != null) {
            try {
                usbSerialPort.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            usbSerialPort = null;
        }
    }

    /**
     * Reads into a 128-byte buffer and appends each chunk as hex to dataStr until the text ends
     * with an "eded" or "bebe" trailer. For example, a frame split into reads of 6 and 5 bytes is
     * logged as incomplete after the first read, then decoded whole and posted after the second.
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();

            int len;
            byte[] data;
            String dataStr = "";
            int emptyDataCount = 0;
            while (!isInterrupted()) {
                try {
                    data = new byte[128];
                    if (usbSerialPort == null) {
                        Log.d("LocalCommander", "串口未打开");
                        synchronized (CommanderHelper.class) {
                            readThread = null;
                        }
                        return;
                    }
                    len = usbSerialPort.read(data, SERIAL_TIMEOUT);

                    // An interrupt from cleanRes during the read means this reader was replaced,
                    // so the bytes are dropped.
                    if(isInterrupted()) {
                        return;
                    }

                    // Only consecutive empty reads count: any data resets the counter. The 21st
                    // empty read in a row reports a disconnect and ends the thread.
                    if(len == 0) {
                        if(++emptyDataCount > 20) {
                            Log.e(TAG, "控制板可能已拨出。");
                            Message message = new Message();
                            message.what = DISCONNECT_BOARD;
                            readHandler.sendMessage(message);
                            return;
                        }
                    } else {
                        emptyDataCount = 0;
                    }
                    Log.d("LocalCommander", "收到数据，长度: " + len);
                    if (len > 0) {
                        dataStr = dataStr + StringUtil.encodeHexString(Arrays.copyOf(data, len));

                        // The length check makes sure more than the bare two-byte trailer has
                        // gathered before the text is turned back into bytes.
                        if ((dataStr.endsWith("eded") || dataStr.endsWith("bebe")) && dataStr.length() > 4) {
                            data = StringUtil.decodeHexString(dataStr);
                            Message message = new Message();
                            message.what = READ_WHAT;
                            message.obj = data;
                            readHandler.sendMessage(message);

                            dataStr = "";
                        } else {
                            Log.d(TAG, "数据不完整: " + dataStr);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed read ends this reader; clearing it makes the next command reopen
                    // the port, unless cleanRes has already put a new reader in its place.
                    synchronized (CommanderHelper.class) {
                        if (readThread == this) {
                            readThread = null;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Steps, in order: check initialization, drop a duplicate pending call, open the port if
     * needed, look up the converter, frame and write, register the callback, start the timeout.
     * Every early failure is reported through callback.onFailure, and the callback is only
     * registered after a successful write.
     */
    public void exec(final byte code, Map<String, Object> cmdData, final CmdCallback callback) {
        if (code != CmdCodes.INIT_CODE && !isInitialed()) {
            callback.onFailure(new Exception("设备未初始化完毕"));
            Log.e("LocalCommander", "设备未初始化完毕");
            return;
        }

        // An older pending call for the same code is failed and removed, so its later reply cannot
        // complete the wrong caller.
        final CmdCallback oldCallback = callbackMap.get(code);
        if (oldCallback != null) {
            oldCallback.onFailure(new Exception("重复执行"));
            callbackMap.remove(code);
            Log.d("LocalCommander", "重复执行");
        }

        attemptStart();
        if(!isReady()) {
            callback.onFailure(new Exception("串口设备初始化失败"));
            Log.d("LocalCommander", "初始化失败");
            return;
        }

        IConverter converter;
        try {
            converter = converterByCode(code);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
            return;
        }

        if (converter == null) {
            callback.onFailure(new NoSuchMethodException("没有处理函数"));
            Log.d("LocalCommander", "没有处理函数");
            return;
        }

        byte[] bytes = processData(code, converter.convert(code, cmdData), false, null);
        try {
            usbSerialPort.write(bytes, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
            return;
        }
        Log.d("LocalCommander", "======= 已发送命令，等待响应。 =======");
        callbackMap.put(code, callback);
        // The timer uses the caller's Looper, so exec must run on a Looper thread. It compares
        // callback identity, so a call that was already completed or replaced is not failed again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(callbackMap.get(code) != callback) {
                    Log.d("LocalCommander", "计时器结束，回调已经执行过，不再通知。");
                } else {
                    callback.onFailure(new TimeoutException("等待命令响应超时"));
                    callbackMap.remove(code);
                    Log.d("LocalCommander", "等待命令响应超时");
                }
            }
        }, CMD_TIMEOUT);
    }

    /**
     * Runs on readHandler's thread. The frame must pass framing and CRC checks, the code at byte 4
     * selects the parser, and a code with no parser is dropped even when it is a notification.
     */
    public void onReceiver(final byte[] data) {
        Log.d("LocalCommander", "收到: " + StringUtil.encodeHexString(data));
        if (!verificationReceiver(data)) {
            return;
        }
        final byte code = data[4];

        Object result;
        try {
            IParser parser = parserByCode(code);

            if (parser == null) {
                Log.d("LocalCommander", "没有处理函数");
                return;
            }

            result = parser.parser(code, data);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // -66 is 0xBE as a signed byte: the board opened this frame, so it expects an answer
        // rather than completing one of our commands.
        if (data[0] == -66) { // 收到通知
            if(!DeviceHelper.getInstance().isReady()) {
                Log.e("LocalCommander", "设备未准备就绪，不响应命令。");
                return;
            }

            try {
                final IProcessor processor = processorByCode(code);
                if(processor == null) {
                    Log.d("LocalCommander", "收到通知，但没有相关处理函程序。");
                    return;
                }
                processor.process(code, result, new ProcessorCallback() {
                    @Override
                    public void onProcessed(int resultCode, Map<String, Object> respData) {
                        //response
                        replyToDevice(code, resultCode, respData, data);

                    }
                });
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        else {
            // A response with no pending callback, for example after its timeout fired, is
            // silently dropped.
            CmdCallback callback = callbackMap.get(code);
            if (callback != null) {
                callbackMap.remove(code);
                callback.onSuccess(result);
            }
        }
    }

    /**
     * Ends the whole process after releasing the port, not just the serial session.
     */
    private void onBoardDisconnect() {
        Log.d(TAG, "控制板已断开连接");
        cleanRes();
        System.exit(0);
    }

    /**
     * Frame layout: two header bytes, a length at 2, a sequence at 3, the code at 4, the payload,
     * a CRC high/low pair at length-4 and length-3, and two trailer bytes. It accepts BE BE…ED ED
     * or ED ED…BE BE (-66 and -19 as signed bytes). The CRC covers every byte before the CRC pair.
     */
    private boolean verificationReceiver(byte[] data) {
        String msg = null;
        if (data == null || data.length < 5) {
            msg = "数据为空";
        } else if (!((data[0] == -66 && data[1] == -66
                && data[data.length - 2] == -19 && data[data.length - 1] == -19)
                || (data[0] == -19 && data[1] == -19
                && data[data.length - 2] == -66 && data[data.length - 1] == -66))) { // 数据包标志
            msg = "数据包不正确";
        } else {
            char crc = (char) Crc16.crc16(data, 0, data.length - 4);
            // The masks stop sign extension: bytes 0x12 and 0xAB give 0x12AB. Without & 0x00FF,
            // 0xAB read as -85 would fill the high bits with ones.
            char receivedCrc = (char) ((data[data.length - 4] << 8 & 0xFF00) | (data[data.length - 3] & 0x00FF));
            if (crc != receivedCrc) {
                msg = "CRC校验失败";
            }
        }

        if (msg != null) {
            Log.e("LocalCommander", msg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes resultCode into the response map under "value", replacing any value already there.
     * The frame is built in reply form, echoing the received sequence byte. Write errors are only
     * printed.
     */
    private void replyToDevice(byte code, int resultCode, Map<String, Object> data, byte[] receivedData) {

        Log.d("LocalCommander", "回复命令: " + code);

        IConverter converter;
        try {
            converter = converterByCode(code);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (converter == null) {
            Log.d("LocalCommander", "没有处理函数");
            return;
        }
        if (data == null) {
            data = new HashMap<>();
        }
        data.put("value", resultCode);

        byte[] bytes = processData(code, converter.convert(code, data), true, receivedData);

        try {
            usbSerialPort.write(bytes, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lookup builds a fresh instance through the mapped class's no-arg constructor. It
     * returns null for an unmapped code and throws when the class cannot be instantiated.
     */
    @Nullable
    private IConverter converterByCode(byte code) throws IllegalAccessException, InstantiationException {
        Class converterCls = CmdCodes.converterMap.get(code);
        if (converterCls == null) {
            return null;
        }

        return (IConverter) converterCls.newInstance();
    }

    @Nullable
    private IParser parserByCode(byte code) throws IllegalAccessException, InstantiationException {
        Class parserCls = CmdCodes.parserMap.get(code);
        if (parserCls == null) {
            return null;
        }

        return (IParser) parserCls.newInstance();
    }

    @Nullable
    private IProcessor processorByCode(byte code) throws IllegalAccessException, InstantiationException {
        Class processorCls = CmdCodes.ntcProcessorMap.get(code);
        if(processorCls == null) {
            return null;
        }

        return (IProcessor) processorCls.newInstance();
    }

    /**
     * Builds a frame around the payload. For a 3-byte payload, allLen is 12 and bytes[2] holds 7:
     * the payload plus the CRC and trailer bytes. A payload over 251 bytes makes allLen-5 too
     * large for one byte, and the cast keeps only the low eight bits.
     */
    private byte[] processData(byte code, byte[] data, boolean reply, byte[] received) {
        int allLen = 5 + 4 + (data == null ? 0 : data.length);
        byte[] bytes = new byte[allLen];
        // Commands open with BE BE and close with ED ED; replies do the reverse, matching the two
        // forms verificationReceiver accepts.
        bytes[0] = (byte) (reply ? 0xED : 0xBE);
        bytes[1] = (byte) (reply ? 0xED : 0xBE);
        bytes[2] = (byte) (allLen - 5);
        // Commands take the next shared sequence number, which wraps as a byte. Replies reuse the
        // sequence byte of the frame they answer, so `received` must be non-null when reply is
        // true.
        bytes[3] = reply ? received[3] : CmdCodes.SEQ++;
        bytes[4] = code;
        if (data != null) {
            for (int i = 0 ; i < data.length ; i++) {
                bytes[5 + i] = data[i];
            }
        }

        // Covers the same span verificationReceiver checks: everything before the two CRC bytes.
        char crc = (char) Crc16.crc16(bytes, 0, bytes.length - 4);

        // The high byte is written first, matching the big-endian rebuild in verificationReceiver.
        bytes[allLen - 4] = (byte) (crc >>> 8);
        bytes[allLen - 3] = (byte) crc;
        bytes[allLen - 2] = (byte) (reply ? 0xBE : 0xED);
        bytes[allLen - 1] = (byte) (reply ? 0xBE : 0xED);

        Log.d("LocalCommander", "处理后的数据: " + StringUtil.encodeHexString(bytes));

        return bytes;
    }

    public boolean isInitialed() {
        return initialed;
    }

    private void setInitialed(boolean initialed) {
        this.initialed = initialed;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Sends INIT_CODE, the only code exec lets through before initialization. Only RESULT_OK sets
     * the flag and version and broadcasts MAIN_BOARD_CHANGE locally; a failure is only printed, so
     * the flag stays false.
     */
    public void initial() {
        exec(CmdCodes.INIT_CODE, null, new CmdCallback<InitResult>() {
            @Override
            public void onSuccess(InitResult result) {
                Log.d("LocalCommander", "初始化设备结果: " + result.getResultCode());
                if (result.getResultCode() == CmdCodes.RESULT_OK) {
                    setInitialed(true);
                    setVersion(result.getVersion());

                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(App.getInstance().getApplicationContext());
                    broadcastManager.sendBroadcast(new Intent(BroadcastReceiverActions.MAIN_BOARD_CHANGE));
                }
            }

            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
            }
        });
    }
}
