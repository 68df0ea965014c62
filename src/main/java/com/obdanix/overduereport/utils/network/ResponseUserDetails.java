/*
 * Plain holder Gson fills by field name, so each field must match its JSON key; a key missing from
 * the answer leaves its field null, and the getters pass that null on.
 */
package com.obdanix.overduereport.utils.network;

/**
 * Answer of userdetails. The ids are kept as strings (Gson turns JSON numbers into them).
 * accessToken is set by LoginActivity from the token answer.
 */
public class ResponseUserDetails {

    private String username;
    private String userId;
    private String officeId;
    private String officeName;
    private String staffDisplayName;
    private String staffId;
    /**
     * Left null by Gson unless the answer has an accessToken key; setAccessToken fills it after
     * the separate token request.
     */
    private String accessToken;

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getStaffDisplayName() {
        return staffDisplayName;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
