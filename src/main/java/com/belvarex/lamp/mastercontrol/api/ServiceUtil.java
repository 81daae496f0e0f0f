package com.belvarex.lamp.mastercontrol.api;

import com.belvarex.lamp.mastercontrol.utilitys.GsonUtil;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceUtil {
    /**
     * The lamp server; the setting lamp.api.url points it elsewhere, e.g. at a server on this
     * machine.
     */
    public static final String BASE_URL = System.getProperty("lamp.api.url", "https://api.lamp.example");

    private static ApiService apiService;

    /**
     * One shared ApiService; dates in answers are read with GsonUtil's builder.
     */
    public static ApiService apiService() {
        if (apiService == null) {
            synchronized (ServiceUtil.class) {
                if (apiService == null) {
                    apiService = new Retrofit.Builder()
                            .baseUrl(BASE_URL)
                            .addConverterFactory(GsonConverterFactory.create(GsonUtil.getBuilder().create()))
                            .build()
                            .create(ApiService.class);
                }
            }
        }

        return apiService;
    }
}
