/*
 * Defines the followup table's column names, and on construction appends ten of them to a
 * JSONArray that getCommonDbHelper passes, with the Context and table name, into a new
 * CommonDbHelper. The id constant is declared but not appended, so it is absent from the names
 * handed over.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;

public class FollowUpDbHelper {
    CommonDbHelper commonDbHelper;
    private HashMap hp;
    public static  final String DATABASE_NAME = "overdue.db";
    public static final String ClientName = "ClientName";
    public static final String ClientId = "ClientId";
    public static final String LoanId = "LoanId";
    public static final String Remarks = "Remarks";
    public static final String id = "id";
    public static final String UserId = "UserId";
    public static final String DatewhenSubmit = "DatewhenSubmit";
    public static final String GPSLat = "GPSLat";
    public static final String GPSLong = "GPSLong";
    public static final String status = "status";
    public static final String ActivityName = "ActivityName";
    //Name of the table
    public static final String table_name = "followup";

    Context context;
    JSONArray fieldsArray = new JSONArray();
    /**
     * The array follows the order of these calls, with ActivityName placed before status rather
     * than in declaration order.
     */
    public FollowUpDbHelper(Context context) {
        fieldsArray.put(ClientName);
        fieldsArray.put(ClientId);
        fieldsArray.put(LoanId);
        fieldsArray.put(Remarks);
        fieldsArray.put(UserId);
        fieldsArray.put(DatewhenSubmit);
        fieldsArray.put(GPSLat);
        fieldsArray.put(GPSLong);
        fieldsArray.put(ActivityName);
        fieldsArray.put(status);
        this.context = context;

    }
    /**
     * Each call creates a new CommonDbHelper and replaces the stored one; the same fieldsArray
     * instance is passed every time.
     */
    public CommonDbHelper getCommonDbHelper(){
        commonDbHelper = new CommonDbHelper(context,fieldsArray,table_name);

        return commonDbHelper;
    }
}
