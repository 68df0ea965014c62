/*
 * Lists the twenty-one doortodoor columns for CommonDbHelper, which makes each a TEXT column after
 * its id; the constants double as the JSON keys of the rows stored and read back. The put order
 * below is the column order of a new table, and a JSON key not listed here is left out on insert
 * and update.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import org.json.JSONArray;

/**
 * Column list for the doortodoor table, handed to CommonDbHelper together with table_name. The
 * eighteen report columns come in the order of the "Door to Door - API" row, then the collection
 * the user records.
 */
public class DoorToDoorDbhelper {
    CommonDbHelper commonDbHelper;
    public static final String BranchName = "BranchName";
    public static final String CenterName = "CenterName";
    public static final String ClientName = "ClientName";
    public static final String ClientId = "ClientId";
    public static final String Spouse_Name = "Spouse_Name";
    public static final String last_Repayment_date = "last_Repayment_date";
    public static final String LoanId = "LoanId";
    public static final String DueDate = "DueDate";
    /**
     * Amount columns are TEXT like the rest, so ordering them in SQL compares text: "900" sorts
     * after "1000", and sums need each value parsed first.
     */
    public static final String Principal_Outstanding = "Principal_Outstanding";
    public static final String Interest_Outstanding = "Interest_Outstanding";
    public static final String Principal_Overdue = "Principal_Overdue";
    public static final String Interest_Overdue = "Interest_Overdue";
    public static final String DPD = "DPD";
    public static final String Source_of_Funds = "Source_of_Funds";
    public static final String Loan_product = "Loan_product";
    public static final String Loan_Purpose = "Loan_Purpose";
    public static final String OD_counter = "OD_counter";
    public static final String Instalment_size = "Instalment_size";
    public static final String amount_edited = "amount_edited";
    public static final String date_edited = "date_edited";
    public static final String status = "status";
    //Name of the table
    public static final String table_name = "doortodoor";

    Context context;
    /**
     * Filled once by the constructor and handed, not copied, to every CommonDbHelper this instance
     * builds.
     */
    JSONArray fieldsArray = new JSONArray();

    public DoorToDoorDbhelper(Context context) {
        fieldsArray.put(BranchName);
        fieldsArray.put(CenterName);
        fieldsArray.put(ClientName);
        fieldsArray.put(ClientId);
        fieldsArray.put(Spouse_Name);
        fieldsArray.put(last_Repayment_date);
        fieldsArray.put(LoanId);
        fieldsArray.put(DueDate);
        fieldsArray.put(Principal_Outstanding);
        fieldsArray.put(Interest_Outstanding);
        fieldsArray.put(Principal_Overdue);
        fieldsArray.put(Interest_Overdue);
        fieldsArray.put(DPD);
        fieldsArray.put(Source_of_Funds);
        fieldsArray.put(Loan_product);
        fieldsArray.put(Loan_Purpose);
        fieldsArray.put(OD_counter);
        fieldsArray.put(Instalment_size);
        // The last three columns follow the report columns; update changes only the keys it is
        // given, so these can be set on a row without touching the report fields.
        fieldsArray.put(amount_edited);
        fieldsArray.put(date_edited);
        fieldsArray.put(status);
        this.context = context;
    }

    public CommonDbHelper getCommonDbHelper() {
        // Every call builds a new CommonDbHelper and replaces the field.
        commonDbHelper = new CommonDbHelper(context, fieldsArray, table_name);
        return commonDbHelper;
    }
}
