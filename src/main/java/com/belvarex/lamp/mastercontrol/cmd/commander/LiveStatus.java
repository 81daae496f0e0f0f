/*
 * Answers whether video streaming is running by finding an open LiveActivity. If none is open it
 * reports isLive false; otherwise it keeps the activity alive and reports the activity's own
 * isLive value.
 */
package com.belvarex.lamp.mastercontrol.cmd.commander;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.belvarex.lamp.mastercontrol.activitys.LiveActivity;
import com.belvarex.lamp.mastercontrol.cmd.CmdCallback;
import com.belvarex.lamp.mastercontrol.cmd.ICommander;
import com.belvarex.lamp.mastercontrol.cmd.model.CmdResult;

import java.util.HashMap;
import java.util.Map;

public class LiveStatus implements ICommander {
    @Override
    public void exec(String cmd, String parameter, Context context, CmdCallback callback) {
        LiveActivity liveActivity = null;
        // When several LiveActivity instances are open, the last one listed decides the answer.
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity.getClass() == LiveActivity.class) {
                liveActivity = (LiveActivity) activity;
            }
        }
        if (liveActivity == null) {
            CmdResult result = new CmdResult();
            Map<String, Object> data = new HashMap<>();
            data.put("isLive", false);
            result.setData(data);

            callback.onResult(result);
            return;
        }

        // Status queries double as a keep-alive for the running stream activity.
        liveActivity.keepAlived();
        CmdResult result = new CmdResult();
        Map<String, Object> data = new HashMap<>();
        data.put("isLive", liveActivity.isLive());
        result.setData(data);
        callback.onResult(result);
    }
}
