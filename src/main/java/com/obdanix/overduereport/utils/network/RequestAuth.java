/*
 * Holds the two credential strings only for Gson, which reads them by reflection; the field names
 * are the JSON keys and nothing in Java reads them back.
 */
package com.obdanix.overduereport.utils.network;

/**
 * Body of the token request, serialised by Gson as {"username": ..., "password": ...}. The
 * password is the RSA-encrypted, Base64 one that LoginActivity makes.
 */
public class RequestAuth {

    private String username;
    private String password;

    public RequestAuth(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
