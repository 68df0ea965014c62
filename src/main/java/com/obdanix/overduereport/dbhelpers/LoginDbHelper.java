/*
 * Names the login table's columns, and the constructor appends eight of them, all but id, to a
 * JSONArray. getCommonDbHelper passes that array, the saved Context and the table name to a new
 * CommonDbHelper.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;

public class LoginDbHelper {
    CommonDbHelper commonDbHelper;
    private HashMap hp;
    public static  final String DATABASE_NAME = "overdue.db";
    public static final String username = "username";
    public static final String userId = "userId";
    public static final String officeId = "officeId";
    public static final String staffId = "staffId";
    public static final String id = "id";
    public static final String officeName = "officeName";
    public static final String staffDisplayName = "staffDisplayName";
    public static final String base64EncodedAuthenticationKey = "base64EncodedAuthenticationKey";
    public static final String others = "others";
    //Name of the table
    public static final String table_name = "login";

    Context context;
    JSONArray fieldsArray = new JSONArray();

    /**
     * The append order is username, userId, base64EncodedAuthenticationKey, officeName,
     * staffDisplayName, staffId, officeId, others, which differs from the declaration; only this
     * put sequence sets it.
     */
    public LoginDbHelper(Context context) {
        fieldsArray.put(username);
        fieldsArray.put(userId);
        fieldsArray.put(base64EncodedAuthenticationKey);
        fieldsArray.put(officeName);
        fieldsArray.put(staffDisplayName);
        fieldsArray.put(staffId);
        fieldsArray.put(officeId);
        fieldsArray.put(others);
        this.context = context;

    }
    /**
     * Builds a new helper on every call and replaces the stored reference.
     */
    public CommonDbHelper getCommonDbHelper(){
        commonDbHelper = new CommonDbHelper(context,fieldsArray,table_name);

        return commonDbHelper;
    }
}
