/*
 * Names the columns of the gpstimer table and gathers twelve of them, every field constant from
 * username to uploadStatus except id, into a JSONArray in the constructor. getCommonDbHelper then
 * wraps that array, the saved Context and the table name in a new CommonDbHelper. Construction
 * must come before the call, since both the array and the context are filled there.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;

public class GPStimerDbHelper {
    CommonDbHelper commonDbHelper;
    private HashMap hp;
    public static  final String DATABASE_NAME = "overdue.db";
    public static final String username = "username";
    public static final String userId = "userId";
    public static final String officeId = "officeId";
    public static final String staffId = "staffId";
    public static final String id = "id";
    public static final String staffDisplayName = "staffDisplayName";
    public static final String gpsLat = "gpsLat";
    public static final String gpsLong = "gpsLong";
    public static final String dateStamp = "dateStamp";
    public static final String timeStamp = "timeStamp";
    public static final String location = "location";
    public static final String deviceId = "deviceId";
    public static final String uploadStatus = "uploadStatus";
    //Name of the table
    public static final String table_name = "gpstimer";

    Context context;
    JSONArray fieldsArray = new JSONArray();
    /**
     * staffId is appended before officeId, the reverse of their declaration order, so only these
     * calls decide the array order; for example, staffId sits at index 2 and officeId at index 3.
     */
    public GPStimerDbHelper(Context context) {
        fieldsArray.put(username);
        fieldsArray.put(userId);
        fieldsArray.put(staffId);
        fieldsArray.put(officeId);
        fieldsArray.put(staffDisplayName);
        fieldsArray.put(gpsLat);
        fieldsArray.put(gpsLong);
        fieldsArray.put(dateStamp);
        fieldsArray.put(timeStamp);
        fieldsArray.put(location);
        fieldsArray.put(deviceId);
        fieldsArray.put(uploadStatus);
        this.context = context;

    }
    /**
     * Returns a newly built helper on every call and overwrites the stored reference with it.
     */
    public CommonDbHelper getCommonDbHelper(){
        commonDbHelper = new CommonDbHelper(context,fieldsArray,table_name);

        return commonDbHelper;
    }
}
