/*
 * Broadcast receiver that turns the alarm key broadcast into the alarm screen. Only one action
 * string is acted on, and any other is just logged. Before opening the screen it requires the
 * device to be bound. If an alarm screen is already open, it shows a toast instead of starting a
 * second one.
 */
package com.belvarex.lamp.mastercontrol.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.belvarex.lamp.mastercontrol.R;
import com.belvarex.lamp.mastercontrol.activitys.AlarmActivity;
import com.belvarex.lamp.mastercontrol.device.DeviceHelper;

import java.util.List;

public class KeyReceiver extends BroadcastReceiver {
    private static final String TAG = "KeyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, action);

        if ("com.belvarex.lamp.collection-service.key.alarm".equals(action)) {
            alarm(context);

        }
    }

    private void alarm(Context context) {
        if (!DeviceHelper.getInstance().isBind()) {
            Toast.makeText(context, R.string.tip_unbinded, Toast.LENGTH_LONG).show();
            Log.d(TAG, "设备未绑定，无法使用报警功能。");
            return;
        }

        List<Activity> activities = ActivityUtils.getActivityList();
        AlarmActivity activity = null;
        // Only the exact class matches, so a subclass of AlarmActivity would not count. With
        // several matches the last one is kept, but only whether one exists is used.
        for (Activity item : activities) {
            if (item.getClass() == AlarmActivity.class) {
                activity = (AlarmActivity) item;
            }
        }

        if (activity != null) {
            Toast.makeText(context, R.string.tip_alarming, Toast.LENGTH_SHORT).show();
        } else {
            Intent activityIntent = new Intent(context, AlarmActivity.class);
            ActivityUtils.startActivity(activityIntent);
        }
    }
}
