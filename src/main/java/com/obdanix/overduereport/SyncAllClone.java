/*
 * Uploads records the app stored offline to several remote services, and downloads the centre
 * grading form definition, all from Android background tasks. syncInBackground stores the caller's
 * Context and starts a task that runs sync, which caches the form in the "main" preferences and
 * then opens the branch or login screen. syncApprovesInBackground stores the Context and starts a
 * task that calls each table's upload method in turn. Each upload method reads pending rows
 * through a CommonDbHelper, sends one HTTP request per row, marks or deletes the row on success
 * and records failures through insertErrorLog. The Context field is shared by both tasks and must
 * be an Activity, because results are shown as toasts posted to its UI thread and each task ends
 * by finishing it.
 */
package com.obdanix.overduereport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.obdanix.overduereport.dbhelpers.CenterGradingDbHelper;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.DoorToDoorDbhelper;
import com.obdanix.overduereport.dbhelpers.ErrorLogDbhelper;
import com.obdanix.overduereport.dbhelpers.FollowUpDbHelper;
import com.obdanix.overduereport.dbhelpers.GPStimerDbHelper;
import com.obdanix.overduereport.dbhelpers.HighTicketCropDbHelper;
import com.obdanix.overduereport.dbhelpers.HightTicketDDdbhelper;
import com.obdanix.overduereport.dbhelpers.LoginDbHelper;
import com.obdanix.overduereport.dbhelpers.OverDueReportDbhelper;
import com.obdanix.overduereport.dbhelpers.RejectHighticketdbhelper;
import com.obdanix.overduereport.utils.CommonUtils;
import com.obdanix.overduereport.utils.network.UrlBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncAllClone {
    /**
     * Set by syncInBackground and syncApprovesInBackground before their task starts, and read by
     * both inner tasks on the UI thread and on the background thread. Starting a second task on
     * the same instance replaces the Context the first task is still using. It is cast to Activity
     * for toasts and finish, so it must hold an Activity.
     */
    Context context;

    /**
     * Read only in SyncApprovesSyncAsyncTask.onPostExecute. When true, the finished upload counts
     * down upload_click and reopens ModuleScreenActivity; when false, the task just finishes the
     * current Activity.
     */
    public boolean reload = false;
    public boolean htdForm2 = false;

    /**
     * Raw body of the last successful form download in sync. The upload methods keep their own
     * responses in local variables with the same name instead.
     */
    private String response_string = "";
    /**
     * Overwritten by sync and by several upload methods with the last parsed success reply.
     * Building it checks that the body is a JSON object, because a body that fails to parse throws
     * before the row is marked.
     */
    private JSONObject responseObject = new JSONObject();
    public boolean submit_image_only = false;

    /**
     * The context must be stored before execute, because onPreExecute builds its ProgressDialog
     * from the field.
     */
    public void syncInBackground(Context context)
    {
        this.context = context;
        // AsyncTask runs onPreExecute on the thread that calls execute, so this must be called
        // from the UI thread for the dialog to be shown.
        new SyncAllSyncAsyncTask().execute();
    }

    /**
     * Downloads the Centre Grading datatable definition and caches it under grading_form_object in
     * the private "main" preferences. It returns "" on success and "Network Error" otherwise. A
     * missing login row, any non-200 code and any exception, whether I/O or bad JSON, all give the
     * same error text, which SyncAllSyncAsyncTask forwards to LoginActivity. It runs on the task's
     * background thread and moves the bar only to 10 before the request.
     */
    public String sync(Context context, ProgressDialog barProgressDialog)
    {
        String status = "";
        barProgressDialog.setProgress(10);
        // The two date strings, one joined with plus signs and one with spaces, are only written
        // to the log; nothing below uses them.
        Date currentDatewithPlus = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd+MMMM+yyyy");
        String currentDateandTime = sdf.format(currentDatewithPlus);
        Log.d("CurrentDatewithPlus", currentDateandTime);

        Date currentDatewithSpace = Calendar.getInstance().getTime();
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy");
        String currentDateandTime2 = sdf2.format(currentDatewithSpace);
        Log.d("CurrentDatewithSpace", currentDateandTime2);

        LoginDbHelper loginDbHelper = new LoginDbHelper(context);
        CommonDbHelper commonDbHelper = loginDbHelper.getCommonDbHelper();

        // A login row is only a precondition here; none of its fields are read. If getFirstRecord
        // fails with JSONException, loginObject stays null and the method returns "Network Error"
        // without making any request.
        JSONObject loginObject = null;
        try {
            loginObject = commonDbHelper.getFirstRecord().getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (loginObject == null) {
            status = "Network Error";
        } else {
            try {
                String center_grading_form_url = "https://api.lender.example/fineract-provider/api/v1/datatables/Centre Grading/?amp;pretty=true";
                //Encode spaces in the URL
                center_grading_form_url = center_grading_form_url.replace(" ","%20");
                // The spaces were replaced with %20 just above, so "Centre Grading" reaches the
                // server as Centre%20Grading. Method and headers come from
                // CommonFunction.prepareGetRequest.
                HttpsURLConnection httpsURLConnection = CommonFunction.prepareGetRequest(
                        new UrlBuilder(center_grading_form_url),
                        context
                );

                // getResponseCode sends the GET and blocks this background thread until the status
                // line arrives.
                int responseCode = httpsURLConnection.getResponseCode();
                // Any code other than 200 returns "Network Error" and leaves the previously cached
                // form in preferences untouched.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    httpsURLConnection.getInputStream()));
                    StringBuffer response = new StringBuffer();

                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    response_string = response.toString();

                    // The body is parsed before it is saved, so only a JSON object is ever cached.
                    // A body that fails to parse jumps to the catch and returns "Network Error"
                    // without touching preferences.
                    responseObject = new JSONObject(response_string);
                    // Preferences are reached through the application Context. The "main" file is
                    // the same one SyncApprovesSyncAsyncTask reads for upload_click.
                    Context appContext = context.getApplicationContext();
                    SharedPreferences sharedPref = appContext
                            .getSharedPreferences(
                                    "main", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    //for center grading form
                    editor.putString("grading_form_object", responseObject.toString());
                    // commit writes synchronously, so the form is stored before onPostExecute
                    // switches screens.
                    editor.commit();
                } else {
                    status = "Network Error";
                }
            } catch (Exception e) {
                Log.d("dd", e.toString());
                status = "Network Error";
            }
        }
        return status;
    }
    /**
     * Same contract as syncInBackground: the field is set first because the task's onPreExecute
     * and every upload method read it.
     */
    public void syncApprovesInBackground(Context context)
    {
        this.context = context;
        new SyncApprovesSyncAsyncTask().execute();
    }


    /**
     * Uploads overdue report rows whose status is 'true'. For each row it PUTs the contact number
     * to the client record, then posts the collection to the portal, then posts the receipt. A
     * non-200 reply to the PUT is only logged and does not stop the row. Each row has its own try,
     * so an exception on one row is printed and the loop moves on to the next. Only the first
     * portal post marks the row; if that post fails, the row keeps status 'true' and the next run
     * repeats all three calls for it. Always returns 0.
     */
    int syncOverduereportsubmission(Context context, int responseCode1) {
        try {
            OverDueReportDbhelper overDueReportDbhelper = new OverDueReportDbhelper(context);
            CommonDbHelper dbHelper = overDueReportDbhelper.getCommonDbHelper();

            // Rows that a successful portal post set to 'uploaded' no longer match this filter,
            // and that is what keeps them from being sent twice.
            JSONArray jsonArray2 = dbHelper.getAll("where " + "status" +
                    "='true'");
            if (jsonArray2.length() > 0) {
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject transactionObject = jsonArray2.optJSONObject(i);
                    try {
                        // ClientId goes straight into the path. The body carries only the locale
                        // and the mobile number.
                        String url = "https://api.lender.example/fineract-provider/api/v1/clients/"
                                + transactionObject.getString("ClientId")+"?pretty=true";
                        //Encode spaces in the URL
                        url = url.replace(" ","%20");
                        // preparePutRequest supplies the method and headers; the body is written
                        // through the output stream below.
                        HttpsURLConnection httpsURLConnection = CommonFunction.preparePutRequest(new UrlBuilder(url), context);

                        // The body must be written and the stream closed before getResponseCode,
                        // because HttpURLConnection only sends the request and reads the status
                        // once the output is complete.
                        DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                        String parameters = "{\n" +
                                "\"locale\": \"en\",\n" +
                                "\"mobileNo\":\""+transactionObject.optString("contactNumber")+"\"}";
                        //Post body log
                        CommonUtils.logAPIPre(url,parameters);
                        // getBytes("UTF-8") fixes the encoding, so non-ASCII values are sent the
                        // same way on every device.
                        wr.write(parameters.getBytes("UTF-8"));
                        wr.flush();
                        wr.close();
                        int responseCode = httpsURLConnection.getResponseCode();
                        // A failed contact update is only logged, and failures in that logging are
                        // swallowed. The portal posts still run for this row.
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            try {
                                //Post error log
                                CommonUtils.logAPIPost(httpsURLConnection);
                            } catch (Exception e) {
                            }
                        }

                        // The two portal posts run in this order, and both throw IOException or
                        // JSONException up to the per-row catch. If the first post throws, the
                        // receipt post is skipped for this row.
                        sendParCollectiontoDhwaniServer(context,overDueReportDbhelper,dbHelper,transactionObject);
                        sendParCollectiontoReceiptToDhwaniServer(context,overDueReportDbhelper,dbHelper,transactionObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e)
        {
            Log.d("dd", e.toString());
        }

        return 0;
    }

    /**
     * Posts one overdue collection to the portal and, on a 200 reply, sets the row's status to
     * 'uploaded' so the 'true' filter skips it later. Every value passes through JSONObject.quote,
     * so quotes or backslashes in names and remarks are escaped in the body. On 400 or any other
     * code, the error body is stored with insertErrorLog, a toast is shown, and the row keeps its
     * status. Toasts are posted with runOnUiThread because this runs on the background thread, and
     * that is why context must be an Activity.
     */
    private void sendParCollectiontoDhwaniServer(final Context context,
                                                 OverDueReportDbhelper overDueReportDbhelper,
                                                 CommonDbHelper dbHelper,
                                                 JSONObject transactionObject) throws IOException, JSONException {


        LoginDbHelper loginDbHelper = new LoginDbHelper(context);
        CommonDbHelper commonDbHelper = loginDbHelper.getCommonDbHelper();

        // The login row supplies only username. getString throws JSONException when that key is
        // missing, and the exception ends this row in the caller's catch.
        JSONObject loginObject = null;
        try {
            loginObject = commonDbHelper.getFirstRecord().getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String url = "https://portal.vendor.example/overdue_test/index.php";
        // The connection comes from CommonFunction.preparePostForClientActivation; this method
        // only writes the body and reads the result.
        HttpURLConnection httpsURLConnection = CommonFunction.preparePostForClientActivation(new UrlBuilder(url), context);
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        String formattedDate = df.format(c.getTime());


        DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
        // The timestamp is the send time from getCurrenttime, not the time the row was saved.
        String CurrentTime = getCurrenttime(context);
        String parameters = "{\n" +
                "\"branch_name\":" + JSONObject.quote(transactionObject.optString("BranchName")) + ",\n" +
                "\"center_name\":" + JSONObject.quote(transactionObject.optString("CentreName")) + ",\n" +
                "\"client_name\":" + JSONObject.quote(transactionObject.optString("ClientName")) + ",\n" +
                "\"client_id\":" + JSONObject.quote(transactionObject.optString("ClientId")) + ",\n" +
                "\"loan_id\":" + JSONObject.quote(transactionObject.optString("LoanId")) + ",\n" +
                "\"amount_deposited\":" + JSONObject.quote(transactionObject.optString("amount_edited")) + ",\n" +
                "\"commitment_date\":" + JSONObject.quote(transactionObject.optString("date_edited")) + ",\n" +
                "\"timestamp\":" + JSONObject.quote(CurrentTime) + ",\n" +
                "\"contact_number\":" + JSONObject.quote(transactionObject.optString("contactNumber")) + ",\n" +
                "\"remarks\":" + JSONObject.quote(transactionObject.optString("remarks")) + ",\n" +
                "\"amount_deposited\":" + JSONObject.quote(transactionObject.optString("amount_edited")) + ",\n" +
                "\"username\": " + JSONObject.quote(loginObject.getString("username")) + "}";

        //Post body log
        CommonUtils.logAPIPre(url, parameters);
        wr.write(parameters.getBytes("UTF-8"));
        wr.flush();
        wr.close();
        int responseCode = httpsURLConnection.getResponseCode();

        // Only 200 counts as success. Any other code, including other 2xx codes, falls through to
        // the error branches.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            //Reader used to read response from the server.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(httpsURLConnection.getInputStream()));
            String inputLine;
            //StringBuffer to store the response text.
            StringBuffer response = new StringBuffer();
            //Loop through the lines of the response from the buffered reader and append
            //each line to the StringBuffer called response.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            //Close the reader
            in.close();
            String response_string = response.toString();
            //Post response log
            CommonUtils.logAPIPost(response_string);
            try {
                //Mark the record as uploaded
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("status", "uploaded");
                // The update key is the row's local id, parsed from its string form. A non-numeric
                // id throws NumberFormatException, which the catch below prints, leaving the row
                // unmarked.
                dbHelper.update(
                        Integer.parseInt(transactionObject.getString("id")),
                        jsonObject1
                );

                final String responseString = response_string;
                // A 200 reply with an empty body still marks the row but shows no toast.
                if (!responseString.isEmpty()) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(context, "Submit Successfull.", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            // getErrorStringHttp reads the error stream and escapes its double quotes before the
            // text is logged and stored.
            final String errorString =getErrorStringHttp(httpsURLConnection);
            //Post error log
            CommonUtils.logAPIPost(errorString,responseCode);

            // The failed row's URL, body and response code go into the error table. The row itself
            // keeps status 'true' and is retried on the next run, together with the contact PUT
            // and the receipt post.
            insertErrorLog(context,transactionObject,url,parameters,responseCode,errorString);

            ((Activity)context).runOnUiThread(new Runnable() {
                 @Override
                 public void run() {

                     Toast.makeText(context, "Error code 400", Toast.LENGTH_SHORT).show();
                 }
             });
        }
        else {
            final String errorString = getErrorStringHttp(httpsURLConnection);
            //Post error log
            CommonUtils.logAPIPost(errorString,responseCode);

            insertErrorLog(context,transactionObject,url,parameters,responseCode,errorString);
            ((Activity)context).runOnUiThread(new Runnable() {
                 @Override
                 public void run() {

                     Toast.makeText(context, "Not submitted. Something wrong.", Toast.LENGTH_SHORT).show();
                 }
             });


        }
    }

    /**
     * Posts the receipt for the same row to the ticket allocation endpoint. Success is not
     * recorded anywhere, because the row's status is changed only by the first portal post. Only
     * non-200 replies are acted on, by storing the error and showing a toast. Values are placed
     * between literal quote characters as they are stored; center_id is always empty and module is
     * always amcm.
     */
    private void sendParCollectiontoReceiptToDhwaniServer(final Context context,
                                                          OverDueReportDbhelper overDueReportDbhelper,
                                                          CommonDbHelper dbHelper,
                                                          JSONObject transactionObject) throws IOException, JSONException {

        LoginDbHelper loginDbHelper = new LoginDbHelper(context);
        CommonDbHelper commonDbHelper = loginDbHelper.getCommonDbHelper();

        // Office and staff ids come from the first row of the login table, which getAll returns
        // for an empty filter. optString gives "" for any missing key.
        JSONObject object = commonDbHelper.getAll("").optJSONObject(0);
        JSONObject loginObject = null;
        try {
            loginObject = commonDbHelper.getFirstRecord().getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }





        String url = "https://portal.vendor.example/lmfi_portal/api_ticket_allocation_save.php";
        HttpURLConnection httpsURLConnection = CommonFunction.preparePostForClientActivation(new UrlBuilder(url), context);
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        String formattedDate = df.format(c.getTime());


        DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
        String CurrentTime = getCurrenttime(context);
        // date_edited is passed to changeDateFormat together with the stored pattern dd-MM-yyyy
        // and the sent pattern yyyy-MM-dd.
        String parameters = "{\n" +
                "\"office_id\":\"" + object.optString("officeId") + "\",\n" +
                "\"staff_id\":\"" + object.optString("staffId") + "\",\n" +
                "\"client_id\":\"" + transactionObject.optString("ClientId") + "\",\n" +
                "\"amount\":\"" + transactionObject.optString("amount_edited") + "\",\n" +
                "\"center_id\":\"" + "" + "\",\n" +
                "\"receipt_no\":\"" + transactionObject.optString("payment_reciept_no") + "\",\n" +
                "\"module\":\"" + "amcm" + "\",\n" +
                "\"date\":\"" + new CommonFunction().changeDateFormat(transactionObject.optString("date_edited"),"dd-MM-yyyy","yyyy-MM-dd") + "\"}";

        //Post body log
        CommonUtils.logAPIPre(url, parameters);
        wr.write(parameters.getBytes("UTF-8"));
        wr.flush();
        wr.close();
        int responseCode = httpsURLConnection.getResponseCode();

        // Only failures are handled; the body of a 200 reply is never read.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            final String errorString =getErrorStringHttp(httpsURLConnection);
            //Post error log
            CommonUtils.logAPIPost(errorString,responseCode);

            insertErrorLog(context,transactionObject,url,parameters,responseCode,errorString);

            ((Activity)context).runOnUiThread(new Runnable() {
                public void run() {

                    Toast.makeText(context, "Not submitted. Something wrong.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Uploads door-to-door rows whose status is 'true' to the portal's overdue endpoint, one POST
     * per row. On 200 it sets status to 'uploaded' so the filter skips the row next time. One try
     * surrounds the whole loop, unlike the overdue method, so an exception on any row (I/O, JSON
     * or a missing username) stops the rows after it until the next run. The body has the same
     * quoted fields as the overdue collection post, without contact number and remarks, and reads
     * the centre from CenterName. Always returns 0.
     */
    int syncDoortoDoorSubmission(Context context, int responseCode1) {
        try{
        DoorToDoorDbhelper doorToDoorDbhelper = new DoorToDoorDbhelper(context);
        CommonDbHelper dbHelper = doorToDoorDbhelper.getCommonDbHelper();


        LoginDbHelper loginDbHelper = new LoginDbHelper(context);
        CommonDbHelper commonDbHelper = loginDbHelper.getCommonDbHelper();

        // The login row is read once, before the loop, and supplies username for every row.
        JSONObject loginObject = null;
        try {
            loginObject = commonDbHelper.getFirstRecord().getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray2 = dbHelper.getAll("where " + "status" +
                "='true'");
        if (jsonArray2.length() > 0) {
            for (int i = 0; i < jsonArray2.length(); i++) {
                JSONObject transactionObject2 = jsonArray2.optJSONObject(i);

                // A new connection is prepared for every row; nothing is reused between
                // iterations.
                String  url = "https://portal.vendor.example/overdue/index.php";
                HttpURLConnection httpsURLConnection = CommonFunction.preparePostForClientActivation(new UrlBuilder(url), context);
                Calendar c = Calendar.getInstance();
                System.out.println("Current time => " + c.getTime());

                SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
                String formattedDate = df.format(c.getTime());


                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());

                String CurrentTime=getCurrenttime(context);
                String parameters = "{\n" +
                        "\"branch_name\":" + JSONObject.quote(transactionObject2.optString("BranchName")) + ",\n" +
                        "\"center_name\":" + JSONObject.quote(transactionObject2.optString("CenterName")) + ",\n" +
                        "\"client_name\":" + JSONObject.quote(transactionObject2.optString("ClientName")) + ",\n" +
                        "\"client_id\":" + JSONObject.quote(transactionObject2.optString("ClientId")) + ",\n" +
                        "\"loan_id\":" + JSONObject.quote(transactionObject2.optString("LoanId")) + ",\n" +
                        "\"amount_deposited\":" + JSONObject.quote(transactionObject2.optString("amount_edited")) + ",\n" +
                        "\"commitment_date\":" + JSONObject.quote(transactionObject2.optString("date_edited")) + ",\n" +
                        "\"timestamp\":" + JSONObject.quote(CurrentTime) + ",\n" +
                        "\"username\": " + JSONObject.quote(loginObject.getString("username")) + "}";
                //Post body log
                CommonUtils.logAPIPre(url,parameters);
                wr.write(parameters.getBytes("UTF-8"));
                wr.flush();
                wr.close();
                int responseCode = httpsURLConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //Reader used to read response from the server.
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(httpsURLConnection.getInputStream()));
                    String inputLine;
                    //StringBuffer to store the response text.
                    StringBuffer response = new StringBuffer();
                    //Loop through the lines of the response from the buffered reader and append
                    //each line to the StringBuffer called response.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    //Close the reader
                    in.close();
                    String response_string = response.toString();
                    //Post response log
                    CommonUtils.logAPIPost(response_string);
                    //Mark the record as uploaded
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", "uploaded");
                    // The row is marked before the toast, so it counts as sent even when the reply
                    // body is empty.
                    dbHelper.update(Integer.parseInt(transactionObject2.getString("id"))
                            ,jsonObject);
                    final String responseString = response_string;
                    if (!responseString.isEmpty()) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {

                                Toast.makeText(context, "Submit Successfull.", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });

                    }

                } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // On 400 the error is stored and the row keeps status 'true', so it is posted
                    // again on the next run.
                    final String errorString = getErrorStringHttp(httpsURLConnection);
                    //Post error log
                    CommonUtils.logAPIPost(errorString, responseCode);

                    insertErrorLog(context, transactionObject2, url, parameters, responseCode, errorString);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {

                            Toast.makeText(context, "Error code 400", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    final String errorString = getErrorStringHttp(httpsURLConnection);
                    //Post error log
                    CommonUtils.logAPIPost(errorString, responseCode);

                    insertErrorLog(context, transactionObject2, url, parameters, responseCode, errorString);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {

                            Toast.makeText(context, "Not submitted. Something wrong.", Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            }
        }
    }catch (Exception e)
        {
            Log.d("dd", e.toString());
        }

        return 0;
    }
    /**
     * Uploads centre grading answers whose upload_status is 'true' to the Centre Grading datatable
     * for the row's centerId. The saved answerObject string is sent unchanged as the body. On 200
     * the reply must parse as a JSON object, and then upload_status becomes 'uploaded'. Errors are
     * stored with insertErrorLog without a toast, and the row stays pending. One try covers the
     * loop, so an exception stops later rows. Always returns 0.
     */
    int syncCenterGradingSubmission(Context context, int responseCode1) {

        try {

            CenterGradingDbHelper centerGradingDbHelper = new CenterGradingDbHelper(context);
            CommonDbHelper dbHelper = centerGradingDbHelper.getCommonDbHelper();

            JSONArray jsonArray2 = dbHelper.getAll("where " + "upload_status" +
                    "='true'");
            if (jsonArray2.length() > 0) {

                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject transactionObject = jsonArray2.getJSONObject(i);
                    // This check repeats the query filter on the parsed row: only rows whose
                    // upload_status is exactly the string "true" are sent.
                    String uploadStatus = jsonArray2.optJSONObject(i).optString("upload_status");
                    if (uploadStatus.equals("true")) {

                        String uri = "https://api.lender.example/fineract-provider/api/v1/datatables/Centre Grading/"
                                + transactionObject.getString("centerId") +
                                "?pretty=true";
                        //Encode spaces in the URL
                        uri = uri.replace(" ","%20");
                        HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(
                                new UrlBuilder(uri),
                                context
                        );

                        DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                        // answerObject is whatever JSON text the form screen stored. It is logged
                        // and then written byte for byte as UTF-8.
                        String answerObject = transactionObject.getString("answerObject");

                        //Post body log
                        CommonUtils.logAPIPre(uri, answerObject);
                        wr.write(answerObject.getBytes("UTF-8"));
                        wr.flush();
                        wr.close();
                        int responseCode = httpsURLConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            //Reader used to read response from the server.
                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(httpsURLConnection.getInputStream()));
                            String inputLine;
                            //StringBuffer to store the response text.
                            StringBuffer response = new StringBuffer();
                            //Loop through the lines of the response from the buffered reader and append
                            //each line to the StringBuffer called response.
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine);
                            }
                            //Close the reader
                            in.close();
                            String response_string = response.toString();
                            //Post response log
                            CommonUtils.logAPIPost(response_string);
                            // If the reply does not parse, the exception skips the update and ends
                            // the loop, leaving this row and the later rows pending.
                            responseObject = new JSONObject(response_string);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("upload_status", "uploaded");
                            dbHelper.update(
                                    Integer.parseInt(transactionObject.getString("id")),
                                    jsonObject
                            );
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {

                                    Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });

                        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            // getErrorString is the HttpsURLConnection variant; the text it
                            // returns has its double quotes escaped.
                            final String errorString = getErrorString(httpsURLConnection);
                            //Post error log
                            CommonUtils.logAPIPost(errorString, responseCode);

                            insertErrorLog(context, transactionObject, uri, answerObject, responseCode, errorString);

                        } else {
                            final String errorString = getErrorString(httpsURLConnection);
                            //Post error log
                            CommonUtils.logAPIPost(errorString, responseCode);

                            insertErrorLog(context, transactionObject, uri, answerObject, responseCode, errorString);
                        }

                    }
                }
            }
        } catch (Exception e) {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }int syncHighticketDDsubmission(Context context, int responseCode1) {
        try {
            HightTicketDDdbhelper hightTicketDDdbhelper = new HightTicketDDdbhelper(context);
            CommonDbHelper dbHelper = hightTicketDDdbhelper.getCommonDbHelper();

            JSONArray jsonArray2 = dbHelper.getAll("where " + "status" +
                    "='false'");
            if(jsonArray2.length()>0){
                for(int i=0;i<jsonArray2.length();i++)
                {
                    JSONObject transactionObject = jsonArray2.getJSONObject(i);

                    // The space in the datatable name becomes %20, so this path segment is sent as
                    // HighTkt%20DD.
                    String uri = "https://api.lender.example/fineract-provider/api/v1/datatables/HighTkt DD/"
                            + transactionObject.getString("ClientId") +
                            "?pretty=true";

                    //Encode spaces in the URL
                    uri = uri.replace(" ","%20");
                    HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(
                            new UrlBuilder(uri),
                            context
                    );

                    DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                    // Keys are sent exactly as the datatable's column names, including spaces and
                    // prefixes such as YES NO_cd_. Values are quoted strings, except the four
                    // Vintage fields, which are always the number 1. dateFormat tells the server
                    // how to read DD Date.
                    String json="{\n" +
                            "\"locale\": \"en\",\n" +
                            "\"MFI 1\":"+JSONObject.quote(transactionObject.getString("Name_of_Other_MFI1"))+",\n" +
                            "\"MFI 1 Installment\":"+JSONObject.quote(transactionObject.getString("EMI_of_Other_MFI1_Monthly"))+",\n" +
                            "\"Outstanding MFI 1\":"+JSONObject.quote(transactionObject.getString("Outstanding_MFI1"))+",\n" +
                            "\"MFI 2\":"+JSONObject.quote(transactionObject.getString("Name_of_Other_MFI2"))+",\n" +
                            "\"MFI 2 Installment\":"+JSONObject.quote(transactionObject.getString("EMI_of_Other_MFI2_Monthly"))+",\n" +
                            "\"Outstanding MFI 2\":"+JSONObject.quote(transactionObject.getString("Outstanding_MFI2"))+",\n" +
                            "\"MFI 3\":"+JSONObject.quote(transactionObject.getString("Name_of_Other_MFI3"))+",\n" +
                            "\"MFI 3 Installment\":"+JSONObject.quote(transactionObject.getString("EMI_of_Other_MFI3_Monthly"))+",\n" +
                            "\"Outstanding MFI 3\":"+JSONObject.quote(transactionObject.getString("Outstanding_MFI3"))+",\n" +
                            "\"MFI 4\":"+JSONObject.quote(transactionObject.getString("Name_of_Other_MFI4"))+",\n" +
                            "\"MFI 4 Installment\":"+JSONObject.quote(transactionObject.getString("EMI_of_Other_MFI4_Monthly"))+",\n" +
                            "\"Outstanding MFI 4\":"+JSONObject.quote(transactionObject.getString("Outstanding_MFI4"))+",\n" +
                            "\"No of cows or buffaloes\":"+JSONObject.quote(transactionObject.getString("No_of_cows_or_buffaloes"))+",\n" +
                            "\"Avg Milk Price\":"+JSONObject.quote(transactionObject.getString("Avg_Milk_Price"))+",\n" +
                            "\"Monthly milk income\":"+JSONObject.quote(transactionObject.getString("Monthly_milk_income"))+",\n" +
                            "\"Husband Income source\":"+JSONObject.quote(transactionObject.getString("Husband_Income_source"))+",\n" +
                            "\"Husband Income\":"+JSONObject.quote(transactionObject.getString("Husband_Income"))+",\n" +
                            "\"Income source family members\":"+JSONObject.quote(transactionObject.getString("Income_source_family_members"))+",\n" +
                            "\"Income from family members\":"+JSONObject.quote(transactionObject.getString("Income_from_family_members"))+",\n" +
                            "\"Land in Bigha\":"+JSONObject.quote(transactionObject.getString("Land_in_Bigha"))+",\n" +
                            "\"Other Income\":"+JSONObject.quote(transactionObject.getString("Other_Income"))+",\n" +
                            "\"Monthly Income\":"+JSONObject.quote(transactionObject.getString("Monthly_Income"))+",\n" +
                            "\"Savings\":"+JSONObject.quote(transactionObject.getString("Savings"))+",\n" +
                            "\"Eligible Loan amount\":"+JSONObject.quote(transactionObject.getString("Eligible_Loan_amount"))+",\n" +
                            "\"DD conducted by\":"+JSONObject.quote(transactionObject.getString("DD_conducted_by"))+",\n" +
                            "\"Remarks\":"+JSONObject.quote(transactionObject.getString("Remarks"))+",\n" +
                            "\"Contact number\":"+JSONObject.quote(transactionObject.getString("Contact_number"))+",\n" +
                            "\"MFI 1 Vintage\":1,\n" +
                            "\"MFI 2 Vintage\":1,\n" +
                            "\"MFI 3 Vintage\":1,\n" +
                            "\"MFI 4 Vintage\":1,\n" +
                            "\"Total EMI Other MFI\":"+JSONObject.quote(transactionObject.getString("Total_EMI_Others_MFI"))+",\n" +
                            "\"dateFormat\": \"dd MMMM yyyy\",\n" +
                            "\"Earning or total members\":"+JSONObject.quote(transactionObject.getString("Earning_or_total_members"))+",\n" +
                            "\"Total Members\":"+JSONObject.quote(transactionObject.getString("Total_Members"))+",\n" +
                            "\"Client Income Source\":"+JSONObject.quote(transactionObject.getString("Client_Income_Source"))+",\n" +
                            "\"Daily Milk Quantity in lts\":"+JSONObject.quote(transactionObject.getString("Daily_Milk_Quantity_in_lts"))+",\n" +
                            "\"Business_Years_cd_Years in Business\":"+JSONObject.quote(transactionObject.getString("yearsInBusiness"))+",\n" +
                            "\"Family_Health_cd_Family Health\":"+JSONObject.quote(transactionObject.getString("familyHealthEt"))+",\n" +
                            "\"House_ownership_cd_House Ownership\":"+JSONObject.quote(transactionObject.getString("houseOwnership"))+",\n" +
                            "\"stay_location_new_cd_Length of Stay\":"+JSONObject.quote(transactionObject.getString("stayLocation"))+",\n" +
                            "\"Transport_New_cd_Transport\":"+JSONObject.quote(transactionObject.getString("transport"))+",\n" +
                            "\"Reference_Check_cd_Reference Check\": "+JSONObject.quote(transactionObject.getString("referenceCheck"))+",\n" +
                            "\"CM_Attendance_cd_Centre Meeting Attendance\": "+JSONObject.quote(transactionObject.getString("centreMeetingAttendance"))+",\n" +
                            "\"LUC_NewDD_cd_Loan Utilisation\": "+JSONObject.quote(transactionObject.getString("loanUtilization"))+",\n" +
                            "\"MGT_Attendance_cd_MGT Attendance\":"+JSONObject.quote(transactionObject.getString("mgtAttendance"))+",\n" +
                            "\"YES NO_cd_Land Irrigation\": "+JSONObject.quote(transactionObject.getString("landIrrigation"))+",\n" +
                            "\"YES NO_cd_Electricity Bill\": "+JSONObject.quote(transactionObject.getString("electiricityBill"))+",\n" +
                            "\"YES NO_cd_Electricity\": "+JSONObject.quote(transactionObject.getString("electiricity"))+",\n" +

                            "\"DD Date\":"+JSONObject.quote(transactionObject.getString("DD_Date"))+",\n" +
                            "\"Client Income\":"+JSONObject.quote(transactionObject.getString("Client_Income"))+"}";

                    //Post body log
                    CommonUtils.logAPIPre(uri, json);
                    wr.write(json.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    int responseCode = httpsURLConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //Reader used to read response from the server.
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(httpsURLConnection.getInputStream()));
                        String inputLine;
                        //StringBuffer to store the response text.
                        StringBuffer response = new StringBuffer();
                        //Loop through the lines of the response from the buffered reader and append
                        //each line to the StringBuffer called response.
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        //Close the reader
                        in.close();
                        String response_string = response.toString();
                        //Post response log
                        CommonUtils.logAPIPost(response_string);
                        // The reply must parse as a JSON object before the row is marked; a parse
                        // failure leaves the row pending and ends the loop.
                        responseObject = new JSONObject(response_string);
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("status", "uploaded");
                        dbHelper.update(
                                Integer.parseInt(transactionObject.getString("id")),
                                jsonObject2
                        );
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {

                                Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });

                    }
                    else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        final String errorString = getErrorString(httpsURLConnection);
                        //Post error log
                        CommonUtils.logAPIPost(errorString, responseCode);

                        insertErrorLog(context, transactionObject, uri, json, responseCode, errorString);

                        // After a 400 the row is also marked 'uploaded', so it is not sent again
                        // and only the error log entry remains.
                        JSONObject jsonObject4 = new JSONObject();
                        jsonObject4.put("status", "uploaded");
                        dbHelper.update(
                                Integer.parseInt(transactionObject.getString("id")),
                                jsonObject4
                        );
                    } else {
                        final String errorString = getErrorString(httpsURLConnection);
                        //Post error log
                        CommonUtils.logAPIPost(errorString, responseCode);

                        insertErrorLog(context, transactionObject, uri, json, responseCode, errorString);
                        // the row stays pending, so the next upload sends it again
                    }
                }

            }

        } catch (Exception e) {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Adds one row to the error log table for syncErrorDbhelper to upload later, with uploadStatus
     * 'false' so it matches that method's filter. Staff, user and office ids come from the first
     * login row. A failure while building or inserting, including an empty login table, is
     * printed, no row is written, and the caller carries on either way. Mobile_Timestamp has
     * one-second resolution and is the key syncErrorDbhelper deduplicates on, so two errors stored
     * in the same second count as one during an upload run.
     */
    private void insertErrorLog(Context context, JSONObject transactionObject, String urlPost, String bodyviaPost, int errorCode, String errorString) {

        LoginDbHelper loginDbHelper = new LoginDbHelper(context);
        CommonDbHelper loginCommonHelper = loginDbHelper.getCommonDbHelper();
        // getAll with an empty filter returns the whole login table; only its first row is used.
        JSONObject jsonObject = loginCommonHelper.getAll("").optJSONObject(0);

        ErrorLogDbhelper errorLogDbhelper = new ErrorLogDbhelper(context);
        CommonDbHelper errorLogCommonHelper = errorLogDbhelper.getCommonDbHelper();
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("StaffId",jsonObject.optString("staffId"));
            jsonObject1.put("UserId",jsonObject.optString("userId"));
            jsonObject1.put("OfficeId",jsonObject.optString("officeId"));
            jsonObject1.put("API_URL",urlPost);
            jsonObject1.put("ClientId",transactionObject.optString("ClientId"));
            jsonObject1.put("ErrorResponse",errorString);
            jsonObject1.put("ResponseCode",errorCode);
            jsonObject1.put("PostBody","");
            jsonObject1.put("Mobile_Timestamp",CommonFunction.getCurrentTimestamp("HH:mm:ss || dd MMMM yyyy"));
            jsonObject1.put("APP_Name","AMCM APP");
            jsonObject1.put("uploadStatus","false");
            // Each call inserts a new row, so the same failure on every run adds another entry.
            errorLogCommonHelper.insert(jsonObject1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole error stream of a failed HTTPS request into one string, dropping line
     * breaks, and puts a backslash before every double quote. The escaped text can then sit inside
     * the hand-built quoted ErrorResponse field in syncErrorDbhelper. For example, a body
     * {"a":"b"} is returned as {\"a\":\"b\"}.
     */
    @NonNull
    private String getErrorString(HttpsURLConnection httpsURLConnection) throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(httpsURLConnection.getErrorStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return response.toString().replace("\"", "\\\"");
    }

    /**
     * Same reading and escaping as getErrorString, but it takes a plain HttpURLConnection. It is
     * used for connections typed that way: the portal posts and the GPS upload.
     */
    @NonNull
    private String getErrorStringHttp(HttpURLConnection httpsURLConnection) throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(httpsURLConnection.getErrorStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return response.toString().replace("\"", "\\\"");
    }
    /**
     * Sends an undo-approval command for each loan in the reject table whose UndoApprovalStatus is
     * 'false'; the body holds only an empty note. On 200 the flag becomes 'true'. On any error the
     * reply is stored with insertErrorLog and the row stays 'false', so it is retried on the next
     * run. The reject method below reads the same table with its own RejectStatus flag, and in the
     * task this method runs first. Always returns 0.
     */
    int syncHightTicketundoApproval(Context context, int responseCode1) {

        try {


            RejectHighticketdbhelper rejectHighticketdbhelper = new RejectHighticketdbhelper(context);
            CommonDbHelper commonDbHelper = rejectHighticketdbhelper.getCommonDbHelper();



            JSONArray jsonArray2 = commonDbHelper.getAll("where " + "UndoApprovalStatus" +
                    "='false'");
            if (jsonArray2.length() > 0) {

                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject transactionObject = jsonArray2.getJSONObject(i);
                    // LoanId goes into the path and the command is a query parameter, so the POST
                    // targets the loan itself rather than a datatable.
                    String uri = "https://api.lender.example/fineract-provider/api/v1/loans/"
                            + transactionObject.getString("LoanId")+
                            "?command=undoapproval&pretty=true";
                    //Encode spaces in the URL
                    uri = uri.replace(" ","%20");
                    HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(
                            new UrlBuilder(uri),
                            context
                    );
                    DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                    String json="{\n" +
                            "\"note\":\"\"}";
                    //Post body log
                    CommonUtils.logAPIPre(uri, json);
                    wr.write(json.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    int responseCode = httpsURLConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //Reader used to read response from the server.
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(httpsURLConnection.getInputStream()));
                        String inputLine;
                        //StringBuffer to store the response text.
                        StringBuffer response = new StringBuffer();
                        //Loop through the lines of the response from the buffered reader and append
                        //each line to the StringBuffer called response.
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        //Close the reader
                        in.close();
                        String response_string = response.toString();
                        //Post response log
                        CommonUtils.logAPIPost(response_string);
                        responseObject = new JSONObject(response_string);
                        JSONObject jsonObject = new JSONObject();
                        // In this table 'true' means sent. That is the opposite of the overdue
                        // tables, where 'true' means waiting to be sent.
                        jsonObject.put("UndoApprovalStatus", "true");
                        commonDbHelper.update(Integer.parseInt(
                                transactionObject.getString("id")),
                                jsonObject);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {

                                Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });

                    }
                    else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        final String errorString = getErrorString(httpsURLConnection);
                        //Post error log
                        CommonUtils.logAPIPost(errorString, responseCode);

                        insertErrorLog(context, transactionObject, uri, json, responseCode, errorString);
                    } else {
                        final String errorString = getErrorString(httpsURLConnection);
                        //Post error log
                        CommonUtils.logAPIPost(errorString, responseCode);

                        insertErrorLog(context, transactionObject, uri, json, responseCode, errorString);
                    }

                }
            }
        } catch (Exception e) {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Sends a reject command for each loan whose RejectStatus is 'false', dated with the stored
     * RejectedOnDate read as dd MMMM yyyy. On 200 RejectStatus becomes 'true'. Errors are stored
     * with insertErrorLog and the row stays pending. One try covers the loop, so an exception on
     * one row stops the rest until the next run. Always returns 0.
     */
    int syncHightTicketRejectLoanApproval(Context context, int responseCode1) {

        try {


            RejectHighticketdbhelper rejectHighticketdbhelper = new RejectHighticketdbhelper(context);
            CommonDbHelper commonDbHelper = rejectHighticketdbhelper.getCommonDbHelper();



            JSONArray jsonArray2 = commonDbHelper.getAll("where " + "RejectStatus" +
                    "='false'");
            LoginDbHelper loginDbHelper = new LoginDbHelper(context);
            CommonDbHelper loginCommonDbHelper = loginDbHelper.getCommonDbHelper();

            // The login row supplies staffDisplayName for the note. optString gives an empty name
            // when the key is missing, so the note then reads "By  Via AM/CM app".
            JSONObject loginObject = null;
            try {
                loginObject = loginCommonDbHelper.getFirstRecord().getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonArray2.length() > 0) {

                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject transactionObject = jsonArray2.getJSONObject(i);
                    String uri = "https://api.lender.example/fineract-provider/api/v1/loans/"
                            + transactionObject.getString("LoanId")+
                            "?command=reject&pretty=true";
                    //Encode spaces in the URL
                    uri = uri.replace(" ","%20");
                    HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(
                            new UrlBuilder(uri),
                            context
                    );
                    DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                    // RejectedOnDate is inserted between literal quotes exactly as stored, while
                    // the note goes through JSONObject.quote. The stored date has to follow the
                    // dateFormat pattern sent alongside it.
                    String json="{\n" +
                            "\"locale\": \"en\",\n" +
                            "\"rejectedOnDate\":\""+transactionObject.getString("RejectedOnDate")+"\",\n" +
                            "\"dateFormat\": \"dd MMMM yyyy\",\n" +
                            "\"note\":"+JSONObject.quote("By "+loginObject.optString("staffDisplayName")+" Via AM/CM app")+"}";
                    //Post body log
                    CommonUtils.logAPIPre(uri, json);
                    wr.write(json.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    int responseCode = httpsURLConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //Reader used to read response from the server.
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(httpsURLConnection.getInputStream()));
                        String inputLine;
                        //StringBuffer to store the response text.
                        StringBuffer response = new StringBuffer();
                        //Loop through the lines of the response from the buffered reader and append
                        //each line to the StringBuffer called response.
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        //Close the reader
                        in.close();
                        String response_string = response.toString();
                        //Post response log
                        CommonUtils.logAPIPost(response_string);
                        responseObject = new JSONObject(response_string);
                        JSONObject jsonObject = new JSONObject();
                        // As with the undo flag, 'true' here records that the command was
                        // accepted.
                        jsonObject.put("RejectStatus", "true");
                        commonDbHelper.update(Integer.parseInt(
                                transactionObject.getString("id")),
                                jsonObject);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {

                                Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });

                    }
                    else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        final String errorString = getErrorString(httpsURLConnection);
                        //Post error log
                        CommonUtils.logAPIPost(errorString, responseCode);

                        insertErrorLog(context, transactionObject, uri, json, responseCode, errorString);
                    } else {
                        final String errorString = getErrorString(httpsURLConnection);
                        //Post error log
                        CommonUtils.logAPIPost(errorString, responseCode);

                        insertErrorLog(context, transactionObject, uri, json, responseCode, errorString);
                    }

                }
            }
        } catch (Exception e) {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uploads crop-matrix rows whose UploadStatus is 'false' to the crop matrix datatable for the
     * row's ClientId. Every field is read with getString, so a missing key throws and, because one
     * try covers the loop, stops later rows. Date is today's date from
     * CommonFunction.currentDateWithSlashes, not a stored value. On 200 UploadStatus becomes
     * 'true'; errors are stored and the row stays pending. Always returns 0.
     */
    int syncHightTicketcropForm(Context context, int responseCode1) {
        try {
            HighTicketCropDbHelper highTicketCropDbHelper = new HighTicketCropDbHelper(context);
            CommonDbHelper dbHelper = highTicketCropDbHelper.getCommonDbHelper();

            JSONArray jsonArray2 = dbHelper.getAll("where " + "UploadStatus" +
                    "='false'");
            if(jsonArray2.length()>0){
                for(int i=0;i<jsonArray2.length();i++)
                {
                    JSONObject transactionObject = jsonArray2.getJSONObject(i);

                    String uri = "https://api.lender.example/fineract-provider/api/v1/datatables/TCFSL Crop Matrix/"
                            + transactionObject.getString("ClientId") +
                            "?pretty=true";

                    //Encode spaces in the URL
                    uri = uri.replace(" ","%20");
                    HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(
                            new UrlBuilder(uri),
                            context
                    );

                    DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                    // Column names must match the datatable exactly, including the double space
                    // inside the land column's name.
                    String json="{\n" +
                            "\"locale\": \"en\",\n" +
                            "\"dateFormat\": \"dd MMMM yyyy\",\n" +
                            "\"Land in Bigha  as per 8A\":"+JSONObject.quote(transactionObject.getString("LandInBigha"))+",\n" +
                            "\"Crop\":"+JSONObject.quote(transactionObject.getString("Crop"))+",\n" +
                            "\"Cultivated Land\":"+JSONObject.quote(transactionObject.getString("CultivatedLand"))+",\n" +
                            "\"Yield per Bigha\":"+JSONObject.quote(transactionObject.getString("YieldorBigha"))+",\n" +
                            "\"Price per Kg\":"+JSONObject.quote(transactionObject.getString("PricePerKg"))+",\n" +
                            "\"Month cycle\":"+JSONObject.quote(transactionObject.getString("MonthCycle"))+",\n" +
                            "\"Remarks\":"+JSONObject.quote(transactionObject.getString("Remarks"))+",\n" +
                            "\"Date\":"+JSONObject.quote(CommonFunction.currentDateWithSlashes())+"}";

                    //Post body log
                    CommonUtils.logAPIPre(uri, json);
                    wr.write(json.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    int responseCode = httpsURLConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //Reader used to read response from the server.
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(httpsURLConnection.getInputStream()));
                        String inputLine;
                        //StringBuffer to store the response text.
                        StringBuffer response = new StringBuffer();
                        //Loop through the lines of the response from the buffered reader and append
                        //each line to the StringBuffer called response.
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        //Close the reader
                        in.close();
                        String response_string = response.toString();
                        //Post response log
                        CommonUtils.logAPIPost(response_string);
                        responseObject = new JSONObject(response_string);
                        JSONObject jsonObject2 = new JSONObject();
                        // 'true' means sent in this table; SyncApprovesSyncAsyncTask reads the
                        // same 'false' filter to find pending crop rows.
                        jsonObject2.put("UploadStatus", "true");
                        dbHelper.update(
                                Integer.parseInt(transactionObject.getString("id")),
                                jsonObject2
                        );
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {

                                Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });

                    }
                    else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        final String errorString = getErrorString(httpsURLConnection);
                        //Post error log
                        CommonUtils.logAPIPost(errorString, responseCode);

                        insertErrorLog(context, transactionObject, uri, json, responseCode, errorString);
                    } else {
                        final String errorString = getErrorString(httpsURLConnection);
                        //Post error log
                        CommonUtils.logAPIPost(errorString, responseCode);

                        insertErrorLog(context, transactionObject, uri, json, responseCode, errorString);
                    }
                }

            }

        } catch (Exception e) {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uploads stored GPS points whose uploadStatus is 'false' to the location endpoint over plain
     * HTTP, deleting each row the server accepts. Rows that share a timeStamp are sent once: the
     * first is posted and any later ones in the same run are deleted unsent. A 200 reply deletes
     * the row only when its JSON status is "true"; a 400 reply is logged and the row deleted; any
     * other code is logged and the row kept. One try covers the loop, so an exception stops later
     * rows. Always returns 0.
     */
    int syncGPSTimerDbhelper(Context context, int responseCode){

        try {

            GPStimerDbHelper gpStimerDbHelper = new GPStimerDbHelper(context);

             CommonDbHelper commonDbHelper = gpStimerDbHelper.getCommonDbHelper();

            JSONArray jsonArray2 = commonDbHelper.getAll("where " + "uploadStatus" +
                    "='false'");

            // Timestamps already sent in this run; duplicates are deleted
            HashMap<String, String> seenKeys = new HashMap<>();

            if (jsonArray2.length() > 0) {
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject transactionObject2 = jsonArray2.optJSONObject(i);

                    // A timeStamp already seen in this call means the point was already posted, so
                    // the duplicate row is deleted without a request. Only the map's keys matter;
                    // its values are never read, and it starts empty on every call.
                    if (seenKeys.containsKey(transactionObject2.getString("timeStamp"))) {

                        commonDbHelper.deleteOne(Integer.parseInt(transactionObject2.getString("id")));
                    } else {
                        seenKeys.put(transactionObject2.getString("timeStamp"), "1");

                        // The connection is opened directly on a fixed address and port over plain
                        // http, not through CommonFunction's prepare helpers.
                        String reportUrl = "http://203.0.113.10:3015/locations";
                        reportUrl = reportUrl.replace(" ", "%20");
                        // The connection is configured by addGPSTimerPost on a CommonFunction
                        // instance before the body is written.
                        HttpURLConnection httpsURLConnection = (HttpURLConnection) new URL(reportUrl).openConnection();
                        CommonFunction commonFunction = new CommonFunction();
                        commonFunction.addGPSTimerPost(httpsURLConnection);


                        DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                        // The body is not JSON. It is name=value pairs joined by &&, with values
                        // written as stored and not URL-encoded. timestamp_string is the send time
                        // in milliseconds, while timestamp is the stored timeStamp that also
                        // serves as the duplicate key.
                        String parameters =
                                "staff_id=" + transactionObject2.getString("staffId") + "&&" +
                                "user_name=" + transactionObject2.getString("username") + "&&" +
                                "office_id=" + transactionObject2.getString("officeId") + "&&" +
                                "staff_display_name=" + transactionObject2.getString("staffDisplayName") + "&&" +
                                "gps_lat=" + transactionObject2.getString("gpsLat") + "&&" +
                                "gps_long=" + transactionObject2.getString("gpsLong") + "&&" +
                                "date_stamp=" + transactionObject2.getString("dateStamp") + "&&" +
                                "device_id=" + transactionObject2.getString("deviceId") + "&&" +
                                "timestamp_string=" + Long.toString(System.currentTimeMillis()) + "&&" +
                                "timestamp=" + transactionObject2.getString("timeStamp");

                        CommonUtils.logAPIPre(reportUrl, parameters);
                        wr.write(parameters.getBytes("UTF-8"));
                        wr.flush();
                        wr.close();
                        int responcode = httpsURLConnection.getResponseCode();
                        if (responcode == HttpURLConnection.HTTP_OK) {
                            //Reader used to read response from the server.
                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(httpsURLConnection.getInputStream()));
                            String inputLine;
                            //StringBuffer to store the response text.
                            StringBuffer response = new StringBuffer();
                            //Loop through the lines of the response from the buffered reader and append
                            //each line to the StringBuffer called response.
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine);
                            }
                            //Close the reader
                            in.close();
                            String response_string = response.toString();
                            //Post response log
                            CommonUtils.logAPIPost(response_string);
                            JSONObject jsonObject2 = new JSONObject(response_string);
                            // A 200 reply whose status is anything other than "true" leaves the
                            // row pending. A reply with no status key throws and ends the loop.
                            if (jsonObject2.getString("status").equals("true")) {
                                int pk = Integer.parseInt(transactionObject2.getString("id"));
                                // GPS rows are deleted rather than flagged, so the table only
                                // holds points still waiting to be sent.
                                commonDbHelper.deleteOne(pk);
                            }
                        } else if (responcode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            final String errorString = getErrorStringHttp(httpsURLConnection);
                            //Post error log
                            CommonUtils.logAPIPost(errorString, responcode);

                            insertErrorLog(context, transactionObject2, reportUrl, parameters, responcode, errorString);
                            // After a 400 the point is logged to the error table and then deleted,
                            // so it is never retried.
                            commonDbHelper.deleteOne(Integer.parseInt(transactionObject2.getString("id")));
                        } else {

                            final String errorString = getErrorStringHttp(httpsURLConnection);
                            //Post error log
                            CommonUtils.logAPIPost(errorString, responcode);

                            insertErrorLog(context, transactionObject2, reportUrl, parameters, responcode, errorString);
                            // the row stays pending, so the next upload sends it again
                        }
                    }
                }
            }
        } catch (Exception e) {
        Log.d("exce", "exce");
        e.printStackTrace();
    }
        return 0;
    }
    /**
     * Uploads follow-up rows whose status is 'false' to the Follow Up datatable, deleting each row
     * once the server answers 200 or 400. Only the first row per ClientId in a run is sent; later
     * rows for the same client are deleted without a request, so the first one getAll returns
     * wins. Other codes are logged and the row kept. One try covers the loop. Always returns 0.
     */
    int syncFollowUpDbhelper(Context context, int responseCode1){
        try {
            FollowUpDbHelper followUpDbHelper = new FollowUpDbHelper(context);
            CommonDbHelper dbHelper = followUpDbHelper.getCommonDbHelper();
            JSONArray jsonArray2 = dbHelper.getAll("where " + "status" +
                    "='false'");
            // Clients already sent in this run; duplicates are deleted
            HashMap<String, String> seenKeys = new HashMap<>();
            if(jsonArray2.length()>0){
                for(int i=0;i<jsonArray2.length();i++)
                {   JSONObject transactionObject = jsonArray2.getJSONObject(i);
                    // Duplicate check by ClientId: with rows for clients A, B, A in that order,
                    // the third row is deleted and only two requests are made.
                    if (seenKeys.containsKey(transactionObject.getString("ClientId"))) {
                        dbHelper.deleteOne(Integer.parseInt(transactionObject.getString("id")));
                    } else {
                        seenKeys.put(transactionObject.getString("ClientId"), "1");


                    String uri = "https://api.lender.example/fineract-provider/api/v1/datatables/Follow Up/"
                            + transactionObject.getString("ClientId") +
                            "?pretty=true";

                    //Encode spaces in the URL
                    uri = uri.replace(" ","%20");
                    HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(
                            new UrlBuilder(uri),
                            context
                    );

                    DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                    String json="{\n" +
                            "\"locale\": \"en\",\n" +
                            "\"dateFormat\": \"dd MMMM yyyy\",\n" +
                            "\"Remarks\":"+JSONObject.quote(transactionObject.getString("Remarks"))+",\n" +
                            "\"UserId\":"+JSONObject.quote(transactionObject.getString("UserId"))+",\n" +
                            "\"GPS Lat\":"+JSONObject.quote(transactionObject.getString("GPSLat"))+",\n" +
                            "\"GPS Long\":"+JSONObject.quote(transactionObject.getString("GPSLong"))+",\n" +
                            "\"Date\":"+JSONObject.quote(transactionObject.getString("DatewhenSubmit"))+"}";

                    //Post body log
                    CommonUtils.logAPIPre(uri, json);
                    wr.write(json.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    int responseCode = httpsURLConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //Reader used to read response from the server.
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(httpsURLConnection.getInputStream()));
                        String inputLine;
                        //StringBuffer to store the response text.
                        StringBuffer response = new StringBuffer();
                        //Loop through the lines of the response from the buffered reader and append
                        //each line to the StringBuffer called response.
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        //Close the reader
                        in.close();
                        String response_string = response.toString();
                        //Post response log
                        CommonUtils.logAPIPost(response_string);
                        responseObject = new JSONObject(response_string);
                        // Deleting on success means the table holds only follow-ups still waiting;
                        // the parsed reply is stored in responseObject first, so a body that is
                        // not a JSON object leaves the row in place.
                        dbHelper.deleteOne(Integer.parseInt(transactionObject.getString("id")));
                        // Only a success at the final index shows a toast. With three rows where
                        // the last one returns 400 or is a duplicate, no toast appears even if the
                        // first two succeeded.
                        if(i==jsonArray2.length()-1) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {

                                    Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }

                    }
                    else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        final String errorString = getErrorString(httpsURLConnection);
                        //Post error log
                        CommonUtils.logAPIPost(errorString, responseCode);

                        insertErrorLog(context, transactionObject, uri, json, responseCode, errorString);
                        // A 400 is treated as final: the error is stored and the row deleted.
                        dbHelper.deleteOne(Integer.parseInt(transactionObject.getString("id")));




                    } else {
                        final String errorString = getErrorString(httpsURLConnection);
                        //Post error log
                        CommonUtils.logAPIPost(errorString, responseCode);

                        insertErrorLog(context, transactionObject, uri, json, responseCode, errorString);
                        // the row stays pending, so the next upload sends it again
                    }
                }
                }

            }
        }catch (Exception e)
        {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Uploads error log rows whose uploadStatus is 'false' to the error-log endpoint over plain
     * HTTP, one hand-built JSON body per row. It runs last in the upload task, so errors stored by
     * the earlier methods in the same pass are included. Rows sharing a Mobile_Timestamp are sent
     * once and the later ones deleted. A 200 whose body parses as JSON deletes the row, a 400
     * deletes it too, and other codes leave it for the next run. Failures here are never written
     * back to the error table.
     */
    int syncErrorDbhelper(Context context, int responseCode){

        try {

            ErrorLogDbhelper errorLogDbhelper = new ErrorLogDbhelper(context);
            CommonDbHelper commonDbHelper = errorLogDbhelper.getCommonDbHelper();



            JSONArray jsonArray2 = commonDbHelper.getAll("where " + "uploadStatus" +
                    "='false'");

            // Timestamps already sent in this run; duplicates are deleted
            HashMap<String, String> seenKeys = new HashMap<>();

            if (jsonArray2.length() > 0) {
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject transactionObject2 = jsonArray2.optJSONObject(i);

                    // Deduplication works as in the GPS upload but is keyed on Mobile_Timestamp.
                    // Two errors stored in the same second by insertErrorLog therefore send only
                    // the first, and the second row is deleted.
                    if (seenKeys.containsKey(transactionObject2.getString("Mobile_Timestamp"))) {

                        commonDbHelper.deleteOne(Integer.parseInt(transactionObject2.getString("id")));
                    } else {
                        seenKeys.put(transactionObject2.getString("Mobile_Timestamp"), "1");

                        String reportUrl = "http://203.0.113.20/projects/light_module/light_utils_web/web/index.php?r=error-log/error-log-submit-data";
                        reportUrl = reportUrl.replace(" ", "%20");
                        // The connection is opened directly and configured by the static
                        // CommonFunction.addErrorPost.
                        HttpURLConnection httpsURLConnection = (HttpURLConnection) new URL(reportUrl).openConnection();
                        CommonFunction.addErrorPost(httpsURLConnection);


                        DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                        // Every value is placed between literal quotes as stored. ErrorResponse
                        // was already escaped by getErrorString when it was logged, so quotes in
                        // the server's earlier reply do not end the string early.
                        String parameters = "{\n" +
                                "\"StaffId\":\"" + transactionObject2.optString("StaffId") + "\",\n" +
                                "\"UserId\":\"" + transactionObject2.optString("UserId") + "\",\n" +
                                "\"OfficeId\":\"" + transactionObject2.optString("OfficeId") + "\",\n" +
                                "\"API_URL\":\"" + transactionObject2.optString("API_URL") + "\",\n" +
                                "\"ClientId\":\"" + transactionObject2.optString("ClientId") + "\",\n" +
                                "\"ErrorResponse\":\"" + transactionObject2.optString("ErrorResponse") + "\",\n" +
                                "\"ResponseCode\":\"" + transactionObject2.optString("ResponseCode") + "\",\n" +
                                "\"PostBody\":\"" + transactionObject2.optString("PostBody") + "\",\n" +
                                "\"APP_Name\":\"" + transactionObject2.optString("APP_Name") + "\",\n" +
                                "\"Mobile_Timestamp\": \"" + transactionObject2.optString("Mobile_Timestamp") + "\"}";


                        CommonUtils.logAPIPre(reportUrl, parameters);
                        wr.write(parameters.getBytes("UTF-8"));
                        wr.flush();
                        wr.close();
                        int responcode = httpsURLConnection.getResponseCode();
                        if (responcode == HttpURLConnection.HTTP_OK) {

                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(httpsURLConnection.getInputStream()));
                            String inputLine;
                            //StringBuffer to store the response text.
                            StringBuffer response = new StringBuffer();
                            //Loop through the lines of the response from the buffered reader and append
                            //each line to the StringBuffer called response.
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine);
                            }
                            //Close the reader
                            in.close();
                            String response_string = response.toString();
                            //Post response log
                            CommonUtils.logAPIPost(response_string);
                            // The reply is parsed only as a check: a body that is not a JSON
                            // object throws, which skips the delete and ends the loop.
                            JSONObject jsonObject2 = new JSONObject(response_string);

                                commonDbHelper.deleteOne(Integer.parseInt(transactionObject2.getString("id")));


                        } else if (responcode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            // A 400 drops the entry, so a rejected error report is not sent again.
                            commonDbHelper.deleteOne(Integer.parseInt(transactionObject2.getString("id")));
                        } else {
                            // the row stays pending, so the next upload sends it again
                        }



                        // For every code other than 200, the connection's error details are logged
                        // after the row has been handled. Failures of that logging are swallowed.
                        if (responcode != HttpURLConnection.HTTP_OK) {
                            try {
                                //Post error log
                                CommonUtils.logAPIPost(httpsURLConnection);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Formats the current time as hours, minutes and seconds, then a literal " || ", then
     * day-month-year with dashes. The portal posts send this string as their timestamp field.
     */
    private String getCurrenttime(Context context) {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss || dd-MM-yyyy");
        return df.format(c.getTime());
    }




    /**
     * Runs every upload method in a fixed order behind a non-cancelable dialog, then reports and
     * leaves the screen. The results are not inspected: each method returns 0 and handles its own
     * failures, so the pass always ends with "Operation successful".
     */
    class SyncApprovesSyncAsyncTask extends AsyncTask<Void, Void, Void>
    {

        int responseCode = 0;
        private ProgressDialog barProgressDialog;
        private String htdFormCenterName = "";
        String status = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built from the shared context field, so that field must already hold
            // an Activity when execute is called.
            barProgressDialog = new ProgressDialog(context);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Sending Data...");
            barProgressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // The crop table is read here only to take CenterName from its first pending row; the
            // crop upload itself runs later in the sequence.
            HighTicketCropDbHelper highTicketCropDbHelper = new HighTicketCropDbHelper(context);
            CommonDbHelper dbHelper = highTicketCropDbHelper.getCommonDbHelper();
            JSONArray jsonArray2 = dbHelper.getAll("where " + "UploadStatus" +
                    "='false'");
            if(jsonArray2.length()>0) {
                htdFormCenterName = jsonArray2.optJSONObject(0).optString("CenterName");
            }




                {

                    // The overdue, door-to-door, datatable, loan command, GPS and follow-up
                    // uploads all add to the error table through insertErrorLog, and
                    // syncErrorDbhelper runs last so those entries go out in the same pass. Undo
                    // approval is sent before reject for rows of the same reject table. Each
                    // call's returned 0 simply overwrites responseCode.
                    responseCode = syncOverduereportsubmission(context, responseCode);
                }
                {
                    responseCode = syncDoortoDoorSubmission(context, responseCode);
                }
                {

                    responseCode = syncCenterGradingSubmission(context, responseCode);

                }
                {

                    responseCode = syncHighticketDDsubmission(context, responseCode);

                }


                {

                    responseCode = syncHightTicketundoApproval(context, responseCode);

                }
                {

                    responseCode = syncHightTicketRejectLoanApproval(context, responseCode);
                }
                {

                    responseCode = syncHightTicketcropForm(context, responseCode);
                }
                {

                    responseCode = syncFollowUpDbhelper(context, responseCode);
                }
                {

                    responseCode = syncGPSTimerDbhelper(context, responseCode);
                }
                {

                    responseCode = syncErrorDbhelper(context, responseCode);
                }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the UI thread after every upload method has returned, so the dialog
            // stays up for the whole pass.
            barProgressDialog.dismiss();
            CommonFunction commonFunction = new CommonFunction();
            commonFunction.showAlertDialog("Operation successful", "", context);
            SharedPreferences sharedPref = context.getSharedPreferences(
                    "main", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // With reload set, upload_click is lowered by one only when it is above zero; the
            // default of -1 for a missing key means nothing is written. For example, a stored 3
            // becomes 2 and a stored 0 stays 0. ModuleScreenActivity is then started before the
            // current Activity finishes.
            if (reload) {
                int upload_click = sharedPref.getInt("upload_click", -1);
                if (upload_click > 0) {
                    editor.putInt("upload_click", upload_click - 1).commit();
                }
                Intent intent = new Intent(context, ModuleScreenActivity.class);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
            else {
                ((Activity)context).finish();
            }
        }

    }

    /**
     * Runs sync behind a horizontal progress dialog, then opens BranchActivity on success or
     * LoginActivity with the error text in the status extra.
     */
    class SyncAllSyncAsyncTask extends AsyncTask<Void, Void, Void>
    {
        String status = "";
        public ProgressDialog barProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            barProgressDialog = new ProgressDialog(context);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            barProgressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // status carries sync's result from the background thread to onPostExecute, which
            // AsyncTask runs after doInBackground returns.
            status = sync(context, barProgressDialog);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            barProgressDialog.cancel();
            // sync returns either the literal "" or the literal "Network Error". String literals
            // are interned, so this reference comparison is true exactly in the success case.
            if (status == "") {
                Intent intent = new Intent(context, BranchActivity.class);
                context.startActivity(intent);
                ((Activity)context).finish();
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("status", status);
                context.startActivity(intent);
                ((Activity)context).finish();
            }

        }
    }

}
