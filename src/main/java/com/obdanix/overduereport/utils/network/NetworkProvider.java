/*
 * Builds one Retrofit-backed LightNetwork on the first call and returns that same instance on
 * every later call. It uses an OkHttp client with a disk cache and two interceptors, a Gson
 * converter and an RxJava2 call adapter.
 */
package com.obdanix.overduereport.utils.network;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkProvider {

    private static LightNetwork lightNetwork;

    private static OkHttpClient getOkHttpClient(Context context, boolean addCache) {

        // At level NONE this interceptor logs nothing.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.NONE);

        File cacheFile = new File(context.getCacheDir(), "okhttp_cache");
        // 10,000,000 bytes, kept in the app's cache directory.
        Cache cache = new Cache(cacheFile, 10 * 1000 * 1000); // 10 MB

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Interceptors run in the order they are added, so ConfigInterceptor sees each request
        // before the logging one.
        builder.cache(cache)
                .addInterceptor(new ConfigInterceptor())
                .addInterceptor(httpLoggingInterceptor);

        return builder.build();
    }

    private static Retrofit getClient(Context context) {

        return new Retrofit.Builder()
                .client(getOkHttpClient(context, true))
                .baseUrl(UrlBuilder.HOME_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(getGson())
                .build();
    }

    private static Converter.Factory getGson() {
        return GsonConverterFactory.create();
    }

    public static LightNetwork getNetworkInterface(Context context) {
        // Uses the application context so the static instance holds no Activity. Once the instance
        // exists, the context passed to later calls is ignored.
        if (lightNetwork == null) {
            lightNetwork = getClient(context.getApplicationContext()).create(LightNetwork.class);
        }
        return lightNetwork;
    }

}
