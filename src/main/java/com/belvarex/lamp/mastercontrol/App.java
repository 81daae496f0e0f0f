/*
 * Application subclass that keeps a static handle to itself and, at process start, initializes
 * utilities, push, the streaming SDK and then device startup.
 */
package com.belvarex.lamp.mastercontrol;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.belvarex.lamp.mastercontrol.device.DeviceHelper;
import com.belvarex.lamp.mastercontrol.push.PushUtil;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment runs in onCreate.
        instance = this;
        // ActivityUtils 需要跟踪所有界面
        Utils.init(this);
        //初始化推送
        PushUtil.getInstance().initJPush(this);
        //初始化直播sdk
        StreamingEnv.init(getApplicationContext());
        //启动设备：注册、绑定信息、控制板、检查更新
        DeviceHelper.getInstance().start(this);
    }
}
