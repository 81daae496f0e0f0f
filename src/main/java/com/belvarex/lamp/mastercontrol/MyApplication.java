package com.belvarex.lamp.mastercontrol;

import android.app.Application;

import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.belvarex.lamp.mastercontrol.push.PushUtil;

public class MyApplication extends Application {
    /**
     * Runs once per process before any activity starts, so push and streaming SDKs initialize
     * first.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化推送
        PushUtil.getInstance().initJPush(this);
        //初始化直播sdk
        StreamingEnv.init(getApplicationContext());

    }
}
