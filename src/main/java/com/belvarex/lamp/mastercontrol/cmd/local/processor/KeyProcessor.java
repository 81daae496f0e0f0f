/*
 * Answers a key notification from the board through the callback with one CmdCodes result: an
 * error for any key but the alarm key, busy while an alarm screen is live, and otherwise OK after
 * broadcasting the alarm.
 */
package com.belvarex.lamp.mastercontrol.cmd.local.processor;

import android.content.Intent;
import android.util.Log;

import com.belvarex.lamp.mastercontrol.App;
import com.belvarex.lamp.mastercontrol.cmd.local.CmdCodes;
import com.belvarex.lamp.mastercontrol.cmd.local.IProcessor;
import com.belvarex.lamp.mastercontrol.cmd.local.ProcessorCallback;
import com.belvarex.lamp.mastercontrol.device.DeviceHelper;

/**
 * Handles the board's key notifications. The alarm key takes the same path as the collection
 * service's alarm key broadcast (KeyReceiver).
 */
public class KeyProcessor implements IProcessor<Integer> {
    private static final String TAG = "KeyProcessor";
    public static final int KEY_ALARM = 0x01;

    @Override
    public void process(byte code, Integer key, ProcessorCallback callback) {
        // key is unboxed for this comparison, so a null key throws instead of reaching the
        // callback.
        if (key != KEY_ALARM) {
            Log.d(TAG, "不处理的按键: " + key);
            callback.onProcessed(CmdCodes.RESULT_ERROR, null);
            return;
        }
        if (DeviceHelper.getInstance().isAlarming()) {
            callback.onProcessed(CmdCodes.RESULT_DEVICE_IS_BUSY, null);
            return;
        }
        App app = App.getInstance();
        // setPackage limits delivery to receivers in this app's own package.
        app.sendBroadcast(new Intent("com.belvarex.lamp.collection-service.key.alarm").setPackage(app.getPackageName()));
        callback.onProcessed(CmdCodes.RESULT_OK, null);
    }
}
