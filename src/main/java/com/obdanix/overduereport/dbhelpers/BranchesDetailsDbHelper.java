/*
 * Names the three branch columns and packs them, in this order, into the field list that
 * CommonDbHelper turns into TEXT columns; the same constants serve as JSON keys for rows put in
 * and read out.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import org.json.JSONArray;

/**
 * Column list for the branchesdetails table, handed to CommonDbHelper together with table_name.
 * The login fills it from the offices list; the branch screens read it.
 */
public class BranchesDetailsDbHelper {
    CommonDbHelper commonDbHelper;
    public static final String branch_id = "branch_id";
    public static final String branch_name = "branch_name";
    public static final String branch_name_decorated = "branch_name_decorated";
    //Name of the table
    public static final String table_name = "branchesdetails";

    Context context;
    /**
     * This order is the column order of a newly made table; editing the list later does not change
     * a table that already exists, since the table is made with CREATE TABLE IF NOT EXISTS.
     */
    JSONArray fieldsArray = new JSONArray();

    public BranchesDetailsDbHelper(Context context) {
        fieldsArray.put(branch_id);
        fieldsArray.put(branch_name);
        fieldsArray.put(branch_name_decorated);
        this.context = context;
    }

    public CommonDbHelper getCommonDbHelper() {
        // Every call builds a new CommonDbHelper and replaces the field.
        commonDbHelper = new CommonDbHelper(context, fieldsArray, table_name);
        return commonDbHelper;
    }
}
