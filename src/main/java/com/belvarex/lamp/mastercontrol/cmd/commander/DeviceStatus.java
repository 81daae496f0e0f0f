/*
 * Reports a snapshot of device state in one successful result. The snapshot holds the hotspot
 * state, the light switch and brightness from SettingUtils, and the live and alarm flags from
 * DeviceHelper. The callback runs synchronously, before exec returns.
 */
package com.belvarex.lamp.mastercontrol.cmd.commander;

import android.content.Context;

import com.belvarex.lamp.mastercontrol.cmd.CmdCallback;
import com.belvarex.lamp.mastercontrol.cmd.ICommander;
import com.belvarex.lamp.mastercontrol.cmd.model.CmdResult;
import com.belvarex.lamp.mastercontrol.device.DeviceHelper;
import com.belvarex.lamp.mastercontrol.utilitys.SettingUtils;
import com.belvarex.lamp.mastercontrol.wifi.WifiHotUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceStatus implements ICommander {
    private WifiHotUtil mWifiHotUtil;
    private Context mContext;
    private CmdCallback mCmdCallback;
    @Override
    public void exec(String cmd, String parameter, Context context, CmdCallback callback) {
        mContext = context;
        mCmdCallback = callback;
        mWifiHotUtil = new WifiHotUtil(mContext);

        CmdResult result = new CmdResult();
        result.setSuccess(true);
        result.setMessage("查询成功");
        Map<String, Object> data = new HashMap<>();
        // The map is attached before it is filled, so the values put below reach the result
        // through this same map object.
        result.setData(data);

        data.put("isWifiApEnabled", mWifiHotUtil.isWifiApEnabled());
        data.put("isOn", SettingUtils.isLightSwitchOn());
        data.put("brightness", SettingUtils.getBrightness());
        data.put("isLive", DeviceHelper.getInstance().isLive());
        data.put("isAlarming", DeviceHelper.getInstance().isAlarming());

        mCmdCallback.onResult(result);
    }
}
