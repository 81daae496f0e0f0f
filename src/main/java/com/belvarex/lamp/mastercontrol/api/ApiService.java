package com.belvarex.lamp.mastercontrol.api;

import com.belvarex.lamp.mastercontrol.api.models.BindCodeResult;
import com.belvarex.lamp.mastercontrol.api.models.BindResult;
import com.belvarex.lamp.mastercontrol.api.models.CmdResultParameter;
import com.belvarex.lamp.mastercontrol.api.models.OperationResult;
import com.belvarex.lamp.mastercontrol.api.models.RegisterParameter;
import com.belvarex.lamp.mastercontrol.api.models.WeatherParameter;
import com.belvarex.lamp.mastercontrol.api.models.WifiConfigResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit endpoint definitions. Every path starts with "/", so Retrofit resolves it against the
 * root of the base URL's host and drops any path in the base URL. In cmdResult, the argument named
 * cmd fills the {cmd} path segment. makePublishCompleted sends its id as a path segment on a GET
 * request.
 */
public interface ApiService {

    /**
     * 设备注册
     * @param parameter
     * @return
     */
    @POST("/devices/register")
    Call<OperationResult> register(@Body RegisterParameter parameter);

    /**
     * 获取绑定信息
     * @return
     */
    @GET("/devices/bind")
    Call<List<BindResult>> bindInfo();

    /**
     * 获取绑定码
     * @return
     */
    @GET("/devices/bind/code")
    Call<BindCodeResult> bindCode();

    /**
     * 获取设备WiFi参数
     * @return
     */
    @GET("/devices/wifi/config")
    Call<WifiConfigResult> wifiConfig();

    /**
     * 获取直播推流地址
     * @return
     */
    @GET("/live/publish-url")
    Call<OperationResult> livePublishUrl();

    /**
     * 获取RTC推流参数
     * @return
     */
    @GET("/live/rtc/publish-url")
    Call<OperationResult> liveRtcPublishUrl();

    /**
     * 通知用户
     * @return
     */
    @POST("/live/rtc/notify-user")
    Call<OperationResult> notifyUser();

    /**
     * 回复指令执行结果
     * @param cmd
     * @param parameter
     * @return
     */
    @POST("/devices/cmd/result/{cmd}")
    Call<OperationResult> cmdResult(@Path("cmd") String cmd, @Body CmdResultParameter parameter);

    /**
     * 上传天气数据
     * @param parameter
     * @return
     */
    @POST("/devices/weather/upload")
    Call<OperationResult> uploadWeather(@Body WeatherParameter parameter);

    /**
     * 标记发布完成
     * @param id
     * @return
     */
    @GET("/publish/completed/{id}")
    Call<OperationResult> makePublishCompleted(@Path("id") long id);
}
