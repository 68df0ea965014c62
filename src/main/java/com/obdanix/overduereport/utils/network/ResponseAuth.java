/*
 * Gson fills accessToken from the "access_token" key through the annotation and skips every other
 * key of the answer.
 */
package com.obdanix.overduereport.utils.network;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the oauth token request; only the access token is read.
 */
public class ResponseAuth {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
