/*
 * Lists the six centernextday columns for CommonDbHelper, which makes them TEXT columns after its
 * own id; the constants double as the JSON keys of rows written to and read from the table.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import org.json.JSONArray;

/**
 * Column list for the centernextday table, handed to CommonDbHelper together with table_name.
 * One row per downloaded centre with its meeting calendar.
 */
public class CenterNextDayDbHelper {
    CommonDbHelper commonDbHelper;
    public static final String center_id = "center_id";
    public static final String name = "name";
    public static final String officeId = "officeId";
    public static final String staffId = "staffId";
    public static final String calendar_id = "calendar_id";
    public static final String calendar_calendarInstanceId = "calendar_calendarInstanceId";
    //Name of the table
    public static final String table_name = "centernextday";

    Context context;
    JSONArray fieldsArray = new JSONArray();

    /**
     * The put order fixes the column order of a new table; a key of a row that is not put here is
     * silently left out when the row is inserted.
     */
    public CenterNextDayDbHelper(Context context) {
        fieldsArray.put(center_id);
        fieldsArray.put(name);
        fieldsArray.put(officeId);
        fieldsArray.put(staffId);
        fieldsArray.put(calendar_id);
        fieldsArray.put(calendar_calendarInstanceId);
        this.context = context;
    }

    public CommonDbHelper getCommonDbHelper() {
        // Every call builds a new CommonDbHelper and replaces the field.
        commonDbHelper = new CommonDbHelper(context, fieldsArray, table_name);
        return commonDbHelper;
    }
}
