/*
 * Answers whether an alarm is showing by searching the open activities for an AlarmActivity. If
 * none is open it reports isAlarming false; otherwise it reports that activity's isLive value.
 */
package com.belvarex.lamp.mastercontrol.cmd.commander;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.belvarex.lamp.mastercontrol.activitys.AlarmActivity;
import com.belvarex.lamp.mastercontrol.cmd.CmdCallback;
import com.belvarex.lamp.mastercontrol.cmd.ICommander;
import com.belvarex.lamp.mastercontrol.cmd.model.CmdResult;

import java.util.HashMap;
import java.util.Map;

public class AlarmStatus implements ICommander {
    @Override
    public void exec(String cmd, String parameter, Context context, CmdCallback callback) {
        AlarmActivity alarmActivity = null;
        // If several AlarmActivity instances are open, the last one in the list is the one used.
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity.getClass() == AlarmActivity.class) {
                alarmActivity = (AlarmActivity) activity;
            }
        }
        if (alarmActivity == null) {
            CmdResult result = new CmdResult();
            Map<String, Object> data = new HashMap<>();
            data.put("isAlarming", false);
            result.setData(data);

            callback.onResult(result);
            return;
        }

        // Each status query also acts as a keep-alive for the open alarm activity.
        alarmActivity.keepAlived();
        CmdResult result = new CmdResult();
        Map<String, Object> data = new HashMap<>();
        data.put("isAlarming", alarmActivity.isLive());
        result.setData(data);
        callback.onResult(result);
    }
}
