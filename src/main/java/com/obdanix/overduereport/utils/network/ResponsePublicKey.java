/*
 * Gson fills keyValue by reflection, so the field name must match the JSON key exactly.
 */
package com.obdanix.overduereport.utils.network;

/**
 * Answer of cryptography/login/publickey: {"keyValue": base64 X.509 public key}.
 */
public class ResponsePublicKey {

    private String keyValue;

    public String getKeyValue() {
        return keyValue;
    }
}
