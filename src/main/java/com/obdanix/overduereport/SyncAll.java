/*
 * Uploads locally stored field data to several remote endpoints and downloads the centre-grading
 * form, with progress dialogs and a screen change at the end. syncInBackground runs sync() in
 * SyncAllSyncAsyncTask, which saves the form to the "main" preferences and then opens
 * BranchActivity or LoginActivity. syncApprovesInBackground runs SyncApprovesSyncAsyncTask, which
 * calls ten upload methods for different tables in a fixed order. Each method reads pending rows
 * through a CommonDbHelper, sends one HTTP request per row, and then marks, deletes or keeps the
 * row. Failures go to the error-log table, which the last step uploads, and set the shared
 * uploadFailed flag that picks the closing toast.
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

/**
 * The inner task classes are non-static, so they read this instance's context field and write its
 * uploadFailed and responseObject fields while running.
 */
public class SyncAll {
    /**
     * Set by syncInBackground or syncApprovesInBackground before their task starts. Both tasks
     * build dialogs from it and cast it to Activity to show toasts and finish the screen, so it
     * must be an Activity.
     */
    Context context;
    /**
     * When true, the approvals task decrements the stored upload_click counter and opens
     * ModuleScreenActivity after uploading. When false, it only finishes the current screen.
     */
    public boolean reload = false;
    public boolean htdForm2 = false;
    /**
     * Holds the raw body of the last successful grading-form download made by sync().
     */
    private String response_string = "";
    /**
     * Last parsed JSON reply. sync() stores it in preferences right after parsing, and several
     * upload methods overwrite it with their server reply on success; only sync() reads it.
     */
    private JSONObject responseObject = new JSONObject();
    public boolean submit_image_only = false;
    /**
     * Starts false and is only ever set to true in this class, by a failed request or a caught
     * exception during an upload step. The approvals task's onPostExecute reads it to choose
     * between the failure and success toasts.
     */
    private boolean uploadFailed = false;

    /**
     * Stores the context first, because onPreExecute runs during execute() and builds the progress
     * dialog from it.
     */
    public void syncInBackground(Context context) {
        this.context = context;
        new SyncAllSyncAsyncTask().execute();
    }

    /**
     * Downloads the Centre Grading datatable definition and saves it to the "main" preferences
     * under grading_form_object. Returns an empty string on success. Returns "Network Error" when
     * no login record is read, the response code is not 200, or any exception occurs, including a
     * JSON parse failure. It blocks on network I/O, so it is called from doInBackground.
     */
    public String sync(Context context, ProgressDialog barProgressDialog) {

        String status = "";
        // Advances the horizontal bar created in onPreExecute; nothing later in this method moves
        // it further.
        barProgressDialog.setProgress(10);
        // Both formatted dates below are only written to the debug log; neither is sent or stored.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd+MMMM+yyyy");
        String formattedDate = df.format(c);
        Log.d("CurrentDatewithPlus",formattedDate);
        Date c3 = Calendar.getInstance().getTime();
        SimpleDateFormat df4 = new SimpleDateFormat("dd MMMM yyyy");
        String formattedDate4 = df4.format(c3);
        Log.d("CurrentDatewithSpace",formattedDate4);

        // A login record is required before any request. If reading the first record throws
        // JSONException, loginUserData stays null and the method returns "Network Error" without
        // contacting the server.
        CommonDbHelper commonDbHelper = new LoginDbHelper(context).getCommonDbHelper();
        JSONObject loginUserData = null;
        try {
            loginUserData = commonDbHelper.getFirstRecord().getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (loginUserData != null) {
            try {
                String url = "https://lending.platform.example/fineract-provider/api/v1/datatables/Centre Grading/" +
                        "?amp;pretty=true";
                // Encodes spaces in the URL, so the path segment "Centre Grading" becomes
                // "Centre%20Grading". Other characters are left as written.
                url = url.replace(" ", "%20");
                // getResponseCode on the next line is what sends the request and waits for the
                // reply.
                HttpsURLConnection urlConnection = CommonFunction.prepareGetRequest(new UrlBuilder(url), context);

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Lines are joined without separators, so line breaks in the body are dropped
                    // before parsing.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuffer stringBuffer = new StringBuffer();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    bufferedReader.close();
                    response_string = stringBuffer.toString();

                    // The reply must be a JSON object. An array or plain text throws
                    // JSONException, which the catch below turns into "Network Error".
                    responseObject = new JSONObject(response_string);

                    // commit() writes synchronously, so the form is saved before the status is
                    // returned and the next screen opens.
                    SharedPreferences.Editor editor = context.getApplicationContext()
                            .getSharedPreferences("main", Context.MODE_PRIVATE)
                            .edit();
                    editor.putString("grading_form_object",responseObject.toString());
                    editor.commit();

                    // The success path returns the still-empty status, which onPostExecute takes
                    // as the signal to continue to BranchActivity.
                    return status;
                } else {
                    status = "Network Error";
                }

            } catch (Exception e) {
                Log.d("dd", e.toString());
                status = "Network Error";
            }
        } else {
            status = "Network Error";
        }


        return status;

    }

    /**
     * Runs sync() off the main thread behind a horizontal progress dialog, then replaces the
     * current screen according to the returned status.
     */
    class SyncAllSyncAsyncTask extends AsyncTask<Void, Void, Void> {
        String status = "";
        public ProgressDialog barProgressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            barProgressDialog = new ProgressDialog(context);
            // Back presses cannot dismiss the dialog, so it stays until onPostExecute cancels it.
            barProgressDialog.setCancelable(false);
            barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Passes the dialog to sync() so the background step can update the bar. The result
            // goes into status for onPostExecute.
            status = sync(context, barProgressDialog);
            return null;

        }

