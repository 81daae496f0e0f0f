/*
 * A lazily created singleton that App.onCreate starts. start clears readiness and listens for the
 * USB permission grant. It then sends the asynchronous register call and sets off the board link
 * and the update check without waiting. A successful register leads to loadBindInfo, whose answer
 * sets ready and the bind flag, and setBind(false) opens BindCodeActivity. isLive and isAlarming
 * read the live and alarm screens from ActivityUtils' activity list.
 */
package com.belvarex.lamp.mastercontrol.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.belvarex.lamp.mastercontrol.activitys.AlarmActivity;
import com.belvarex.lamp.mastercontrol.activitys.BindCodeActivity;
import com.belvarex.lamp.mastercontrol.activitys.LiveActivity;
import com.belvarex.lamp.mastercontrol.api.ApiCallback;
import com.belvarex.lamp.mastercontrol.api.ServiceUtil;
import com.belvarex.lamp.mastercontrol.api.models.BindResult;
import com.belvarex.lamp.mastercontrol.api.models.OperationResult;
import com.belvarex.lamp.mastercontrol.api.models.RegisterParameter;
import com.belvarex.lamp.mastercontrol.cmd.local.CommanderHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets the lamp going: registers it with the server, loads its bind state, opens the board link
 * and starts the update check. The device is ready once registered and the bind state is known.
 */
public class DeviceHelper {
    private static final String TAG = "DeviceHelper";
    private static final String ACTION_USB_PERMISSION = "com.belvarex.lamp.USB_PERMISSION";

    private static DeviceHelper instance;

    /**
     * Set to true only when the bind info answer arrives; it stays false if registering or loading
     * fails, since nothing here retries.
     */
    private boolean ready;
    /**
     * Last known bind state, taken from the bind info list or from the bind and unbind pushes that
     * call setBind.
     */
    private boolean bind;

    public static DeviceHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceHelper.class) {
                if (instance == null) {
                    instance = new DeviceHelper();
                }
            }
        }

        return instance;
    }

    public void start(Context context) {
        ready = false;
        // 控制板获得USB权限后再初始化一次
        context.registerReceiver(usbPermissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));

        // Asynchronous: start returns before the device is registered, so ready can stay false for
        // a while.
        register();
        // Runs after the receiver is registered, so a USB permission grant that arrives after this
        // first attempt is caught and init runs again.
        CommanderHelper.getInstance().initial();
        UpdateHelper.getInstance().start(context);
    }

    private BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a grant starts another init; a denial is ignored and leaves the link as the
            // first attempt left it.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                Log.d(TAG, "已获取USB设备权限");
                CommanderHelper.getInstance().initial();
            }
        }
    };

    private void register() {
        RegisterParameter parameter = new RegisterParameter();
        parameter.setModel(Build.MODEL);
        ServiceUtil.apiService().register(parameter).enqueue(ApiCallback.callback(new Callback<OperationResult>() {
            @Override
            public void onResponse(Call<OperationResult> call, Response<OperationResult> response) {
                if (!response.body().isSuccess()) {
                    Log.e(TAG, "设备注册失败: " + response.body().getMessage());
                    return;
                }
                // Bind state is fetched only after a successful registration, so a failed register
                // leaves ready false.
                loadBindInfo();
            }

            @Override
            public void onFailure(Call<OperationResult> call, Throwable t) {
                Log.e(TAG, "设备注册失败");
            }
        }));
    }

    private void loadBindInfo() {
        ServiceUtil.apiService().bindInfo().enqueue(ApiCallback.callback(new Callback<List<BindResult>>() {
            @Override
            public void onResponse(Call<List<BindResult>> call, Response<List<BindResult>> response) {
                List<BindResult> binds = response.body();
                // ready is set before setBind, so the device already counts as ready when setBind
                // acts on the new state.
                ready = true;
                // A null body or an empty list means unbound, which opens the bind code screen;
                // one or more entries means bound.
                setBind(binds != null && !binds.isEmpty());
                Log.d(TAG, "设备已准备就绪，绑定: " + bind);
            }

            @Override
            public void onFailure(Call<List<BindResult>> call, Throwable t) {
                Log.e(TAG, "获取绑定信息失败");
            }
        }));
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isBind() {
        return bind;
    }

    /**
     * An unbound device shows its bind code so that the owner can bind it.
     */
    public void setBind(boolean bind) {
        this.bind = bind;
        if (!bind) {
            ActivityUtils.startActivity(BindCodeActivity.class);
        }
    }

    public boolean isLive() {
        LiveActivity activity = findActivity(LiveActivity.class);
        return activity != null && activity.isLive();
    }

    public boolean isAlarming() {
        AlarmActivity activity = findActivity(AlarmActivity.class);
        // Relies on AlarmActivity.isLive, so an alarm screen that exists but is not live does not
        // count as alarming.
        return activity != null && activity.isLive();
    }

    /**
     * Exact class match, the last one in the list winning, as the commanders find their screens.
     */
    private static <T extends Activity> T findActivity(Class<T> cls) {
        T found = null;
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity.getClass() == cls) {
                found = cls.cast(activity);
            }
        }
        // With no match this returns null, which isLive and isAlarming read as false.
        return found;
    }
}
