/*
 * Holds the highticketcrop table name and ten column names, which the constructor appends to a
 * JSONArray in declaration order. getCommonDbHelper passes that array, the stored Context and the
 * table name to a newly built CommonDbHelper.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;

public class HighTicketCropDbHelper {
    CommonDbHelper commonDbHelper;
    private HashMap hp;
    public static  final String DATABASE_NAME = "overdue.db";
    public static final String CenterName = "CenterName";
    public static final String  ClientId= "ClientId";
    public static final String LandInBigha= "LandInBigha";
    public static final String Crop= "Crop";
    public static final String CultivatedLand= "CultivatedLand";
    public static final String YieldorBigha = "YieldorBigha";
    public static final String PricePerKg = "PricePerKg";
    public static final String MonthCycle = "MonthCycle";
    public static final String Remarks = "Remarks";
    public static final String UploadStatus = "UploadStatus";
    //Name of the table
    public static final String table_name = "highticketcrop";

    Context context;
    JSONArray fieldsArray = new JSONArray();
    /**
     * The context is saved after the array is filled and is not checked, so a null Context is
     * passed to CommonDbHelper as it is.
     */
    public HighTicketCropDbHelper(Context context) {
        fieldsArray.put(CenterName);
        fieldsArray.put( ClientId);
        fieldsArray.put(LandInBigha);
        fieldsArray.put(Crop);
        fieldsArray.put(CultivatedLand);
        fieldsArray.put(YieldorBigha);
        fieldsArray.put(PricePerKg);
        fieldsArray.put(MonthCycle);
        fieldsArray.put(Remarks);
        fieldsArray.put(UploadStatus);
        this.context = context;

    }
    /**
     * A new CommonDbHelper is created on every call and overwrites the field, so each caller gets
     * its own instance built around the same fieldsArray.
     */
    public CommonDbHelper getCommonDbHelper(){
        commonDbHelper = new CommonDbHelper(context,fieldsArray,table_name);

        return commonDbHelper;
    }
}