        @Override
        protected
        void onPostExecute(Void result) {
            super.onPostExecute(result);
            barProgressDialog.cancel();
            // An empty status means the form was saved, so BranchActivity opens. Otherwise
            // LoginActivity opens with the error text in the "status" extra. Both branches finish
            // the current Activity.
            if (status == "") {

                Intent i = new Intent(context, BranchActivity.class);
                context.startActivity(i);
                ((Activity) context).finish();
            } else {
                Intent i = new Intent(context, LoginActivity.class);
                i.putExtra("status", status);
                context.startActivity(i);
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Starts the upload run. The context must be an Activity, because the task shows toasts
     * through runOnUiThread and finishes the screen at the end.
     */
    public void syncApprovesInBackground(Context context) {
        this.context = context;
        new SyncApprovesSyncAsyncTask().execute();

    }

    /**
     * Uploads every pending table in turn behind a titled dialog, then shows one summary toast and
     * leaves the screen.
     */
    class SyncApprovesSyncAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog barProgressDialog;
        /**
         * Receives each upload method's return value, which is always 0. The methods ignore the
         * value passed in to them.
         */
        int responseCode = 0;
        /**
         * Filled in doInBackground from the first pending crop-form row; it stays empty when no
         * row is pending.
         */
        private String htdFormCenterName = "";

        String status = "";

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            barProgressDialog = new ProgressDialog(context);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Sending Data...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HighTicketCropDbHelper highTicketCropDbHelper = new HighTicketCropDbHelper(context);
            CommonDbHelper commonDbHelper = highTicketCropDbHelper.getCommonDbHelper();
            String where = "where " + "UploadStatus" + "='" + "false" + "'";
            JSONArray jsonArray = commonDbHelper.getAll(where);
            // This uses the same UploadStatus 'false' filter as syncHightTicketcropForm and runs
            // before it. The name therefore comes from row 0 of the rows still pending when this
            // run starts.
            if (jsonArray.length() > 0) {
                htdFormCenterName = jsonArray.optJSONObject(0).optString("CenterName");
            }

            // Each step catches its own exceptions and returns 0, so a failure in one table does
            // not stop the later ones. The order decides which requests go out first.
            responseCode = syncOverduereportsubmission(
                    context, responseCode);
            responseCode = syncDoortoDoorSubmission(
                    context, responseCode);
            responseCode = syncCenterGradingSubmission(
                    context, responseCode);
            responseCode = syncHighticketDDsubmission(
                    context, responseCode);
            responseCode = syncHightTicketundoApproval(
                    context, responseCode);
            responseCode = syncHightTicketRejectLoanApproval(
                    context, responseCode);
            responseCode = syncHightTicketcropForm(
                    context, responseCode);
            responseCode = syncFollowUpDbhelper(
                    context, responseCode);
            responseCode = syncGPSTimerDbhelper(
                    context, responseCode);

            // Runs last, so error-log rows that insertErrorLog added during the earlier steps are
            // uploaded in this same run rather than the next one.
            responseCode = syncErrorDbhelper(
                    context, responseCode);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            barProgressDialog.dismiss();
            // a toast stays in sight while this screen finishes below
            Toast.makeText(context, uploadFailed ? "Upload failed. Pending data is kept for the next upload." : "Operation successful", Toast.LENGTH_LONG).show();
            // The counter is kept in the same "main" preferences file that sync() writes the
            // grading form to.
            SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            if (reload) {
                int i = prefs.getInt("upload_click", -1);
                // Only positive values are decremented: 3 becomes 2. A stored 0, or a missing key
                // read as -1, is left unchanged, so this code never takes the counter below 0.
                if (i > 0) {
                    editor.putInt("upload_click", i - 1).commit();
                }
                // The reload path replaces this screen with ModuleScreenActivity. Otherwise the
                // screen just finishes.
                Intent intent = new Intent(context, ModuleScreenActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            } else {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Uploads overdue-report rows whose status is 'true'. For each row it first updates the
     * client's mobile number on the lending API, then posts the collection record and the receipt
     * to the two portal endpoints. The responseCode argument is not read, and 0 is always
     * returned.
     */
    int syncOverduereportsubmission(Context context, int responseCode) {
        try {
            OverDueReportDbhelper overDueReportDbhelper = new OverDueReportDbhelper(context);

            CommonDbHelper commonDbHelper = overDueReportDbhelper.getCommonDbHelper();

            // Status 'true' selects rows ready to send. A row posted successfully changes to
            // "uploaded" in sendParCollectiontoDhwaniServer and drops out of this filter.
            String where = "where " + "status" + "='" + "true" + "'";
            JSONArray jsonArray = commonDbHelper.getAll(where);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                    // Each row has its own try, so an exception for one row sets uploadFailed and
                    // moves on to the next row instead of ending the loop.
                    try {
                        String url = "https://lending.platform.example/fineract-provider/api/v1/clients/" +
                                jsonObject.getString("ClientId") +
                                "?pretty=true";

                        url = url.replace(" ", "%20");
                        // Sends a PUT to the client resource. ClientId is concatenated into the
                        // path, so a space in it is sent as %20.
                        HttpsURLConnection httpsURLConnection = CommonFunction.preparePutRequest(new UrlBuilder(url), context);

                        DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());


                        // The body carries only the locale and contactNumber as mobileNo. For
                        // contactNumber 12345 it reads {"locale": "en", "mobileNo":"12345"}, split
                        // across lines.
                        String postBody = "{\n" +
                                "\"locale\": \"en\",\n" +
                                "\"mobileNo\":\"" + jsonObject.optString("contactNumber") + "\"}";

                        CommonUtils.logAPIPre(url, postBody);

                        wr.write(postBody.getBytes("UTF-8"));
                        wr.flush();
                        wr.close();

                        int responseCode1 = httpsURLConnection.getResponseCode();


                        // A rejected PUT is only logged and flagged. The row still goes on to the
                        // portal posts below, and no error-log row is written for this request.
                        if (responseCode1 != HttpURLConnection.HTTP_OK) {
                            uploadFailed = true;
                            try {
                                CommonUtils.logAPIPost(httpsURLConnection);
                            } catch (Exception e) {

                            }
                        }

                        // The row is marked uploaded only inside the first call, on a 200 reply;
                        // the receipt post's outcome never changes the row. If the first call
                        // throws, the receipt post for that row is skipped.
                        sendParCollectiontoDhwaniServer(context, overDueReportDbhelper, commonDbHelper, jsonObject);
                        sendParCollectiontoReceiptToDhwaniServer(context,overDueReportDbhelper,commonDbHelper,jsonObject);

                    } catch (Exception e) {
                        uploadFailed = true;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            uploadFailed = true;

            Log.d("dd", e.toString());
        }
        return 0;
    }

    /**
     * Posts one overdue-report row to the portal's collection endpoint. On 200 it sets the row's
     * status to "uploaded", so the 'true' filter no longer selects it. On any other code it reads
     * the error body, writes an error-log row and shows a toast; the row keeps 'true' and is sent
     * again next run. IOException and JSONException go to the caller's per-row catch.
     */
    private void sendParCollectiontoDhwaniServer(Context context, OverDueReportDbhelper overDueReportDbhelper, CommonDbHelper commonDbHelper, JSONObject jsonObject) throws IOException, JSONException {

        CommonDbHelper loginCommonDbHelper = new LoginDbHelper(context).getCommonDbHelper();
        JSONObject loginUserData = null;
        try {
            // If this read fails, loginUserData stays null. The getString call while building the
            // body then throws before any body is written, and the caller counts the row as
            // failed.
            loginUserData = loginCommonDbHelper.getFirstRecord().getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://partner.portal.example/overdue_test/index.php";
        // This prepare method returns the HttpURLConnection type, which is why error bodies here
        // are read with getErrorStringHttp.
        HttpURLConnection httpsURLConnection = CommonFunction.preparePostForClientActivation(new UrlBuilder(url), context);

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df4 = new SimpleDateFormat("dd MMMM yyyy");
        String formattedDatew = df4.format(c.getTime());

        DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());

        // The timestamp is the send time, not the entry time, in getCurrenttime's HH:mm:ss ||
        // dd-MM-yyyy pattern.
        String cTime = getCurrenttime(context);
        // JSONObject.quote wraps each value in quotes and escapes embedded quotes and backslashes.
        // A remark such as He said "ok" is sent as "He said \"ok\"" and stays inside its JSON
        // string. Missing columns become empty strings through optString.
        String postBody = "{\n" +
                "\"branch_name\":" + JSONObject.quote(jsonObject.optString("BranchName")) + ",\n" +
                "\"center_name\":" + JSONObject.quote(jsonObject.optString("CentreName")) + ",\n" +
                "\"client_name\":" + JSONObject.quote(jsonObject.optString("ClientName")) + ",\n" +
                "\"client_id\":" + JSONObject.quote(jsonObject.optString("ClientId")) + ",\n" +
                "\"loan_id\":" + JSONObject.quote(jsonObject.optString("LoanId")) + ",\n" +
                "\"amount_deposited\":" + JSONObject.quote(jsonObject.optString("amount_edited")) + ",\n" +
                "\"commitment_date\":" + JSONObject.quote(jsonObject.optString("date_edited")) + ",\n" +
                "\"timestamp\":" + JSONObject.quote(cTime) + ",\n" +
                "\"contact_number\":" + JSONObject.quote(jsonObject.optString("contactNumber")) + ",\n" +
                "\"remarks\":" + JSONObject.quote(jsonObject.optString("remarks")) + ",\n" +
                "\"amount_deposited\":" + JSONObject.quote(jsonObject.optString("amount_edited")) + ",\n" +
                "\"username\": " + JSONObject.quote(loginUserData.getString("username")) + "}";


        CommonUtils.logAPIPre(url, postBody);

        wr.write(postBody.getBytes("UTF-8"));
        wr.flush();
        wr.close();

        int responseCode = httpsURLConnection.getResponseCode();

        // Only a 200 reply marks the row. The body is read in full first so it can be logged.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String response_string;
            BufferedReader response = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));

            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = response.readLine()) != null) {
                sb.append(line);
            }

            response.close();
            response_string = sb.toString();

            CommonUtils.logAPIPost(response_string);

            try {
                JSONObject obj = new JSONObject();

                obj.put("status", "uploaded");

                // Updates the row by its id column. A non-numeric id makes parseInt throw; that is
                // caught here, the row stays pending and the toast is skipped.
                commonDbHelper.update(Integer.parseInt(jsonObject.getString("id")), obj);

                // Toasts must appear on the main thread, so this background code posts them
                // through the Activity. An empty reply body still marks the row but shows no
                // toast.
                if (!response_string.isEmpty()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "Submit Successfull.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (Exception e) {

                e.printStackTrace();
            }



        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            // A 400 reply is handled like the other failure codes except for the toast text.
            uploadFailed = true;
            String errstring = getErrorStringHttp(httpsURLConnection);

            CommonUtils.logAPIPost(errstring, responseCode);
            insertErrorLog(context, jsonObject, url, postBody, responseCode, errstring);
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Error code 400", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            uploadFailed = true;
            String errstring = getErrorStringHttp(httpsURLConnection);
            CommonUtils.logAPIPost(errstring, responseCode);
            insertErrorLog(context, jsonObject, url, postBody, responseCode, errstring);
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Not submitted. Something wrong.", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Posts the receipt details of an overdue-report row to the portal's ticket allocation
     * endpoint. Nothing is written back to the row. A non-200 reply sets uploadFailed, logs the
     * error, records an error-log row and shows a toast.
     */
    private void sendParCollectiontoReceiptToDhwaniServer(Context context, OverDueReportDbhelper overDueReportDbhelper, CommonDbHelper commonDbHelper, JSONObject jsonObject) throws IOException, JSONException {
        CommonDbHelper loginCommonDbHelper= new LoginDbHelper(context).getCommonDbHelper();
        // Office and staff ids come from the first row of the unfiltered login table. If getAll
        // returns an empty array, optJSONObject gives null and building the body throws.
        JSONObject loginUserData2 = loginCommonDbHelper.getAll("").optJSONObject(0);

        JSONObject loginUserData = null;
        try {
            loginUserData = loginCommonDbHelper.getFirstRecord().getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url ="https://partner.portal.example/ticket_portal/api_ticket_allocation_save.php";

        HttpURLConnection httpsURLConnection = CommonFunction.preparePostForClientActivation(new UrlBuilder(url), context);

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df4 = new SimpleDateFormat("dd MMMM yyyy");
        String formattedDatew = df4.format(c.getTime());

        DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());

        String cTime = getCurrenttime(context);
        // date_edited is reordered from dd-MM-yyyy to yyyy-MM-dd by changeDateFormat, so
        // day-month-year becomes year-month-day. center_id is always an empty string and module is
        // fixed at amcm.
        String postBody = "{\n" +
                "\"office_id\":\"" + loginUserData2.optString("officeId") + "\",\n" +
                "\"staff_id\":\"" + loginUserData2.optString("staffId") + "\",\n" +
                "\"client_id\":\"" + jsonObject.optString("ClientId") + "\",\n" +
                "\"amount\":\"" + jsonObject.optString("amount_edited") + "\",\n" +
                "\"center_id\":\"" + "" + "\",\n" +
                "\"receipt_no\":\"" + jsonObject.optString("payment_reciept_no") + "\",\n" +
                "\"module\":\"" + "amcm" + "\",\n" +
                "\"date\":\"" + new CommonFunction().changeDateFormat(jsonObject.optString("date_edited"),"dd-MM-yyyy","yyyy-MM-dd")+ "\"}";


        CommonUtils.logAPIPre(url, postBody);

        wr.write(postBody.getBytes("UTF-8"));
        wr.flush();
        wr.close();

        int responseCode = httpsURLConnection.getResponseCode();

        // Success is detected only by the absence of a non-200 code; on 200 the reply body is not
        // read.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            uploadFailed = true;
            String errstring = getErrorStringHttp(httpsURLConnection);
            CommonUtils.logAPIPost(errstring, responseCode);
            insertErrorLog(context, jsonObject, url, postBody, responseCode, errstring);
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Not submitted. Something wrong.", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Uploads door-to-door rows with status 'true' to the portal's overdue endpoint, one request
     * per row, and sets their status to "uploaded" on 200. There is no per-row catch. An exception
     * on one row ends the loop and sets uploadFailed, and the remaining rows wait for the next
     * run.
     */
    int syncDoortoDoorSubmission(Context context, int responseCode) {
        try {
            DoorToDoorDbhelper doorToDoorDbhelper = new DoorToDoorDbhelper(context);
            CommonDbHelper commonDbHelper = doorToDoorDbhelper.getCommonDbHelper();

            // Read once for all rows. If the read fails, loginUserData is null and building the
            // first row's body throws, which ends this step.
            CommonDbHelper loginCommonDbHelper= new LoginDbHelper(context).getCommonDbHelper();

            JSONObject loginUserData = null;
            try {
                loginUserData = loginCommonDbHelper.getFirstRecord().getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String where = "where " + "status" + "='" + "true" + "'";
            JSONArray jsonArray = commonDbHelper.getAll(where);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                    String url ="https://partner.portal.example/overdue/index.php";
                    // A new connection is opened for every row, so each row is a separate request.
                    HttpURLConnection httpsURLConnection = CommonFunction.preparePostForClientActivation(new UrlBuilder(url), context);

                    Calendar c = Calendar.getInstance();
                    System.out.println("Current time => " + c.getTime());
                    SimpleDateFormat df4 = new SimpleDateFormat("dd MMMM yyyy");
                    String formattedDatew = df4.format(c.getTime());

                    DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());

                    String cTime = getCurrenttime(context);
                    // Sends the same fields as the collection post except contact number and
                    // remarks. The centre name is read from this table's CenterName column.
                    String postBody = "{\n" +
                            "\"branch_name\":" + JSONObject.quote(jsonObject.optString("BranchName")) + ",\n" +
                            "\"center_name\":" + JSONObject.quote(jsonObject.optString("CenterName")) + ",\n" +
                            "\"client_name\":" + JSONObject.quote(jsonObject.optString("ClientName")) + ",\n" +
                            "\"client_id\":" + JSONObject.quote(jsonObject.optString("ClientId")) + ",\n" +
                            "\"loan_id\":" + JSONObject.quote(jsonObject.optString("LoanId")) + ",\n" +
                            "\"amount_deposited\":" + JSONObject.quote(jsonObject.optString("amount_edited")) + ",\n" +
                            "\"commitment_date\":" + JSONObject.quote(jsonObject.optString("date_edited")) + ",\n" +
                            "\"timestamp\":" + JSONObject.quote(cTime) + ",\n" +
                            "\"username\": " + JSONObject.quote(loginUserData.getString("username")) + "}";


                    CommonUtils.logAPIPre(url, postBody);

                    wr.write(postBody.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();

                    int responseCode1 = httpsURLConnection.getResponseCode();

                    // On 200 the body is read and logged before the row is marked.
                    if (responseCode1 == HttpURLConnection.HTTP_OK) {
                        String response_string;
                        BufferedReader response = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));

                        StringBuffer sb = new StringBuffer();
                        String line;
                        while ((line = response.readLine()) != null) {
                            sb.append(line);
                        }

                        response.close();
                        response_string = sb.toString();

                        CommonUtils.logAPIPost(response_string);


                        JSONObject obj = new JSONObject();

                        obj.put("status", "uploaded");

                        // Moving status away from 'true' keeps the row from being selected again
                        // next run.
                        commonDbHelper.update(Integer.parseInt(jsonObject.getString("id")), obj);

                        if (!response_string.isEmpty()) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "Submit Successfull.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else if (responseCode1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                        // Failed rows keep status 'true' and are retried on the next upload. Each
                        // failed request is recorded through insertErrorLog.
                        uploadFailed = true;
                        String errstring = getErrorStringHttp(httpsURLConnection);
                        CommonUtils.logAPIPost(errstring, responseCode1);
                        insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Error code 400", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        uploadFailed = true;
                        String errstring = getErrorStringHttp(httpsURLConnection);
                        CommonUtils.logAPIPost(errstring, responseCode1);
                        insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Not submitted. Something wrong.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            uploadFailed = true;
            Log.d("dd", e.toString());
        }
        return 0;
    }

    /**
     * Uploads centre-grading answers whose upload_status is 'true' to the Centre Grading datatable
     * of each row's centerId. On 200 the status becomes "uploaded". On any other code the row
     * keeps 'true' for the next run and an error-log row is written. An exception, such as a
     * missing centerId or answerObject, ends the loop for the remaining rows.
     */
    int syncCenterGradingSubmission(Context context, int responseCode) {
        try {
            CenterGradingDbHelper centerGradingDbHelper = new CenterGradingDbHelper(context);

            CommonDbHelper commonDbHelper = centerGradingDbHelper.getCommonDbHelper();

            String where = "where " + "upload_status" + "='" + "true" + "'";
            JSONArray jsonArray = commonDbHelper.getAll(where);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Repeats the where filter in code, so a returned row holding any other value
                    // is skipped without a request.
                    if (jsonObject.optString("upload_status").equals("true")) {
                        String url = "https://lending.platform.example/fineract-provider/api/v1/datatables/Centre Grading/" +
                                jsonObject.getString("centerId") +
                                "?pretty=true";
                        url = url.replace(" ", "%20");
                        HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(new UrlBuilder(url), context);
                        DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());

                        // The stored answerObject string is sent as the JSON body exactly as saved
                        // in that column; it is not parsed or rebuilt here.
                        String postBody = jsonObject.getString("answerObject");

                        CommonUtils.logAPIPre(url, postBody);
                        wr.write(postBody.getBytes("UTF-8"));
                        wr.flush();
                        wr.close();

                        int responseCode1 = httpsURLConnection.getResponseCode();

                        if (responseCode1 == HttpURLConnection.HTTP_OK) {
                            String response_string;
                            BufferedReader response = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));

                            StringBuffer sb = new StringBuffer();
                            String line;
                            while ((line = response.readLine()) != null) {
                                sb.append(line);
                            }

                            response.close();
                            response_string = sb.toString();

                            CommonUtils.logAPIPost(response_string);

                            // The reply must parse as a JSON object. Otherwise the exception
                            // reaches the outer catch before the row is marked, so the row is sent
                            // again next run.
                            SyncAll.this.responseObject = new JSONObject(response_string);


                            JSONObject obj = new JSONObject();

                            obj.put("upload_status", "uploaded");

                            commonDbHelper.update(Integer.parseInt(jsonObject.getString("id")), obj);

                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else if (responseCode1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                            // Failures show no toast here. The error body read by getErrorString
                            // has its quotes escaped before it is logged and stored.
                            uploadFailed = true;
                            String errstring = getErrorString(httpsURLConnection);

                            CommonUtils.logAPIPost(errstring, responseCode1);
                            insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                        } else {
                            uploadFailed = true;
                            String errstring = getErrorString(httpsURLConnection);

                            CommonUtils.logAPIPost(errstring, responseCode1);
                            insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                        }
                    }
                }
            }

        } catch (Exception e) {
            uploadFailed = true;
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Uploads high-ticket due-diligence rows with status 'false' to the HighTkt DD datatable of
     * each ClientId. On 200 and on 400 the row's status becomes "uploaded", so a rejected row is
     * not retried and only its error-log row remains. Other codes leave the row pending.
     */
    int syncHighticketDDsubmission(Context context, int responseCode) {
        try {
            HightTicketDDdbhelper hightTicketDDdbhelper = new HightTicketDDdbhelper(context);
            CommonDbHelper commonDbHelper = hightTicketDDdbhelper.getCommonDbHelper();
            // Here 'false' selects rows not yet sent, the opposite of the overdue-report and
            // door-to-door tables, where 'true' marks rows ready to send.
            String where = "where " + "status" + "='" + "false" + "'";
            JSONArray jsonArray = commonDbHelper.getAll(where);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String url = "https://lending.platform.example/fineract-provider/api/v1/datatables/HighTkt DD/" +
                            jsonObject.getString("ClientId") +
                            "?pretty=true";
                    url = url.replace(" ", "%20");
                    HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(new UrlBuilder(url), context);
                    DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());

                    // Every value is read with getString, so a row missing any of these columns
                    // throws JSONException before any body is written, which ends the loop for the
                    // rows after it. quote sends every value as a JSON string, even numbers:
                    // Savings 500 becomes "500". The four vintage fields are always 1, whatever
                    // the row holds.
                    String postBody = "{\n" +
                            "\"locale\": \"en\",\n" +

                            "\"MFI 1\":" + JSONObject.quote(jsonObject.getString("Name_of_Other_MFI1")) + ",\n" +
                            "\"MFI 1 Installment\":" + JSONObject.quote(jsonObject.getString("EMI_of_Other_MFI1_Monthly")) + ",\n" +
                            "\"Outstanding MFI 1\":" + JSONObject.quote(jsonObject.getString("Outstanding_MFI1")) + ",\n" +

                            "\"MFI 2\":" + JSONObject.quote(jsonObject.getString("Name_of_Other_MFI2")) + ",\n" +
                            "\"MFI 2 Installment\":" + JSONObject.quote(jsonObject.getString("EMI_of_Other_MFI2_Monthly")) + ",\n" +
                            "\"Outstanding MFI 2\":" + JSONObject.quote(jsonObject.getString("Outstanding_MFI2")) + ",\n" +

                            "\"MFI 3\":" + JSONObject.quote(jsonObject.getString("Name_of_Other_MFI3")) + ",\n" +
                            "\"MFI 3 Installment\":" + JSONObject.quote(jsonObject.getString("EMI_of_Other_MFI3_Monthly")) + ",\n" +
                            "\"Outstanding MFI 3\":" + JSONObject.quote(jsonObject.getString("Outstanding_MFI3")) + ",\n" +

                            "\"MFI 4\":" + JSONObject.quote(jsonObject.getString("Name_of_Other_MFI4")) + ",\n" +
                            "\"MFI 4 Installment\":" + JSONObject.quote(jsonObject.getString("EMI_of_Other_MFI4_Monthly")) + ",\n" +
                            "\"Outstanding MFI 4\":" + JSONObject.quote(jsonObject.getString("Outstanding_MFI4")) + ",\n" +

                            "\"No of cows or buffaloes\":" + JSONObject.quote(jsonObject.getString("No_of_cows_or_buffaloes")) + ",\n" +
                            "\"Avg Milk Price\":" + JSONObject.quote(jsonObject.getString("Avg_Milk_Price")) + ",\n" +
                            "\"Monthly milk income\":" + JSONObject.quote(jsonObject.getString("Monthly_milk_income")) + ",\n" +

                            "\"Husband Income source\":" + JSONObject.quote(jsonObject.getString("Husband_Income_source")) + ",\n" +
                            "\"Husband Income\":" + JSONObject.quote(jsonObject.getString("Husband_Income")) + ",\n" +

                            "\"Income source family members\":" + JSONObject.quote(jsonObject.getString("Income_source_family_members")) + ",\n" +
                            "\"Income from family members\":" + JSONObject.quote(jsonObject.getString("Income_from_family_members")) + ",\n" +

                            "\"Land in Bigha\":" + JSONObject.quote(jsonObject.getString("Land_in_Bigha")) + ",\n" +
                            "\"Other Income\":" + JSONObject.quote(jsonObject.getString("Other_Income")) + ",\n" +
                            "\"Monthly Income\":" + JSONObject.quote(jsonObject.getString("Monthly_Income")) + ",\n" +

                            "\"Savings\":" + JSONObject.quote(jsonObject.getString("Savings")) + ",\n" +
                            "\"Eligible Loan amount\":" + JSONObject.quote(jsonObject.getString("Eligible_Loan_amount")) + ",\n" +

                            "\"DD conducted by\":" + JSONObject.quote(jsonObject.getString("DD_conducted_by")) + ",\n" +
                            "\"Remarks\":" + JSONObject.quote(jsonObject.getString("Remarks")) + ",\n" +
                            "\"Contact number\":" + JSONObject.quote(jsonObject.getString("Contact_number")) + ",\n" +

                            "\"MFI 1 Vintage\":1,\n" +
                            "\"MFI 2 Vintage\":1,\n" +
                            "\"MFI 3 Vintage\":1,\n" +
                            "\"MFI 4 Vintage\":1,\n" +


                            "\"Total EMI Other MFI\":" + JSONObject.quote(jsonObject.getString("Total_EMI_Others_MFI")) + ",\n" +

                            "\"dateFormat\": \"dd MMMM yyyy\",\n" +

                            "\"Earning or total members\":" + JSONObject.quote(jsonObject.getString("Earning_or_total_members")) + ",\n" +
                            "\"Total Members\":" + JSONObject.quote(jsonObject.getString("Total_Members")) + ",\n" +
                            "\"Client Income Source\":" + JSONObject.quote(jsonObject.getString("Client_Income_Source")) + ",\n" +
                            "\"Daily Milk Quantity in lts\":" + JSONObject.quote(jsonObject.getString("Daily_Milk_Quantity_in_lts")) + ",\n" +

                            "\"Business_Years_cd_Years in Business\":" + JSONObject.quote(jsonObject.getString("yearsInBusiness")) + ",\n" +
                            "\"Family_Health_cd_Family Health\":" + JSONObject.quote(jsonObject.getString("familyHealthEt")) + ",\n" +
                            "\"House_ownership_cd_House Ownership\":" + JSONObject.quote(jsonObject.getString("houseOwnership")) + ",\n" +
                            "\"stay_location_new_cd_Length of Stay\":" + JSONObject.quote(jsonObject.getString("stayLocation")) + ",\n" +
                            "\"Transport_New_cd_Transport\":" + JSONObject.quote(jsonObject.getString("transport")) + ",\n" +
                            "\"Reference_Check_cd_Reference Check\": " + JSONObject.quote(jsonObject.getString("referenceCheck")) + ",\n" +
                            "\"CM_Attendance_cd_Centre Meeting Attendance\": " + JSONObject.quote(jsonObject.getString("centreMeetingAttendance")) + ",\n" +
                            "\"LUC_NewDD_cd_Loan Utilisation\": " + JSONObject.quote(jsonObject.getString("loanUtilization")) + ",\n" +
                            "\"MGT_Attendance_cd_MGT Attendance\":" + JSONObject.quote(jsonObject.getString("mgtAttendance")) + ",\n" +
                            "\"YES NO_cd_Land Irrigation\": " + JSONObject.quote(jsonObject.getString("landIrrigation")) + ",\n" +
                            "\"YES NO_cd_Electricity Bill\": " + JSONObject.quote(jsonObject.getString("electiricityBill")) + ",\n" +
                            "\"YES NO_cd_Electricity\": " + JSONObject.quote(jsonObject.getString("electiricity")) + ",\n" +

                            "\"DD Date\":" + JSONObject.quote(jsonObject.getString("DD_Date")) + ",\n" +

                            "\"Client Income\":" + JSONObject.quote(jsonObject.getString("Client_Income")) + "}";


                    CommonUtils.logAPIPre(url, postBody);
                    wr.write(postBody.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();

                    int responseCode1 = httpsURLConnection.getResponseCode();

                    if (responseCode1 == HttpURLConnection.HTTP_OK) {
                        String response_string;
                        BufferedReader response = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));

                        StringBuffer sb = new StringBuffer();
                        String line;
                        while ((line = response.readLine()) != null) {
                            sb.append(line);
                        }
                        response.close();
                        response_string = sb.toString();
                        CommonUtils.logAPIPost(response_string);

                        // A reply that is not a JSON object throws after the server accepted the
                        // data. The row stays pending and is posted again next run.
                        responseObject = new JSONObject(response_string);

                        JSONObject obj = new JSONObject();

                        obj.put("status", "uploaded");

                        commonDbHelper.update(Integer.parseInt(jsonObject.getString("id")), obj);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (responseCode1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                        uploadFailed = true;
                        String errstring = getErrorString(httpsURLConnection);
                        CommonUtils.logAPIPost(errstring, responseCode1);
                        insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                        // A 400 reply still marks the row "uploaded", which removes it from the
                        // 'false' filter. The failure then survives only in the error-log row
                        // written just above.
                        JSONObject obj = new JSONObject();

                        obj.put("status", "uploaded");

                        commonDbHelper.update(Integer.parseInt(jsonObject.getString("id")), obj);

                    } else {
                        uploadFailed = true;
                        String errstring = getErrorString(httpsURLConnection);

                        CommonUtils.logAPIPost(errstring, responseCode1);
                        insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                        // the row stays pending, so the next upload sends it again
                    }
                }
            }
        } catch (Exception e) {
            uploadFailed = true;
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;

    }
    /**
     * Adds a row to the local error-log table for one failed request: user ids from the first
     * login record, the URL, ClientId, the escaped error body, the code and a timestamp.
     * uploadStatus 'false' queues it for syncErrorDbhelper. Any exception, including one from a
     * null login record, is printed and no row is inserted.
     */
    private void insertErrorLog(Context context, JSONObject jsonObject, String url, String postBody, int responseCode, String errstring) {

        JSONObject loginUserData = new LoginDbHelper(context).getCommonDbHelper().getAll("").optJSONObject(0);

        ErrorLogDbhelper errorLogDbhelper = new ErrorLogDbhelper(context);
        CommonDbHelper commonDbHelper = errorLogDbhelper.getCommonDbHelper();
        JSONObject obj = new JSONObject();
        try {
            obj.put("StaffId", loginUserData.optString("staffId"));
            obj.put("UserId", loginUserData.optString("userId"));
            obj.put("OfficeId", loginUserData.optString("officeId"));

            obj.put("API_URL", url);
            obj.put("ClientId", jsonObject.optString("ClientId"));

            obj.put("ErrorResponse", errstring);
            obj.put("ResponseCode", responseCode);
            obj.put("PostBody", "");
            // The timestamp has one-second resolution, in the HH:mm:ss || dd MMMM yyyy pattern.
            // syncErrorDbhelper removes duplicates by this value, so of two errors logged in the
            // same second only the first is sent.
            obj.put("Mobile_Timestamp", CommonFunction.getCurrentTimestamp("HH:mm:ss || dd MMMM yyyy"));
            obj.put("APP_Name", "AMCM APP");
            obj.put("uploadStatus", "false");

            commonDbHelper.insert(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole error stream into one string without line breaks and puts a backslash before
     * every double quote. {"error":"x"} becomes {\"error\":\"x\"}, which lets syncErrorDbhelper
     * place the text inside a quoted JSON string by plain concatenation. getErrorStream returns
     * null when the server sent no error body; the reader constructor then throws, and the
     * caller's catch handles it.
     */
    @NonNull
    private String getErrorString(HttpsURLConnection httpsURLConnection) throws IOException {
        String errstring;
        BufferedReader br = new BufferedReader(new InputStreamReader(httpsURLConnection.getErrorStream()));
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        errstring = sb.toString();
        errstring = errstring.replace("\"", "\\\"");
        return errstring;
    }

    /**
     * Reads and escapes exactly like getErrorString but takes the HttpURLConnection type. That
     * covers the plain-http GPS and error-log connections and the portal connections returned as
     * HttpURLConnection.
     */
    @NonNull
    private String getErrorStringHttp(HttpURLConnection httpsURLConnection) throws IOException {
        String errstring;
        BufferedReader br = new BufferedReader(new InputStreamReader(httpsURLConnection.getErrorStream()));
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        errstring = sb.toString();
        errstring = errstring.replace("\"", "\\\"");
        return errstring;
    }


    /**
     * Sends an undoapproval command for each RejectHighticket row whose UndoApprovalStatus is
     * 'false', and sets that column to 'true' on 200. Failures write an error-log row and leave
     * the row pending.
     */
    int syncHightTicketundoApproval(Context context, int responseCode) {
        try {
            RejectHighticketdbhelper rejectHighticketdbhelper = new RejectHighticketdbhelper(context);
            CommonDbHelper commonDbHelper = rejectHighticketdbhelper.getCommonDbHelper();
            String where = "where " + "UndoApprovalStatus" + "='" + "false" + "'";
            JSONArray jsonArray = commonDbHelper.getAll(where);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String url = "https://lending.platform.example/fineract-provider/api/v1/loans/" +
                            jsonObject.getString("LoanId") +
                            "?command=undoapproval&pretty=true";
                    url = url.replace(" ", "%20");
                    HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(new UrlBuilder(url), context);
                    DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());

                    // The command body carries only an empty note.
                    String postBody = "{\n" +
                            "\"note\":\"\"}";

                    CommonUtils.logAPIPre(url, postBody);
                    wr.write(postBody.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();

                    int responseCode1 = httpsURLConnection.getResponseCode();

                    if (responseCode1 == HttpURLConnection.HTTP_OK) {
                        String response_string;
                        BufferedReader response = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));

                        StringBuffer sb = new StringBuffer();
                        String line;
                        while ((line = response.readLine()) != null) {
                            sb.append(line);
                        }
                        response.close();
                        response_string = sb.toString();
                        CommonUtils.logAPIPost(response_string);

                        SyncAll.this.responseObject = new JSONObject(response_string);

                        JSONObject obj = new JSONObject();

                        // Only UndoApprovalStatus changes here. RejectStatus on the same row is
                        // handled by syncHightTicketRejectLoanApproval, which the task runs next.
                        obj.put("UndoApprovalStatus", "true");

                        commonDbHelper.update(Integer.parseInt(jsonObject.getString("id")), obj);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (responseCode1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                        uploadFailed = true;
                        String errstring = getErrorString(httpsURLConnection);
                        CommonUtils.logAPIPost(errstring, responseCode1);
                        insertErrorLog(context, jsonObject, url, "{\n" +
                                "\"note\":\"\"}", responseCode1, errstring);
                    } else {
                        uploadFailed = true;
                        String errstring = getErrorString(httpsURLConnection);
                        CommonUtils.logAPIPost(errstring, responseCode1);
                        insertErrorLog(context, jsonObject, url, "{\n" +
                                "\"note\":\"\"}", responseCode1, errstring);
                    }
                }

            }
        } catch (Exception e) {
            uploadFailed = true;
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Sends a reject command for each RejectHighticket row whose RejectStatus is 'false', and sets
     * RejectStatus to 'true' on 200. The task calls this right after syncHightTicketundoApproval,
     * so for a row pending both, the undo request goes out first in the same run. Failures leave
     * RejectStatus 'false' for the next run.
     */
    int syncHightTicketRejectLoanApproval(Context context, int responseCode) {
        try {
            RejectHighticketdbhelper rejectHighticketdbhelper = new RejectHighticketdbhelper(context);
            CommonDbHelper commonDbHelper = rejectHighticketdbhelper.getCommonDbHelper();
            String where = "where " + "RejectStatus" + "='" + "false" + "'";
            JSONArray jsonArray = commonDbHelper.getAll(where);

            CommonDbHelper loginCommonDbHelper= new LoginDbHelper(context).getCommonDbHelper();

            JSONObject loginUserData = null;
            try {
                // A failed read leaves loginUserData null. The first row then throws on optString,
                // and the loop ends.
                loginUserData = loginCommonDbHelper.getFirstRecord().getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String url = "https://lending.platform.example/fineract-provider/api/v1/loans/" +
                            jsonObject.getString("LoanId") +
                            "?command=reject&pretty=true";
                    url = url.replace(" ", "%20");
                    HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(new UrlBuilder(url), context);
                    DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());

                    // RejectedOnDate is placed between quotes as stored, next to the declared dd
                    // MMMM yyyy dateFormat. The note names the staff member: staffDisplayName X
                    // gives "By X Via AM/CM app".
                    String postBody = "{\n" +
                            "\"locale\": \"en\",\n" +
                            "\"rejectedOnDate\":\"" + jsonObject.getString("RejectedOnDate") + "\",\n" +"\"dateFormat\": \"dd MMMM yyyy\",\n" +

                            "\"note\":" + JSONObject.quote("By "+loginUserData.optString("staffDisplayName")+" Via AM/CM app") + "}";

                    CommonUtils.logAPIPre(url, postBody);
                    wr.write(postBody.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();

                    int responseCode1 = httpsURLConnection.getResponseCode();

                    if (responseCode1 == HttpURLConnection.HTTP_OK) {
                        String response_string;
                        BufferedReader response = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));

                        StringBuffer sb = new StringBuffer();
                        String line;
                        while ((line = response.readLine()) != null) {
                            sb.append(line);
                        }
                        response.close();
                        response_string = sb.toString();
                        CommonUtils.logAPIPost(response_string);

                        SyncAll.this.responseObject = new JSONObject(response_string);

                        JSONObject obj = new JSONObject();

                        obj.put("RejectStatus", "true");

                        commonDbHelper.update(Integer.parseInt(jsonObject.getString("id")), obj);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else if (responseCode1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                        uploadFailed = true;
                        String errstring = getErrorString(httpsURLConnection);
                        CommonUtils.logAPIPost(errstring, responseCode1);
                        insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);

                    } else {
                        uploadFailed = true;
                        String errstring = getErrorString(httpsURLConnection);

                        CommonUtils.logAPIPost(errstring, responseCode1);
                        insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                    }
                }
            }
        } catch (Exception e) {
            uploadFailed = true;
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Uploads crop-matrix rows with UploadStatus 'false' to the TCFSL Crop Matrix datatable of
     * each ClientId, and sets UploadStatus to 'true' on 200. Failures leave the row for the next
     * run and record an error-log row.
     */
    int syncHightTicketcropForm(Context context, int responseCode) {
        try {
            HighTicketCropDbHelper highTicketCropDbHelper = new HighTicketCropDbHelper(context);
            CommonDbHelper commonDbHelper = highTicketCropDbHelper.getCommonDbHelper();
            String where = "where " + "UploadStatus" + "='" + "false" + "'";
            JSONArray jsonArray = commonDbHelper.getAll(where);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String url = "https://lending.platform.example/fineract-provider/api/v1/datatables/TCFSL Crop Matrix/" +
                            jsonObject.getString("ClientId") +
                            "?pretty=true";
                    url = url.replace(" ", "%20");

                    HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(new UrlBuilder(url), context);
                    DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());

                    // The Date field is the upload day from currentDateWithSlashes, not a stored
                    // column, so a row retried later carries the later day. Keys are sent exactly
                    // as written, including the double space in the land key.
                    String postBody = "{\n" +
                            "\"locale\": \"en\",\n" +
                            "\"dateFormat\": \"dd MMMM yyyy\",\n" +
                            "\"Land in Bigha  as per 8A\":" + JSONObject.quote(jsonObject.getString("LandInBigha")) + ",\n" +
                            "\"Crop\":" + JSONObject.quote(jsonObject.getString("Crop")) + ",\n" +
                            "\"Cultivated Land\":" + JSONObject.quote(jsonObject.getString("CultivatedLand")) + ",\n" +
                            "\"Yield per Bigha\":" + JSONObject.quote(jsonObject.getString("YieldorBigha")) + ",\n" +
                            "\"Price per Kg\":" + JSONObject.quote(jsonObject.getString("PricePerKg")) + ",\n" +
                            "\"Month cycle\":" + JSONObject.quote(jsonObject.getString("MonthCycle")) + ",\n" +
                            "\"Remarks\":" + JSONObject.quote(jsonObject.getString("Remarks")) + ",\n" +
                            "\"Date\":" + JSONObject.quote(CommonFunction.currentDateWithSlashes()) +
                            "}";

                    CommonUtils.logAPIPre(url, postBody);
                    wr.write(postBody.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();

                    int responseCode1 = httpsURLConnection.getResponseCode();

                    if (responseCode1 == HttpURLConnection.HTTP_OK) {
                        String response_string;
                        BufferedReader response = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));

                        StringBuffer sb = new StringBuffer();
                        String line;
                        while ((line = response.readLine()) != null) {
                            sb.append(line);
                        }
                        response.close();
                        response_string = sb.toString();
                        CommonUtils.logAPIPost(response_string);

                        SyncAll.this.responseObject = new JSONObject(response_string);

                        JSONObject obj = new JSONObject();

                        obj.put("UploadStatus", "true");

                        commonDbHelper.update(Integer.parseInt(jsonObject.getString("id")), obj);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (responseCode1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                        uploadFailed = true;
                        String errstring = getErrorString(httpsURLConnection);

                        CommonUtils.logAPIPost(errstring, responseCode1);
                        insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                    } else {
                        uploadFailed = true;
                        String errstring = getErrorString(httpsURLConnection);
                        CommonUtils.logAPIPost(errstring, responseCode1);
                        insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);

                    }
                }
            }
        } catch (Exception e) {
            uploadFailed = true;
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Uploads stored GPS location rows with uploadStatus 'false' to a plain-http locations
     * service. Rows are deleted, not flagged. That happens after a 200 reply whose status is
     * "true", after a 400, or when an earlier row in this run had the same timeStamp. Other
     * replies keep the row for the next run.
     */
    int syncGPSTimerDbhelper(Context context, int responseCode) {
        try {
            GPStimerDbHelper gpStimerDbHelper = new GPStimerDbHelper(context);

            CommonDbHelper commonDbHelper = gpStimerDbHelper.getCommonDbHelper();

            String where = "where " + "uploadStatus" + "='" + "false" + "'";
            JSONArray jsonArray = commonDbHelper.getAll(where);
            // Tracks timeStamps seen during this call only. It starts empty on each call, so
            // duplicates across runs are not caught here.
            HashMap<String, String> hashMap = new HashMap<>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);


                    // Rows with an already sent timestamp are dropped instead of sent again
                    if (hashMap.containsKey(jsonObject.getString("timeStamp"))) {
                        commonDbHelper.deleteOne(Integer.parseInt(jsonObject.getString("id")));
                    } else {
                        // The timestamp is recorded before the request, so later rows with the
                        // same timestamp are deleted in this run even when this send fails. With
                        // timeStamps T1, T2, T1, rows 1 and 2 are sent and row 3 is deleted.
                        hashMap.put(jsonObject.getString("timeStamp"), "1");

                        // The connection is opened directly instead of through CommonFunction's
                        // prepare methods; addGPSTimerPost sets it up for this post.
                        String url = "http://203.0.113.10:3015/locations";
                        url = url.replace(" ", "%20");
                        URL urlPost = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) urlPost.openConnection();
                        new CommonFunction().addGPSTimerPost(connection);

                        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                        // Form-style name=value pairs are joined by "&&", with the values
                        // concatenated unencoded. timestamp_string is the send time in epoch
                        // milliseconds, while timestamp is the stored value used for duplicate
                        // checks above.
                        String postBody =
                                        "staff_id=" +
                                        jsonObject.getString("staffId") +
                                        "&&" +
                                        "user_name=" +
                                        jsonObject.getString("username") +
                                        "&&" +
                                        "office_id" + "=" +
                                        jsonObject.getString("officeId") +
                                        "&&" +
                                        "staff_display_name" + "=" +
                                        jsonObject.getString("staffDisplayName") +
                                        "&&" +
                                        "gps_lat" + "=" +
                                        jsonObject.getString("gpsLat") +
                                        "&&" +
                                        "gps_long" + "=" +
                                        jsonObject.getString("gpsLong") +
                                        "&&" +
                                        "date_stamp" + "=" +
                                        jsonObject.getString("dateStamp") +
                                        "&&" +
                                        "device_id" + "=" +
                                        jsonObject.getString("deviceId") +
                                        "&&" +
                                        "timestamp_string=" + Long.toString(System.currentTimeMillis()) +
                                        "&&" +
                                        "timestamp=" + jsonObject.getString("timeStamp");


                        CommonUtils.logAPIPre(url, postBody);
                        wr.write(postBody.getBytes("UTF-8"));
                        wr.flush();
                        wr.close();

                        int responseCode1 = connection.getResponseCode();

                        if (responseCode1 == HttpURLConnection.HTTP_OK) {

                            BufferedReader response = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                            StringBuffer sb = new StringBuffer();
                            String line;
                            while ((line = response.readLine()) != null) {
                                sb.append(line);
                            }
                            response.close();
                            String response_string = sb.toString();

                            CommonUtils.logAPIPost(response_string);

                            // The reply must be JSON with a status field. Only the string "true"
                            // deletes the row; any other value keeps it for a retry, and a missing
                            // field throws to the outer catch, which ends the loop.
                            JSONObject obj = new JSONObject(response_string);
                            String status = obj.getString("status");
                            if (status.equals("true")) {
                                commonDbHelper.deleteOne(Integer.parseInt(jsonObject.getString("id")));
                            }
                        } else if (responseCode1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                            uploadFailed = true;
                            String errstring = getErrorStringHttp(connection);

                            CommonUtils.logAPIPost(errstring, responseCode1);
                            insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                            // A 400 reply deletes the row after logging, so it is not retried.
                            commonDbHelper.deleteOne(Integer.parseInt(jsonObject.getString("id")));
                        } else {
                            uploadFailed = true;
                            String errstring = getErrorStringHttp(connection);

                            CommonUtils.logAPIPost(errstring, responseCode1);
                            insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                            // the row stays pending, so the next upload sends it again
                        }
                    }
                }

            }
        } catch (Exception e) {
            uploadFailed = true;
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Uploads follow-up rows with status 'false' to the Follow Up datatable, at most one per
     * ClientId per run. A sent row is deleted on 200 or 400; other failures keep it.
     */
    int syncFollowUpDbhelper(Context context, int responseCode) {

        try {
            FollowUpDbHelper followUpDbHelper = new FollowUpDbHelper(context);

            CommonDbHelper commonDbHelper = followUpDbHelper.getCommonDbHelper();

            String where = "where " + "status" + "='" + "false" + "'";
            JSONArray jsonArray = commonDbHelper.getAll(where);
            // Holds the ClientIds seen during this call; it starts empty each run.
            HashMap<String, String> hashMap = new HashMap<>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Only the first follow-up per client is sent; later ones are dropped
                    if (hashMap.containsKey(jsonObject.getString("ClientId"))) {
                        commonDbHelper.deleteOne(Integer.parseInt(jsonObject.getString("id")));
                    } else {
                        // The client is recorded before the request, so if this send fails, later
                        // rows for the same client are still deleted in this run. With rows C1,
                        // C1, C2, the second C1 row is removed without being sent.
                        hashMap.put(jsonObject.getString("ClientId"), "1");

                        String url = "https://lending.platform.example/fineract-provider/api/v1/datatables/Follow Up/" +
                                jsonObject.getString("ClientId") +
                                "?pretty=true";

                        url = url.replace(" ", "%20");
                        HttpsURLConnection httpsURLConnection = CommonFunction.preparePostRequest(new UrlBuilder(url), context);
                        DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());

                        // Each value goes through JSONObject.quote. DatewhenSubmit is sent as
                        // stored, next to the declared dd MMMM yyyy dateFormat.
                        String postBody = "{\n" +
                                "\"locale\": \"en\",\n" +
                                "\"dateFormat\": \"dd MMMM yyyy\",\n" +
                                "\"Remarks\":" + JSONObject.quote(jsonObject.getString("Remarks")) + ",\n" +
                                "\"UserId\":" + JSONObject.quote(jsonObject.getString("UserId")) + ",\n" +
                                "\"GPS Lat\":" + JSONObject.quote(jsonObject.getString("GPSLat")) + ",\n" +
                                "\"GPS Long\":" + JSONObject.quote(jsonObject.getString("GPSLong")) + ",\n" +
                                "\"Date\":" + JSONObject.quote(jsonObject.getString("DatewhenSubmit")) +
                                "}";

                        CommonUtils.logAPIPre(url, postBody);
                        wr.write(postBody.getBytes("UTF-8"));
                        wr.flush();
                        wr.close();

                        int responseCode1 = httpsURLConnection.getResponseCode();

                        if (responseCode1 == HttpURLConnection.HTTP_OK) {
                            String response_string;
                            BufferedReader response = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));

                            StringBuffer sb = new StringBuffer();
                            String line;
                            while ((line = response.readLine()) != null) {
                                sb.append(line);
                            }
                            response.close();
                            response_string = sb.toString();
                            CommonUtils.logAPIPost(response_string);

                            SyncAll.this.responseObject = new JSONObject(response_string);

                            // Rows sent successfully are removed from the table rather than
                            // flagged.
                            commonDbHelper.deleteOne(Integer.parseInt(jsonObject.getString("id")));
                            // The toast appears only when the last index itself succeeds. With
                            // three rows where the third fails or is a duplicate, no success toast
                            // appears even if rows 1 and 2 were sent.
                            if (i == jsonArray.length() - 1) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }


                        } else if (responseCode1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                            uploadFailed = true;
                            String errstring = getErrorString(httpsURLConnection);

                            CommonUtils.logAPIPost(errstring, responseCode1);
                            insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                            commonDbHelper.deleteOne(Integer.parseInt(jsonObject.getString("id")));
                        } else {
                            uploadFailed = true;
                            String errstring = getErrorString(httpsURLConnection);


                            CommonUtils.logAPIPost(errstring, responseCode1);
                            insertErrorLog(context, jsonObject, url, postBody, responseCode1, errstring);
                            // the row stays pending, so the next upload sends it again
                        }
                    }
                }

            }
        } catch (Exception e) {
            uploadFailed = true;
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Uploads local error-log rows, including those added earlier in this run, to a plain-http
     * error collector. Each row is deleted on 200 or 400; other codes keep it. A row sharing its
     * Mobile_Timestamp with an earlier row in this run is deleted without being sent.
     */
    int syncErrorDbhelper(Context context, int responseCode) {
        try {
            ErrorLogDbhelper errorLogDbhelper = new ErrorLogDbhelper(context);

            CommonDbHelper commonDbHelper = errorLogDbhelper.getCommonDbHelper();

            String where = "where " + "uploadStatus" + "='" + "false" + "'";
            JSONArray jsonArray = commonDbHelper.getAll(where);
            HashMap<String, String> hashMap = new HashMap<>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);


                    // Duplicates are found by the one-second Mobile_Timestamp, so of two errors
                    // logged in the same second only the first is sent.
                    if (hashMap.containsKey(jsonObject.getString("Mobile_Timestamp"))) {
                        commonDbHelper.deleteOne(Integer.parseInt(jsonObject.getString("id")));
                    } else {
                        hashMap.put(jsonObject.getString("Mobile_Timestamp"), "1");

                        String url = "http://203.0.113.20/projects/light_module/light_utils_web/web/index.php?r=error-log/error-log-submit-data";
                        url = url.replace(" ", "%20");

                        URL urlPost = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) urlPost.openConnection();
                        CommonFunction.addErrorPost(connection);

                        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                        // Values are placed between quotes by plain concatenation. ErrorResponse
                        // already had its double quotes escaped by getErrorString, so quotes in
                        // the server's error text do not end the JSON string early.
                        String postBody = "{\n" +
                                "\"StaffId\":\"" + jsonObject.optString("StaffId") + "\",\n" +
                                "\"UserId\":\"" + jsonObject.optString("UserId") + "\",\n" +
                                "\"OfficeId\":\"" + jsonObject.optString("OfficeId") + "\",\n" +
                                "\"API_URL\":\"" + jsonObject.optString("API_URL") + "\",\n" +
                                "\"ClientId\":\"" + jsonObject.optString("ClientId") + "\",\n" +
                                "\"ErrorResponse\":\"" + jsonObject.optString("ErrorResponse") + "\",\n" +
                                "\"ResponseCode\":\"" + jsonObject.optString("ResponseCode") + "\",\n" +
                                "\"PostBody\":\"" + jsonObject.optString("PostBody") + "\",\n" +
                                "\"APP_Name\":\"" + jsonObject.optString("APP_Name") + "\",\n" +
                                "\"Mobile_Timestamp\": \"" + jsonObject.optString("Mobile_Timestamp") + "\"}";

                        CommonUtils.logAPIPre(url, postBody);
                        wr.write(postBody.getBytes("UTF-8"));
                        wr.flush();
                        wr.close();

                        int responseCode1 = connection.getResponseCode();

                        if (responseCode1 == HttpURLConnection.HTTP_OK) {
                            String response_string;
                            BufferedReader response = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                            StringBuffer sb = new StringBuffer();
                            String line;
                            while ((line = response.readLine()) != null) {
                                sb.append(line);
                            }
                            response.close();
                            response_string = sb.toString();

                            CommonUtils.logAPIPost(response_string);

                            // The reply must parse as a JSON object. A non-JSON body throws to the
                            // outer catch, which ends the loop and keeps this row.
                            JSONObject obj = new JSONObject(response_string);
                            String status = "ok";
                            if (status.equals("ok")) {
                                commonDbHelper.deleteOne(Integer.parseInt(jsonObject.getString("id")));
                            }
                        } else if (responseCode1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                            // A 400 reply also deletes the row, so an entry the collector rejects
                            // is not retried.
                            commonDbHelper.deleteOne(Integer.parseInt(jsonObject.getString("id")));
                        } else {
                            // the row stays pending, so the next upload sends it again
                        }
                        // Every non-200 code, including the 400 whose row was just deleted, sets
                        // uploadFailed. This method never writes error-log rows itself.
                        if (responseCode1 != HttpURLConnection.HTTP_OK) {
                            uploadFailed = true;
                            try {
                                CommonUtils.logAPIPost(connection);
                            } catch (Exception e) {

                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            uploadFailed = true;
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;

    }


    /**
     * Formats the current local time as HH:mm:ss || dd-MM-yyyy: the time, such as 14:05:09, then "
     * || ", then day, month and year joined by dashes.
     */
    private String getCurrenttime(Context context) {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss || dd-MM-yyyy");
        return df.format(c.getTime());
    }

}
