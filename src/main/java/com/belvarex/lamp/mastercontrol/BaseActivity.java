/*
 * Base screen that keeps at most one direct subclass screen open and closes itself when a played
 * item's end date arrives. onCreate finishes other listed activities whose direct superclass is
 * BaseActivity. onPlay sends a completion report without waiting for it, then calls stopAt, which
 * posts the shared runnable on a new Handler. onStop removes that pending finish, so the handler
 * and runnable fields are shared by stopAt and onStop.
 */
package com.belvarex.lamp.mastercontrol;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.belvarex.lamp.mastercontrol.api.ApiCallback;
import com.belvarex.lamp.mastercontrol.api.ServiceUtil;
import com.belvarex.lamp.mastercontrol.api.models.OperationResult;
import com.belvarex.lamp.mastercontrol.information.model.BaseModel;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "inf.BaseActivity";
    private Handler handler;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<Activity> activities = ActivityUtils.getActivityList();
        for (Activity activity: activities){
            // Only direct subclasses match, so a class two levels below BaseActivity is left open;
            // excluding this keeps the new screen from finishing itself.
            if(activity.getClass().getSuperclass() == BaseActivity.class && activity != this){
                activity.finish();
            }
        }
    }

    /**
     * 播放
     */
    protected void onPlay(BaseModel baseModel){
        //上报
        Call<OperationResult> call = ServiceUtil.apiService().makePublishCompleted(baseModel.getId());
        // enqueue returns at once, so stopAt below runs before either callback.
        call.enqueue(ApiCallback.callback(new Callback<OperationResult>() {
            @Override
            public void onResponse(Call<OperationResult> call, Response<OperationResult> response) {
                Log.i(TAG, "上报结果: " + response.body().getMessage());
            }

            @Override
            public void onFailure(Call<OperationResult> call, Throwable t) {
                Log.d(TAG, "上报失败");
                t.printStackTrace();
            }
        }));

        //确定何时关闭
        // Closing is scheduled whether or not the report succeeds.
        stopAt(baseModel.getEndDate());
    }

    /**
     * 在指定的时间关闭
     */
    private void stopAt(Date date){
        if(date == null){
            Log.i(TAG, "暂无结束日期");
            return;
        }

        Date now = new Date();
        // An end date 30 s ahead gives 30000 ms; a past date gives a negative value, clamped to 0
        // so the finish runs as soon as the looper gets to it.
        long delay = date.getTime() - now.getTime();
        if(delay < 0){
            delay = 0;
        }


        // A later onPlay replaces the pending finish instead of adding a second one.
        if(handler != null){
            handler.removeCallbacks(runnable);
        }
        // The new Handler is bound to the looper of the thread calling stopAt.
        handler = new Handler();
        handler.postDelayed(runnable, delay);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Without this, a stopped screen could still finish later; after it, only a new onPlay
        // schedules closing again.
        if(handler != null){
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
}
