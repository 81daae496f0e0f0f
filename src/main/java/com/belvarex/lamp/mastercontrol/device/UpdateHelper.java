/*
 * Process-wide singleton that runs UpdateManager's update check on a repeating timer. The
 * constructor configures the library once. start stores the context, runs the first check after 1
 * s and then every hour. A second start is ignored while a loop is active. stop cancels the
 * pending run and clears the handler so start can begin again.
 */
package com.belvarex.lamp.mastercontrol.device;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ezy.boost.update.UpdateManager;

public class UpdateHelper {

    private static final String TAG = "Update";

    // 1小时的间隔
    private static final int TIME_INTERVAL = 1 * 60 * 60 * 1000;

    private static UpdateHelper instance;

    Handler mHandler;
    Runnable mRunnable;
    Context mContext;

    public static UpdateHelper getInstance(){
        if (instance == null){
            synchronized (UpdateHelper.class){
                // Re-checked inside the lock so a thread that waited there does not build a second
                // instance.
                if(instance == null){
                    instance = new UpdateHelper();
                }
            }
        }

        return instance;
    }

    private UpdateHelper(){
        UpdateManager.setDebuggable(false);
        UpdateManager.setUrl("https://app.lamp-updates.example/api/check/lamp/master-control?versionName=1.0.10", "lamp-updates.example");
    }

    public void start(Context context){
        if(mHandler != null){
            return;
        }

        mContext = context;

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                check();
                // Rescheduling after each check keeps the loop going; the hour counts from when
                // this run finishes.
                mHandler.postDelayed(mRunnable, TIME_INTERVAL);
            }
        };
        mHandler.postDelayed(mRunnable, 1000);
    }

    public void stop(){
        Log.d(TAG, "停止检查更新");

        if(mHandler != null){
            mHandler.removeCallbacks(mRunnable);
            // Clearing mHandler resets the guard in start, so the loop can be restarted.
            mHandler = null;
            mRunnable = null;
        }
    }

    private void check(){
        Log.d(TAG, "检查更新");
        UpdateManager.check(mContext);
    }
}
