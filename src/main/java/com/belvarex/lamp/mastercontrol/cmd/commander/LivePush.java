/*
 * Starts video streaming on request. exec asynchronously fetches publish info from the server,
 * then startLive reads its rtmp URL and either reuses a running LiveActivity or launches a new
 * one. After a launch, a local broadcast receiver waits for the activity's ready message and turns
 * its success flag and message into the command result. Fetch failures are reported through
 * errorResult. The callback lives in a field, so each command needs its own instance, which
 * CommanderHelper's per-call construction gives it.
 */
package com.belvarex.lamp.mastercontrol.cmd.commander;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.belvarex.lamp.mastercontrol.activitys.LiveActivity;
import com.belvarex.lamp.mastercontrol.api.ServiceUtil;
import com.belvarex.lamp.mastercontrol.api.models.OperationResult;
import com.belvarex.lamp.mastercontrol.cmd.CmdCallback;
import com.belvarex.lamp.mastercontrol.cmd.ICommander;
import com.belvarex.lamp.mastercontrol.cmd.model.CmdResult;
import com.belvarex.lamp.mastercontrol.utilitys.BroadcastReceiverActions;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LivePush implements ICommander {
    private static final String TAG = "LivePush";
    private Context mContext;
    private CmdCallback mCmdCallback;
    @Override
    public void exec(String cmd, String parameter, Context context, CmdCallback callback) {
        mContext = context;
        mCmdCallback = callback;

        ServiceUtil.apiService().livePublishUrl().enqueue(new Callback<OperationResult>() {
            @Override
            public void onResponse(Call<OperationResult> call, Response<OperationResult> response) {
                // A non-2xx reply ends the command with a fixed failure message, and the body is
                // not read.
                if (!response.isSuccessful()) {
                    errorResult("获取直播推流信息失败");
                    return;
                }
                OperationResult result = response.body();
                // The data map is expected to hold an rtmp entry; its value is handed to
                // LiveActivity as the publishUrl extra.
                startLive(result.getData());
            }

            @Override
            public void onFailure(Call<OperationResult> call, Throwable t) {
                t.printStackTrace();
                errorResult(t.getMessage());
            }
        });
    }

    private void errorResult(String msg) {
        CmdResult result = new CmdResult();
        result.setSuccess(false);
        result.setMessage(msg);
        mCmdCallback.onResult(result);
    }

    private void startLive(Map<String, String> publishUrl) {
        String publishUrlStr = publishUrl.get("rtmp");
        Log.d(TAG, publishUrlStr);

        LiveActivity liveActivity = null;
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity.getClass() == LiveActivity.class) {
                liveActivity = (LiveActivity) activity;
            }
        }

        // An existing session is kept alive instead of starting a second one; this result carries
        // only a message and sets no success flag.
        if (liveActivity != null) {
            liveActivity.keepAlived();
            Log.d(TAG, "已经在直播");
            CmdResult result = new CmdResult();
            result.setMessage("已经打开视频监控");
            mCmdCallback.onResult(result);
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastReceiverActions.LIVE_READY_RESULT);
        // Registered before the activity is started, so the ready broadcast cannot arrive unheard.
        // It unregisters itself on the first delivery, so at most one result is reported.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
                // A missing success extra counts as failure.
                boolean success = intent.getBooleanExtra("success", false);
                String message = intent.getStringExtra("message");

                CmdResult result = new CmdResult();
                result.setSuccess(success);
                result.setMessage(message);
                mCmdCallback.onResult(result);
            }
        }, filter);

        Intent i = new Intent(mContext, LiveActivity.class);
        i.putExtra("publishUrl", publishUrlStr);
        ActivityUtils.startActivity(i);
    }
}
