/*
 * Collects the column names of the ticketdderrorlog table into a JSONArray when constructed, then
 * hands that array, the stored Context and the table name to a new CommonDbHelper whenever
 * getCommonDbHelper is called. The constructor must run first, since it both fills the array and
 * stores the context, and every later call reuses that same array instance.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;

public class ErrorLogDbhelper {
    Context context;
    private HashMap hp;
    CommonDbHelper commonDbHelper;
    JSONArray fieldsArray = new JSONArray();
    //Name of the table
    public static final String table_name = "ticketdderrorlog";
    public static  final String DATABASE_NAME = "overdue.db";
    public static final String ErrorResponse = "ErrorResponse";
    public static final String UserId = "UserId";
    public static final String OfficeId ="OfficeId";
    public static final String StaffId = "StaffId";
    public static final String APP_Name = "APP_Name";
    public static final String API_URL = "API_URL";
    public static final String PostBody= "PostBody";
    public static final String ResponseCode= "ResponseCode";
    public static final String Mobile_Timestamp= "Mobile_Timestamp";
    public static final String ClientId= "ClientId";
    public static final String uploadStatus = "uploadStatus";
    /**
     * Appends 11 names starting with StaffId, so the array order follows these put calls rather
     * than the declaration order above; the context is stored as given, with no null check.
     */
    public ErrorLogDbhelper(Context context) {
        fieldsArray.put(StaffId);
        fieldsArray.put(UserId);
        fieldsArray.put(OfficeId);
        fieldsArray.put(API_URL);
        fieldsArray.put(ClientId);
        fieldsArray.put(ErrorResponse);
        fieldsArray.put(ResponseCode);
        fieldsArray.put(PostBody);
        fieldsArray.put(Mobile_Timestamp);
        fieldsArray.put(APP_Name);
        fieldsArray.put(uploadStatus);
        this.context = context;
    }
    /**
     * Builds a fresh CommonDbHelper on each call and overwrites the field, so only the latest
     * instance stays referenced here.
     */
    public CommonDbHelper getCommonDbHelper(){
        commonDbHelper = new CommonDbHelper(context,fieldsArray,table_name);
        return commonDbHelper;
    }
}
