/*
 * Reads JSON that other code stored in one private SharedPreferences file under the
 * ticketAllocation and officeAuthos keys. Missing or malformed data never throws out of these
 * methods: the empty-string default fails to parse, the JSONException is printed, and the method
 * returns null or an empty string.
 */
package com.obdanix.overduereport.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constants {

    public final static String msharedKey = "mamcm";
    public static final String ticketAllocation = "ticketAllocation";
    public static final String officeAuthos = "officeAuthos";

    /**
     * Returns only the nested "data" object. It is null if the stored value is absent, can't be
     * parsed or has no "data".
     */
    public static JSONObject getTicketObject(Context context) {
        JSONObject object = null;

        SharedPreferences prefs = context.getSharedPreferences(msharedKey, Context.MODE_PRIVATE);
        String json = prefs.getString(ticketAllocation, "");

        try {
            object = new JSONObject(json).getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static JSONObject getAuthoBranchIds(Context context) {
        JSONObject object = null;

        SharedPreferences prefs = context.getSharedPreferences(msharedKey, Context.MODE_PRIVATE);
        String json = prefs.getString(officeAuthos, "");

        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Joins the top-level key names in the order names() returns them, with commas between and
     * none at the end, e.g. {"4":…,"9":…} gives "4,9". names() gives null for an empty object,
     * which the loop condition turns into "".
     */
    public static String getAuthoBranchIdsQuery(Context context) {
        String out = "";

        SharedPreferences prefs = context.getSharedPreferences(msharedKey, Context.MODE_PRIVATE);
        String json = prefs.getString(officeAuthos, "");

        try {

            JSONArray array = new JSONObject(json).names();

            for (int i = 0; array != null && i < array.length(); i++) {
                if (i < (array.length() - 1)) {
                    out += array.getString(i) + ",";
                } else {
                    out += array.getString(i);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            out = "";
        }

        return out;
    }

}
