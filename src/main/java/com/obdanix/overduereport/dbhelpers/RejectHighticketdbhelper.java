/*
 * Lists five column names for the rejecthighticket table; the constructor appends them to a
 * JSONArray, and getCommonDbHelper passes that array, the stored Context and the table name into a
 * new CommonDbHelper on every call.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;

public class RejectHighticketdbhelper {
    Context context;
    private HashMap hp;
    CommonDbHelper commonDbHelper;
    JSONArray fieldsArray = new JSONArray();
    //Name of the table
    public static final String table_name = "rejecthighticket";
    public static final String DATABASE_NAME = "overdue.db";
    public static final String ClientId = "ClientId";
    public static final String LoanId = "LoanId";
    public static final String RejectedOnDate = "RejectedOnDate";
    public static final String RejectStatus = "RejectStatus";
    public static final String UndoApprovalStatus = "UndoApprovalStatus";
    /**
     * UndoApprovalStatus is appended before RejectStatus, the reverse of their declaration, so it
     * sits at index 3 and RejectStatus at index 4.
     */
    public RejectHighticketdbhelper(Context context) {
        fieldsArray.put(ClientId);
        fieldsArray.put(LoanId);
        fieldsArray.put(RejectedOnDate);
        fieldsArray.put(UndoApprovalStatus);
        fieldsArray.put(RejectStatus);
        this.context = context;
    }
    /**
     * Each call returns a fresh helper and overwrites the field.
     */
    public CommonDbHelper getCommonDbHelper(){
        commonDbHelper = new CommonDbHelper(context,fieldsArray,table_name);
        return commonDbHelper;
    }

}
