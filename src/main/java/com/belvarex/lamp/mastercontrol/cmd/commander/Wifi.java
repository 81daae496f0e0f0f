/*
 * Applies the server's Wi-Fi hotspot setting. exec fetches the config asynchronously, then setWifi
 * either turns the hotspot off and Wi-Fi on, or restarts the hotspot with the given SSID and
 * password. Fetch failures become a failed result through errorResult. Otherwise a success message
 * is reported without checking whether the WifiHotUtil calls took effect.
 */
package com.belvarex.lamp.mastercontrol.cmd.commander;

import android.content.Context;

import com.belvarex.lamp.mastercontrol.api.ServiceUtil;
import com.belvarex.lamp.mastercontrol.api.models.WifiConfigResult;
import com.belvarex.lamp.mastercontrol.cmd.CmdCallback;
import com.belvarex.lamp.mastercontrol.cmd.ICommander;
import com.belvarex.lamp.mastercontrol.cmd.model.CmdResult;
import com.belvarex.lamp.mastercontrol.wifi.WifiHotUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Wifi implements ICommander {
    private Context mContext;
    private CmdCallback mCmdCallback;
    private WifiHotUtil mWifiHotUtil;
    @Override
    public void exec(String cmd, String parameter, Context context, CmdCallback callback) {
        mContext = context;
        mCmdCallback = callback;
        mWifiHotUtil = new WifiHotUtil(mContext);

        ServiceUtil.apiService().wifiConfig().enqueue(new Callback<WifiConfigResult>() {
            @Override
            public void onResponse(Call<WifiConfigResult> call, Response<WifiConfigResult> response) {
               if (!response.isSuccessful()) {
                   errorResult("获取WI-FI设置失败");
                   return;
               }
                setWifi(response.body());
            }

            @Override
            public void onFailure(Call<WifiConfigResult> call, Throwable t) {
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

    private void setWifi(WifiConfigResult result) {
        // Zero means hotspot off and any other value means on. A running hotspot is closed first,
        // so that the new SSID and password take effect.
        if (result.getIsWifiApEnabled() == 0) {
            mWifiHotUtil.closeWifiAp();
            mWifiHotUtil.setWifiEnabled(true);
        } else {
            if (mWifiHotUtil.isWifiApEnabled()) {
                mWifiHotUtil.closeWifiAp();
            }
            mWifiHotUtil.startWifiAp(result.getSsid(), result.getPassword());
        }

        CmdResult cmdResult = new CmdResult();
        cmdResult.setSuccess(true);
        // The message uses the same zero test: for example, a value of 1 reports the shared Wi-Fi
        // as opened.
        cmdResult.setMessage("共享WI-FI已成功" + (result.getIsWifiApEnabled() == 0 ? "关闭" : "打开"));
        mCmdCallback.onResult(cmdResult);
    }
}
