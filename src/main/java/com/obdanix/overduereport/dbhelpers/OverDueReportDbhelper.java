/*
 * Defines the overduereport table name and its column names, and the constructor appends 24 of
 * them, every column constant except id, to a JSONArray. getCommonDbHelper hands that array, the
 * saved Context and the table name to a freshly built CommonDbHelper on each call. The appended
 * values are the constants' strings, so paymenRecieptNo contributes payment_reciept_no.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;

public class OverDueReportDbhelper {
    Context context;
    private HashMap hp;
    CommonDbHelper commonDbHelper;
    /**
     * Empty until the constructor runs, then holds 24 names in put order, from BranchName at index
     * 0 to status at index 23.
     */
    JSONArray fieldsArray = new JSONArray();

    //Name of the table
    public static final String table_name = "overduereport";
    public static final String DATABASE_NAME = "overdue.db";

    public static final String BranchName = "BranchName";
    public static final String CentreName = "CentreName";
    public static final String ClientName = "ClientName";
    public static final String ClientId = "ClientId";
    public static final String Spouse_Name = "Spouse_Name";
    public static final String last_Repayment_date = "last_Repayment_date";
    public static final String LoanId = "LoanId";
    public static final String DueDate = "DueDate";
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
    /**
     * id is declared between amount_edited and date_edited but is not appended, so the array goes
     * from amount_edited at index 18 straight to date_edited at index 19.
     */
    public static final String id = "id";
    public static final String date_edited = "date_edited";
    public static final String contactNumber = "contactNumber";
    /**
     * The Java name and the string differ, and the string payment_reciept_no is what the
     * constructor appends, at index 21.
     */
    public static final String paymenRecieptNo = "payment_reciept_no";
    public static final String remarks = "remarks";
    public static final String status = "status";

    /**
     * The order matches the declaration order apart from the skipped id; the context is stored
     * last, with no null check.
     */
    public OverDueReportDbhelper(Context context) {
        fieldsArray.put(BranchName);
        fieldsArray.put(CentreName);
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
        fieldsArray.put(amount_edited);
        fieldsArray.put(date_edited);
        fieldsArray.put(contactNumber);
        fieldsArray.put(paymenRecieptNo);
        fieldsArray.put(remarks);
        fieldsArray.put(status);
        this.context = context;
    }

    /**
     * Creates a new CommonDbHelper on each call, passing the same fieldsArray instance, and
     * overwrites the field.
     */
    public CommonDbHelper getCommonDbHelper() {
        commonDbHelper = new CommonDbHelper(context, fieldsArray, table_name);
        return commonDbHelper;
    }
}
