/*
 * A lazily created singleton that App calls initJPush on once, starting JPush and registering a
 * receiver for its custom messages. Each message's title and text go to onMessage. It branches on
 * the title to update the bind state, open the photo or video screen, or hand a cmd. command to
 * CommanderHelper.
 */
package com.belvarex.lamp.mastercontrol.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.belvarex.lamp.mastercontrol.cmd.CommanderHelper;
import com.belvarex.lamp.mastercontrol.device.DeviceHelper;
import com.belvarex.lamp.mastercontrol.information.photo.PhotoViewActivity;
import com.belvarex.lamp.mastercontrol.information.video.VideoViewActivity;
import com.belvarex.lamp.mastercontrol.utilitys.BroadcastReceiverActions;

import cn.jpush.android.api.JPushInterface;

/**
 * Starts the push service and dispatches its messages: the title is the message type
 * (PushMsgType), the text its content or command parameter.
 */
public class PushUtil {
    private static final String TAG = PushMsgType.TAG;

    private static PushUtil instance;

    public static PushUtil getInstance() {
        if (instance == null) {
            synchronized (PushUtil.class) {
                if (instance == null) {
                    instance = new PushUtil();
                }
            }
        }

        return instance;
    }

    public void initJPush(Context context) {
        JPushInterface.init(context);
        // The receiver is registered at runtime, so messages are handled only after initJPush has
        // run.
        context.registerReceiver(messageReceiver, new IntentFilter(JPushInterface.ACTION_MESSAGE_RECEIVED));
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMessage(context, intent.getStringExtra(JPushInterface.EXTRA_TITLE),
                    intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        }
    };

    private void onMessage(Context context, String type, String text) {
        Log.d(TAG, "收到推送: " + type);
        // The constant comes first in equals, so a null title falls through to the later branches
        // without throwing.
        if (PushMsgType.NTC_BIND.equals(type)) {
            DeviceHelper.getInstance().setBind(true);
            // The flag is set before the local broadcast, so receivers of DEVICE_BINDED already
            // see isBind as true.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastReceiverActions.DEVICE_BINDED));
        } else if (PushMsgType.NTC_UNBIND.equals(type)) {
            // setBind(false) opens the bind code screen before DEVICE_UNBINDED is broadcast.
            DeviceHelper.getInstance().setBind(false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastReceiverActions.DEVICE_UNBINDED));
        } else if (PushMsgType.MSG_PHOTO.equals(type)) {
            // The text is passed on unparsed; the photo screen reads it from the content extra.
            ActivityUtils.startActivity(new Intent(context, PhotoViewActivity.class).putExtra("content", text));
        } else if (PushMsgType.MSG_VIDEO.equals(type)) {
            ActivityUtils.startActivity(new Intent(context, VideoViewActivity.class).putExtra("content", text));
        } else if (type != null && type.startsWith("cmd.")) {
            CommanderHelper.exec(type, text, context);
        } else {
            Log.d(TAG, "不支持的推送消息: " + type);
        }
    }
}
