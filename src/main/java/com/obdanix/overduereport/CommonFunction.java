/*
 * Gathers helpers used across the app: date formatting, preconfigured HTTP(S) connections to the
 * server API, dialogs and toasts, and a background app-version check. Most connection builders
 * read the access token from the "main" shared preferences and append it to the URL as a query
 * parameter before opening the connection. Callers then write any body and read the response
 * themselves. PostData instead sends the request itself, taking the endpoint path, HTTP method and
 * optional body from a JSON object, and returns the body text. syncVersion stores its context in a
 * field that the SyncVersion task later reads on the main thread, and its dialog casts that
 * context to Activity.
 */
package com.obdanix.overduereport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.LoginDbHelper;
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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFunction {
    private ProgressDialog barProgressDialog;
    /**
     * Name of the shared preferences file that holds the access token. uploadreset opens the same
     * file through the literal "main".
     */
    public static final String PREF_MAIN = "main";
    public boolean testing = false;
    public String alertMessage = "Alert";
    public String please_syncMessage = "Please Upload offline data";
    /**
     * These three fields hold JSON key names, not values: PostData looks up the request body,
     * endpoint path and HTTP verb under "request_params", "murl" and "method".
     */
    public String request_params = "request_params";

    public String murl = "murl";
    public String method = "method";

    /**
     * Set by syncVersion and read in SyncVersion.onPostExecute to build dialogs and start
     * activities.
     */
    Context context = null;
    /**
     * Raw response body of the version fetch. It stays "" until a fetch returns 200.
     */
    String versionNumberWeb = "";


    /**
     * PostData Base64-encodes this "user:password" text into its Basic Authorization header.
     */
    String userCredentials = "USERNAME:PASSWORD";


    /**
     * Formats the device's current time in its default time zone and locale as two-digit day,
     * two-digit month and four-digit year, separated by slashes.
     */
    public static String currentDateWithSlashes(){

        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
        String wantedFormat = sdf.format(currentTime);
        Log.d("CurrentDatewithPlus",wantedFormat);
        return wantedFormat;

    }

    /**
     * "MMMM" gives the full month name in the default locale, so the output text depends on the
     * device language.
     */
    public static String currentDateWithSpace(){

        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf= new SimpleDateFormat("dd MMMM yyyy");
        String wantedFormat = sdf.format(currentTime);
        Log.d("CurrentDatewithSpace",wantedFormat);
        return wantedFormat;

    }



    /**
     * Configures a connection the caller opened for a JSON POST. It must run before the connection
     * connects, because setRequestMethod throws once connected. Any such exception is swallowed,
     * which leaves the connection only partly configured.
     */
    public static void addErrorPost(HttpURLConnection con) {
        try {
            con.setRequestProperty("Content-Type",
                    "application/json");
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setDoOutput(true);
        } catch (Exception e) {
        }
    }

    /**
     * Shared setup for the POST and PUT builders. When no token is saved, the token parameter is
     * still added with an empty value. The URL must be https, or the cast throws
     * ClassCastException to the caller. The hostname verifier only delegates to the default one.
     */
    private static HttpsURLConnection prepareRequest(UrlBuilder urlBuilder, Context mContext) throws IOException {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_MAIN, Context.MODE_PRIVATE);
        String builtUrl = urlBuilder.addParam("access_token", pref.getString("AccessToken", "")).build();
        URL url = new URL(builtUrl);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setRequestProperty("Fineract-Platform-TenantId", "TENANT_ID");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        connection.setDoOutput(true);
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });
        return connection;
    }

    /**
     * Returns null when building, opening or casting fails, so callers must null-check before
     * writing a body.
     */
    public static HttpsURLConnection preparePostRequest(UrlBuilder urlBuilder, Context mContext) {
        HttpsURLConnection con = null;
        try {
            con = prepareRequest(urlBuilder, mContext);
            con.setRequestMethod("POST");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return con;
    }

    /**
     * Same as preparePostRequest but with PUT. Failures are dropped without any logging.
     */
    public static HttpsURLConnection preparePutRequest(UrlBuilder urlBuilder, Context mContext) {
        HttpsURLConnection con = null;
        try {
            con = prepareRequest(urlBuilder, mContext);
            con.setRequestMethod("PUT");
        } catch (Exception e) {
        }
        return con;
    }

    /**
     * Repeats prepareRequest's setup with GET and without enabling output. The preferences lookup
     * sits outside the try. Only IOException is caught, so a non-https URL makes the cast throw to
     * the caller.
     */
    public static HttpsURLConnection prepareGetRequest(UrlBuilder urlBuilder, Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_MAIN, Context.MODE_PRIVATE);
        String builtUrl = urlBuilder.addParam("access_token", pref.getString("AccessToken", "")).build();

        URL url = null;
        HttpsURLConnection connection = null;
        try {
            url = new URL(builtUrl);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Fineract-Platform-TenantId", "TENANT_ID");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * Plain HttpURLConnection variant of prepareGetRequest. It accepts http as well as https URLs
     * and sets no hostname verifier.
     */
    public static HttpURLConnection prepareHttpGetRequest(UrlBuilder urlBuilder, Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_MAIN, Context.MODE_PRIVATE);
        String builtUrl = urlBuilder.addParam("access_token", pref.getString("AccessToken", "")).build();

        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(builtUrl);
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("Fineract-Platform-TenantId", "TENANT_ID");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * POST builder on a plain HttpURLConnection. Unlike prepareRequest it sets no User-Agent, and
     * any exception is swallowed, so the result is null when opening fails.
     */
    public static HttpURLConnection preparePostForClientActivation(UrlBuilder urlBuilder, Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_MAIN, Context.MODE_PRIVATE);
        String builtUrl = urlBuilder.addParam("access_token", pref.getString("AccessToken", "")).build();
        URL url = null;
        HttpURLConnection con = null;
        try {

            url = new URL(builtUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Fineract-Platform-TenantId", "TENANT_ID");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
        } catch (Exception e) {
        }
        return con;

    }


    /**
     * Stores 3 under "upload_click" with a synchronous commit. It returns false only if an
     * exception is thrown.
     */
    public static boolean uploadreset(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("main", Context.MODE_PRIVATE);
            preferences.edit().putInt("upload_click", 3).commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Reads userId from the first record of the login table. optString yields "" when the key or
     * the record is absent.
     */
    public static String getLoginUserId(Context mContext) {
        CommonDbHelper commonDbHelper = new LoginDbHelper(mContext).getCommonDbHelper();
        // Starts as an empty object so that, if getFirstRecord has no entry at index 0 and
        // getJSONObject throws, optString still has an object to read.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = commonDbHelper.getFirstRecord().getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.optString("userId");
    }


    /**
     * @return current time formatted with the given pattern, or null if the pattern is invalid
     */
    public static String getCurrentTimestamp(String pattern) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the toast to the activity's UI thread, so it can be called from background work such
     * as doInBackground. The toast uses the separate context argument.
     */
    public static void showtoastonUIThread(final AppCompatActivity activity, final Context context, final String msg) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Deletes the app's private database file "overdue.db". Whether a file existed is not
     * reported.
     */
    public void deleteDatabaseM(Context context) {
        context.deleteDatabase("overdue.db");
    }

    /**
     * The dialog cannot be cancelled and has one button. That button opens location settings and
     * finishes the current screen, so context must be an Activity or the cast throws.
     */
    public void showGPSDisabledAlertToUser(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton(
                        "Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                ((Activity) context).startActivity(callGPSSettingIntent);
                                ((Activity) context).finish();
                            }
                        });


        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * Parses with inputPattern and re-formats with outputPattern. For example, input "yyyy-MM-dd"
     * and output "dd/MM/yyyy" reverse the field order. It returns null when date is null or does
     * not match. An invalid pattern throws from the constructors, outside the try.
     */
    public String changeDateFormat(String date, String inputPattern, String outputPattern) {
        String formattedDate = null;
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        try {
            formattedDate = outputFormat.format(inputFormat.parse(date));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return formattedDate;
    }


    /**
     * Shows an alert titled with whichServer. The empty listener relies on the dialog dismissing
     * itself when its button is pressed.
     */
    public void showAlertDialog(final String message, final String whichServer, Context ctx) {
        new AlertDialog.Builder(ctx)
                .setTitle(whichServer)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    /**
     * This sends a form-encoded POST. It has the same ordering rule as addErrorPost, and failures
     * are ignored.
     */
    public void addGPSTimerPost(HttpURLConnection con) {
        try {
            con.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setDoOutput(true);
        } catch (Exception e) {
        }
    }

    /**
     * Sets only the request method to GET and adds no headers. Errors, such as the connection
     * already being connected, are swallowed.
     */
    public void addCommonHeadersGetNormalOne(HttpURLConnection con) {

        try {
            con.setRequestMethod("GET");


        } catch (Exception e) {
        }
    }


    /**
     * Blocks on the network, so it must run off the main thread. Any exception there, or a missing
     * "murl" or "method" key, is caught and yields "". Non-200 responses also return "".
     */
    public String PostData(final Context context, final JSONObject jsonObject) {
        String response = "";
        try {
            // Create URL
            String murl = "https://fineract.example/fineract-provider/api/v1/";

            // The path is appended directly to a base ending in "/", so "clients" becomes the base
            // followed by "clients". A leading slash would produce "//".
            murl += jsonObject.getString(this.murl);
            URL endpoint = new URL(murl);
            HttpsURLConnection myConnection =
                    (HttpsURLConnection) endpoint.openConnection();


            byte[] message = userCredentials.getBytes();
            // NO_WRAP keeps the encoded text on one line. The default flags append a line break,
            // which would corrupt the header value.
            String encoded = Base64.encodeToString(message, Base64.NO_WRAP);
            String basic = "Basic";

            myConnection.setRequestProperty("Authorization", basic + " " + encoded);


            myConnection.setRequestProperty("Content-Type", "application/json");
            // An unsupported verb string makes setRequestMethod throw ProtocolException, ending in
            // the catch below.
            myConnection.setRequestMethod(jsonObject.getString(method));
            myConnection.setDoOutput(true);


            DataOutputStream wr = new DataOutputStream(
                    myConnection.getOutputStream());

            // Without a "request_params" key the stream is still opened and closed, so the request
            // goes out with an empty body.
            if (jsonObject.has(request_params)) {
                // The local variable shadows the field, so this.request_params is needed to fetch
                // the key name rather than the body.
                String request_params = jsonObject.getString(this.request_params);
                CommonUtils.logAPIPre(murl, request_params);
                wr.write(request_params.getBytes("UTF-8"));
            }
            wr.flush();
            wr.close();


            // Only exactly 200 counts as success. A 201 or 204 is logged as a failure and the
            // method returns "".
            if (myConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Success
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(myConnection.getInputStream()));
                String inputLine;
                StringBuffer responseBuffer = new StringBuffer();

                // readLine strips line breaks, so a multi-line body is joined into one line.
                while ((inputLine = in.readLine()) != null) {
                    responseBuffer.append(inputLine);
                }
                in.close();

                System.out.println(responseBuffer.toString());
                response = responseBuffer.toString();


                CommonUtils.logAPIPost(response);

                Log.d("response1", response);
                return response;
            } else {
                // Hands the connection itself to the logger so it can record the error response.
                CommonUtils.logAPIPost(myConnection);
            }

        } catch (Exception e) {
            Log.d("exception", e.toString());

        }
        return response;
    }

    /**
     * Only the GPS provider is checked. Network-based location being on still triggers the prompt.
     */
    public void checkGps(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gpsEnabled) {

            showGPSDisabledAlertToUser(mContext);
        }
    }

    /**
     * Must be called on the main thread, because AsyncTask.execute requires it and onPostExecute
     * shows dialogs with the stored context.
     */
    public void syncVersion(final Context context) {
        this.context = context;
        new SyncVersion().execute();
    }

    /*****
     * Fetches the latest published app version and asks the user to upgrade if it is newer
     ****/
    class SyncVersion extends AsyncTask<Void, Void, Void> {
        private String status;
        public String problemString = "";

        @Override
        protected Void doInBackground(Void... param) {
            try {
                String week = "https://versions.example/?r=versions/get-version&app_id=APP_ID";
                // Create URL
                URL endpoint2 = new URL(week);
                HttpsURLConnection myConnection =
                        (HttpsURLConnection) endpoint2.openConnection();

                myConnection.setRequestMethod("GET");

                myConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                myConnection.setDoOutput(true);


                DataOutputStream wr2 = new DataOutputStream(
                        myConnection.getOutputStream());
                wr2.writeBytes("");
                wr2.flush();
                wr2.close();


                // Any code other than 200 leaves versionNumberWeb unchanged.
                if (myConnection.getResponseCode() == 200) {
                    // Success
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(myConnection.getInputStream()));
                    String inputLine;
                    StringBuffer respo_buff = new StringBuffer();

                    // The whole body becomes the version string. A body of "2.3.1" followed by a
                    // newline yields "2.3.1", because readLine drops the break.
                    while ((inputLine = in.readLine()) != null) {
                        respo_buff.append(inputLine);
                    }
                    in.close();

                    String mresponse = respo_buff.toString();

                    // Written on the background thread and read in onPostExecute, which AsyncTask
                    // runs afterwards on the main thread.
                    versionNumberWeb = mresponse;
                    Log.d("versionNumber", versionNumberWeb);


                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            try {
                String versionCodeString = "";
                // getPackageInfo can throw NameNotFoundException, which the outer catch handles by
                // skipping the check.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                versionCodeString = pInfo.versionName;
                // The dot is escaped because split takes a regex. A bare "." would match every
                // character and leave no parts.
                String[] versionCodeParts = versionCodeString.split("\\.");

                // Both versions are compared number by number between the dots, a missing one
                // counting as 0, so "1.10" is newer than "1.9.5". If the web fetch failed,
                // versionNumberWeb is still empty, parsing throws, and the catch below skips the
                // dialog.
                String[] versionCodeWebParts = versionNumberWeb.split("\\.");
                int compare = 0;
                // The loop stops at the first part that differs. Installed "2.0" against web
                // "2.0.0" compares 2 with 2, 0 with 0, then 0 with 0, so compare stays 0 and no
                // dialog appears. A non-numeric part such as "3-beta" throws NumberFormatException
                // and also skips the dialog.
                for (int i = 0; compare == 0 && i < Math.max(versionCodeParts.length, versionCodeWebParts.length); i++) {
                    compare = Float.compare(i < versionCodeParts.length ? Float.parseFloat(versionCodeParts[i]) : 0,
                            i < versionCodeWebParts.length ? Float.parseFloat(versionCodeWebParts[i]) : 0);
                }
                // A dialog appears only when the installed version is older. An installed "2.1"
                // against a web "2.0" gives a positive result and is ignored.
                if (compare < 0) {
                    // The dialog cannot be cancelled, so the user must press its only button,
                    // which leads to the store listing.
                    new AlertDialog.Builder(context)
                            .setTitle("Please download latest version of app")
                            .setMessage("Latest Version is available on Playstore. Please Upgrade the Application from Play Store.")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The package name forms the id parameter of the store
                                        // listing URL.
                                        String versionName = context.getPackageName();
                                        String url = "https://play.google.com/store/apps/details?id=" + versionName;
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        ((Activity) context).startActivity(i);
                                        // After the viewer starts, the dialog is cancelled and the
                                        // Activity finished. Returning to the app therefore does
                                        // not land on this screen.
                                        dialog.cancel();
                                        ((Activity) context).finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
