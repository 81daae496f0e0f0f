/*
 * Wraps a Retrofit Callback so that only successful HTTP responses reach the wrapped onResponse.
 * Other responses become an Exception carrying the response message and go to the wrapped
 * onFailure. Network failures are printed and then passed on. Instances come from the static
 * callback method.
 */
package com.belvarex.lamp.mastercontrol.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback<T> implements Callback<T> {
    private static final String TAG = "ApiCallback";

    public static <T> ApiCallback<T> callback(Callback<T> callback) {
        return new ApiCallback<>(callback);
    }

    private Callback<T> callback;

    protected ApiCallback(Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        //再次封装一下返回结果
        if (response.isSuccessful()) {
            callback.onResponse(call, response);
        } else {
            // For example, a 404 reaches the wrapped onFailure as an Exception holding
            // response.message().
            Exception error = new Exception(response.message());
            error.printStackTrace();
            callback.onFailure(call, error);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        t.printStackTrace();
        callback.onFailure(call, t);
    }
}
