/*
 * Dispatches a named remote command to a commander class and uploads its outcome to the server.
 * exec looks the name up in a static table and rejects unknown commands. It also rejects every
 * command while DeviceHelper reports the device as not ready, and uploads each rejection as a
 * failed result. Otherwise it builds a fresh commander by reflection and hands it a callback that
 * copies the CmdResult into a CmdResultParameter and uploads it; reflection failures are uploaded
 * the same way. Uploads go through ServiceUtil's API asynchronously and are only logged, never
 * retried.
 */
package com.belvarex.lamp.mastercontrol.cmd;

import android.content.Context;
import android.util.Log;

import com.belvarex.lamp.mastercontrol.api.ServiceUtil;
import com.belvarex.lamp.mastercontrol.api.models.CmdResultParameter;
import com.belvarex.lamp.mastercontrol.api.models.OperationResult;
import com.belvarex.lamp.mastercontrol.cmd.commander.AlarmStatus;
import com.belvarex.lamp.mastercontrol.cmd.commander.DeviceStatus;
import com.belvarex.lamp.mastercontrol.cmd.commander.LivePush;
import com.belvarex.lamp.mastercontrol.cmd.commander.LiveStatus;
import com.belvarex.lamp.mastercontrol.cmd.commander.SwitchLight;
import com.belvarex.lamp.mastercontrol.cmd.commander.Wifi;
import com.belvarex.lamp.mastercontrol.cmd.model.CmdResult;
import com.belvarex.lamp.mastercontrol.device.DeviceHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommanderHelper {
    private static final String TAG = "CommanderHelper";
    // Command name -> commander class that handles it
    private static final Map<String, Class> cmdMap = new HashMap<String, Class>(){{
        // Each class here must implement ICommander and have an accessible no-argument
        // constructor, since exec builds it with newInstance and casts it.
        put("cmd.setWifi", Wifi.class);
        put("cmd.queryStatus", DeviceStatus.class);
        put("cmd.switchLight", SwitchLight.class);
        put("cmd.startLive", LivePush.class);
        put("cmd.liveStatus", LiveStatus.class);
        put("cmd.alarmStatus", AlarmStatus.class);
    }};

    /**
     * Returns once the commander has been started; the success-path upload happens later, from the
     * commander's callback, on whatever thread that callback runs on.
     */
    public static void exec(final String cmd, String parameter, Context context) {
        CmdResultParameter resultParameter = null;

        Class c = cmdMap.get(cmd);
        if (c == null) {
            resultParameter = new CmdResultParameter();
            resultParameter.setSuccess(false);
            resultParameter.setMessage("此设备当前版本的主控系统不支持此命令。");
            uploadResult(cmd, resultParameter);
            Log.d(TAG, "此命令没有处理函数: " + cmd);
            return;
        }

        // Checked after the lookup, so an unknown command is reported as unsupported even while
        // the device is still getting ready.
        if (!DeviceHelper.getInstance().isReady()) {
            resultParameter = new CmdResultParameter();
            resultParameter.setSuccess(false);
            resultParameter.setMessage("设备准备中，请稍候再试。");
            uploadResult(cmd, resultParameter);
            Log.d(TAG, "设备还未准备完毕。");
            return;
        }

        try {
            // A new instance per call, so commanders that keep the callback in fields never share
            // state between commands.
            ICommander commander = (ICommander) c.newInstance();
            commander.exec(cmd, parameter, context, new CmdCallback() {
                @Override
                public void onResult(CmdResult result) {
                    // A null result uploads nothing, so the server gets no report for this
                    // command.
                    if (result == null) {
                        Log.d(TAG, "此命令无执行结果: " + cmd);
                        return;
                    }
                    CmdResultParameter parameter = new CmdResultParameter();
                    parameter.setSuccess(result.isSuccess());
                    parameter.setMessage(result.getMessage());
                    parameter.setData(result.getData());

                    uploadResult(cmd, parameter);
                }
            });

        } catch (InstantiationException e) {
            resultParameter = new CmdResultParameter();
            resultParameter.setMessage(e.getMessage());
            resultParameter.setSuccess(false);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            resultParameter = new CmdResultParameter();
            resultParameter.setMessage(e.getMessage());
            resultParameter.setSuccess(false);
            e.printStackTrace();
        }

        // Set here only by the catch blocks, because the earlier rejections already returned; the
        // normal path uploads from the callback instead.
        if (resultParameter != null) {
            uploadResult(cmd, resultParameter);
        }
    }

    /**
     * Fire-and-forget: the upload's outcome is only logged and never reaches the caller.
     */
    private static void uploadResult(String cmd, CmdResultParameter resultParameter) {
        ServiceUtil.apiService().cmdResult(cmd, resultParameter).enqueue(new Callback<OperationResult>() {
            @Override
            public void onResponse(Call<OperationResult> call, Response<OperationResult> response) {
                if (!response.isSuccessful()) {
                    Log.d(TAG, "上报执行结果失败: " + response.errorBody());
                    return;
                }
                OperationResult result = response.body();
                Log.d(TAG, "上报结果: " + result.getMessage());
            }

            @Override
            public void onFailure(Call<OperationResult> call, Throwable e) {
                Log.d(TAG, "上报执行结果失败");
                e.printStackTrace();
            }
        });
    }
}
