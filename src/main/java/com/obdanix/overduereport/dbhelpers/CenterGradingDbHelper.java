/*
 * Declares the nine centergrading columns as constants that serve both as SQLite column names and
 * as JSON keys; the constructor fills fieldsArray in that order and getCommonDbHelper passes it
 * with table_name to a new CommonDbHelper, which makes the table on its first open. Every column
 * is TEXT, so ids and statuses are stored and read back as strings.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import org.json.JSONArray;

/**
 * Column list for the centergrading table, handed to CommonDbHelper together with table_name.
 * One row per staff member of a branch until that staff member's centres are downloaded, then one
 * row per centre, which holds the grading answers.
 */
public class CenterGradingDbHelper {
    CommonDbHelper commonDbHelper;
    public static final String branch_id = "branch_id";
    public static final String branch_name = "branch_name";
    public static final String staffName = "staffName";
    public static final String staffId = "staffId";
    public static final String centerId = "centerId";
    public static final String centerName = "centerName";
    public static final String answerObject = "answerObject";
    public static final String center_insert_status = "center_insert_status";
    public static final String upload_status = "upload_status";
    //Name of the table
    public static final String table_name = "centergrading";

    Context context;
    JSONArray fieldsArray = new JSONArray();

    /**
     * CommonDbHelper drops any JSON key not listed here, so a new column needs both a constant and
     * a put here, and an existing database needs a table that has that column.
     */
    public CenterGradingDbHelper(Context context) {
        fieldsArray.put(branch_id);
        fieldsArray.put(branch_name);
        fieldsArray.put(staffName);
        fieldsArray.put(staffId);
        fieldsArray.put(centerId);
        fieldsArray.put(centerName);
        fieldsArray.put(answerObject);
        fieldsArray.put(center_insert_status);
        fieldsArray.put(upload_status);
        this.context = context;
    }

    public CommonDbHelper getCommonDbHelper() {
        // Every call builds a new CommonDbHelper and replaces the field.
        commonDbHelper = new CommonDbHelper(context, fieldsArray, table_name);
        return commonDbHelper;
    }
}
