/*
 * String constants for push message types, grouped by prefix: ntc for notifications, msg for
 * information to display, and cmd for device control commands.
 */
package com.belvarex.lamp.mastercontrol.push;

/**
 * 推送消息类型定义
 */

public class PushMsgType {
    public static final String TAG = "PushUtil";

    // 通知消息
    public static final String NTC_BIND = "ntc.bind";
    /**
     * This value and NTC_BIND match the short names that BroadcastReceiverActions prefixes into
     * DEVICE_UNBINDED and DEVICE_BINDED.
     */
    public static final String NTC_UNBIND = "ntc.unbind";

    // 信息消息
    public static final String MSG_WEB = "msg.web";
    public static final String MSG_PHOTO = "msg.photo";
    public static final String MSG_VIDEO = "msg.video";

    // 命令消息(控制)
    public static final String CMD_SET_WIFI = "cmd.setWifi";    // 设置WiFi网络
    public static final String CMD_ALARM_STATUS = "cmd.alarmStatus";  // 设置报警状态
    public static final String CMD_SWITCH_LIGHT = "cmd.switchLight";  // 设置灯开关
    public static final String CMD_QUERY_STATUS = "cmd.queryStatus";    // 查询当前状态
    public static final String CMD_START_LIVE = "cmd.startLive";    // 开始直播
    public static final String CMD_LIVE_STATUS = "cmd.liveStatus";    // 直播状态
}
