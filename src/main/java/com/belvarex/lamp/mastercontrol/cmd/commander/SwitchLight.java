/*
 * Changes the lamp's switch and brightness through a separate collection service, using system
 * broadcasts. exec parses isOn and brightness from the JSON parameter, then updateLight arms the
 * timeout, registers the reply receiver and sends the request. endAndResult is the shared exit for
 * both the reply and the timeout: it cancels the timer, unregisters the receiver and reports. Only
 * a successful reply writes the new values into SettingUtils.
 */
package com.belvarex.lamp.mastercontrol.cmd.commander;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.belvarex.lamp.mastercontrol.App;
import com.belvarex.lamp.mastercontrol.cmd.CmdCallback;
import com.belvarex.lamp.mastercontrol.cmd.ICommander;
import com.belvarex.lamp.mastercontrol.cmd.model.CmdResult;
import com.belvarex.lamp.mastercontrol.utilitys.SettingUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Broadcasts a switch request to the collection service and waits up to 5 s for its result
 * broadcast. The callback fires once, on the reply or on the timeout, or at once for parameters
 * that cannot be read.
 */
public class SwitchLight implements ICommander {
    private static final String TAG = "SwitchLight";
    private Context mContext;
    private CmdCallback mCmdCallback;
    /**
     * isOn and brightness hold the requested values until a successful reply saves them.
     */
    boolean isOn = false;
    int brightness = 0;
    /**
     * Non-null exactly while a timeout is pending; startTimeout and stopTimeout use it as that
     * flag.
     */
    Handler timeoutHandler;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "收到回复");
            boolean success = intent.getBooleanExtra("success", false);
            String message = intent.getStringExtra("message");
            // endAndResult cancels the pending timeout first, so the timeout cannot report a
            // second result after this reply.
            endAndResult(success, message);

            if (success) {
                SettingUtils.setLightSwitchOn(isOn);
                SettingUtils.setBrightness(brightness);
            }
        }
    };

    @Override
    public void exec(String cmd, String parameter, Context context, CmdCallback callback) {
        mContext = context;
        mCmdCallback = callback;

        try {
            // Gson parses JSON numbers into a raw HashMap as Double, so brightness 80 arrives as
            // 80.0, hence the Number cast. If parsing fails, the light is left as it is and the
            // failure is the command's result.
            Map<String, Object> map = new Gson().fromJson(parameter, HashMap.class);
            // A missing isOn fails when the null is unboxed to boolean, and a missing brightness
            // fails on the Number cast. A null parameter makes map itself null. Each case lands in
            // the catch below.
            isOn = (boolean) map.get("isOn");
            brightness = ((Number)map.get("brightness")).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            CmdResult result = new CmdResult();
            result.setSuccess(false);
            result.setMessage("参数错误");
            mCmdCallback.onResult(result);
            return;
        }
        updateLight();
    }

    private void updateLight() {
        Log.d(TAG, "开关: " + isOn);
        Log.d(TAG, "亮度: " + brightness);
        // The timer and the receiver are set up before the request goes out. That way a fast reply
        // is not missed, and a silent service still produces a timeout result.
        startTimeout();
        registerReceiver();
        Intent i = new Intent("com.belvarex.lamp.collection-service.switch.control");
        i.putExtra("isOn", isOn);
        i.putExtra("brightness", brightness);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages that are in
        // the stopped state, such as one never launched or force-stopped.
        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        App.getInstance().sendBroadcast(i);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belvarex.lamp.collection-service.switch.control.result");
        App.getInstance().registerReceiver(broadcastReceiver, filter);
    }

    private void unregisterReceiver() {
        App.getInstance().unregisterReceiver(broadcastReceiver);
    }

    private void startTimeout() {
        // A pending timeout is left as it is, so a repeat call keeps the first deadline.
        if (timeoutHandler != null) {
            return;
        }
        // The no-argument Handler binds to the calling thread's Looper, so updateLight must run on
        // a thread that has one, such as the main thread.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(timeoutRunnable, 5000);
    }

    private void stopTimeout() {
        if (timeoutHandler == null) {
            return;
        }
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler = null;
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            endAndResult(false, "操作超时");
        }
    };

    /**
     * Tears down the timer and the receiver before reporting, so neither can fire for this command
     * again.
     */
    private void endAndResult(boolean success, String message) {
        stopTimeout();
        unregisterReceiver();
        CmdResult result = new CmdResult();
        result.setSuccess(success);
        result.setMessage(message);

        mCmdCallback.onResult(result);
    }

}
