package com.fendeno.emilocker.retailer.data.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app. The base URL is the JVM system property
 * "retailer.api.url" when it is set, else {@link Connection#URL}.
 */
public class Retrofit_Client {

    private static Retrofit_Client instance;
    private final Api api;

    private Retrofit_Client() {
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("retailer.api.url", Connection.URL))
                .addConverterFactory(GsonConverterFactory.create())
                // Answers reach the callbacks on the main thread, as on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Api.class);
    }

    public static synchronized Retrofit_Client getInstance() {
        if (instance == null) instance = new Retrofit_Client();
        return instance;
    }

    public Api getApi() {
        return api;
    }
}
