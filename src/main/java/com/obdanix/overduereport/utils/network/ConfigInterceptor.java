/*
 * Rebuilds each outgoing request with one extra header carrying UrlBuilder.TENANT_ID and passes it
 * on down the chain; on an OkHttp client it applies to every call that client makes.
 */
package com.obdanix.overduereport.utils.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the tenant header that every Fineract-style request needs.
 */
public class ConfigInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // addHeader appends, so a request that already has this header ends up sending it twice.
        Request request = chain.request().newBuilder()
                .addHeader("Fineract-Platform-TenantId", UrlBuilder.TENANT_ID)
                .build();
        return chain.proceed(request);
    }
}
