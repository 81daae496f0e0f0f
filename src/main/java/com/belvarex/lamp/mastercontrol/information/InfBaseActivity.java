/*
 * Base screen for information playback. Creating a new instance finishes every other open screen
 * whose direct superclass is this one, so only the newest item is shown. Once a subclass starts
 * showing an item, it calls onPlay. onPlay calls makePublishCompleted with the item's id and
 * schedules finish() at the item's end date, but never sooner than 30 seconds from now. The close
 * runnable is posted on a Handler bound to the calling thread's Looper and is removed in
 * onDestroy.
 */
package com.belvarex.lamp.mastercontrol.information;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.belvarex.lamp.mastercontrol.UnlockActivity;
import com.belvarex.lamp.mastercontrol.api.ApiCallback;
import com.belvarex.lamp.mastercontrol.api.ServiceUtil;
import com.belvarex.lamp.mastercontrol.api.models.OperationResult;
import com.belvarex.lamp.mastercontrol.information.model.BaseModel;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfBaseActivity extends UnlockActivity {
    private static final String TAG = "inf.BaseActivity";
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 结束信息播放再次来新信息时,就不再显示旧信息。
        for (Activity activity : ActivityUtils.getActivityList()) {
            // The check is on the direct superclass, so it matches PhotoViewActivity and
            // VideoViewActivity but not a deeper subclass. The current instance is skipped so the
            // new screen does not close itself.
            if (activity.getClass().getSuperclass() == InfBaseActivity.class
                    && activity != this) {
                activity.finish();
            }
        }
    }

    /**
     * stopAt and onDestroy must use this same instance, or removeCallbacks would not find the
     * posted close.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "==== 计时器结束 ====");
            finish();
        }
    };

    protected void onPlay(BaseModel item) {
        // The reply is only logged. The close timer below is scheduled without waiting for it.
        ServiceUtil.apiService().makePublishCompleted(item.getId()).enqueue(
                ApiCallback.callback(new Callback<OperationResult>() {
                    @Override
                    public void onResponse(Call<OperationResult> call, Response<OperationResult> response) {
                        Log.i(TAG, "上报结果: " + response.body().getMessage());
                    }

                    @Override
                    public void onFailure(Call<OperationResult> call, Throwable t) {
                        Log.d(TAG, "上报失败");
                        t.printStackTrace();
                    }
                })
        );

        stopAt(item.getEndDate());
    }

    private void stopAt(Date date) {
        // With no end date no timer is posted, so the screen stays open until something else
        // finishes it.
        if (date == null) {
            Log.i(TAG, "暂无结束日期");
            return;
        }

        Date nowDate = new Date();
        // The interval is clamped to 30 s. An end date 10 s ahead, or one already past (a negative
        // interval), both give 30000 ms. One 5 minutes ahead gives 300000 ms.
        long interval = date.getTime() - nowDate.getTime();
        if (interval < 30000) {
            interval = 30000;
        }

        Log.i(TAG, "将与" + interval / 1000 + "秒后关闭");

        // 计时逻辑
        handler = new Handler();
        handler.postDelayed(runnable, interval);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending close is dropped only with the screen, so a screen in the background still
        // closes at its end date.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
}
