/*
 * Serves as the home menu: each tile opens a module screen, a floating button logs out, and
 * another tile uploads pending offline data. Both logout and the upload tile's visibility depend
 * on checkOfflinedata, which queries each module's local tables for pending rows, together with
 * the "upload_click" counter in the "main" preferences. onResume re-runs that check, calls
 * syncVersion and starts the location service once per "GPSTimerOn" flag. docompleteLogout wipes
 * the local tables and preferences, then opens LoginActivity in a cleared task. The inner
 * SyncAsyncTask downloads a report, replaces the high-ticket table's rows, sets the "highticketdd"
 * flag and opens the branch list.
 */
package com.obdanix.overduereport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdanix.overduereport.dbhelpers.BranchesDetailsDbHelper;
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
import com.obdanix.overduereport.doortodoor.DoortoDoorBranchActivity;
import com.obdanix.overduereport.gpstimer.LocationServiceM;
import com.obdanix.overduereport.highticketdd.BranchOfdd;
import com.obdanix.overduereport.highticketddblankform.HighticketddBlankForm;
import com.obdanix.overduereport.utils.network.UrlBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleScreenActivity extends AppCompatActivity {

    /**
     * Each LinearLayout acts as a menu tile; its click listener is attached in onCreate.
     */
    private LinearLayout par_collection, center_grading, upload_offline, highticket_dd,highticketBlankForm, doorTodoor;

    private FloatingActionButton logout_button;

    /**
     * The "main" preferences file is shared with docompleteLogout and SyncAsyncTask, which open it
     * by the same name, so they all read and write the same keys.
     */
    private SharedPreferences sharedpreferences_main;
    /**
     * This single editor is reused in onResume to set the GPSTimerOn flag.
     */
    private SharedPreferences.Editor sharededitor_main;

    private Context context;
    /**
     * Each module helper is paired with the CommonDbHelper it exposes; checkOfflinedata and
     * SyncAsyncTask run their queries, deletes and inserts through these CommonDbHelper fields.
     */
    private OverDueReportDbhelper overDueReportDbhelper;
    private CommonDbHelper overduecommondbhelper;

    private DoorToDoorDbhelper doorToDoorDbhelper;
    private CommonDbHelper doortodoorCommonDbHelper;

    private CenterGradingDbHelper centerGradingDbHelper;
    private CommonDbHelper submitgradingFormCommonDbHelper;

    private HightTicketDDdbhelper hightTicketDDdbhelper;
    private CommonDbHelper highticketCommonDbhelper;

    private CommonDbHelper gpstimerCommonDbhelper;
    private GPStimerDbHelper gpStimerDbHelper;

    private RejectHighticketdbhelper rejectHighticketdbhelper;
    private CommonDbHelper rejectCommonDbHelper;


    /**
     * onRequestPermissionsResult reacts only to results that come back with this code, and both
     * request calls send it.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page2);

        // The activity itself is kept as the context for the later helper and preferences calls,
        // including those made from listeners and setUserInfo.
        context=this;

//---------------------linear layouts-----------------------------------
        par_collection = findViewById(R.id.parcollection_linear);
        center_grading = findViewById(R.id.centergrading_linear);
        upload_offline = findViewById(R.id.upload_offline_linear);
        highticket_dd = findViewById(R.id.highticket_dd);
        highticketBlankForm = findViewById(R.id.highticketBlankForm);
        doorTodoor = findViewById(R.id.doorToDoor);

//-----------------------------------------------------------------------------

        logout_button=findViewById(R.id.logout_img);

        // The same file name is used by docompleteLogout, which clears it, so every key read here
        // starts out absent after a logout.
        sharedpreferences_main = context.getSharedPreferences("main", Context.MODE_PRIVATE);

        sharededitor_main = sharedpreferences_main.edit();

//------------------------db helpers------------------------------------------

        overDueReportDbhelper = new OverDueReportDbhelper(this);
        overduecommondbhelper = overDueReportDbhelper.getCommonDbHelper();

        doorToDoorDbhelper = new DoorToDoorDbhelper(this);
        doortodoorCommonDbHelper = doorToDoorDbhelper.getCommonDbHelper();

        centerGradingDbHelper = new CenterGradingDbHelper(this);
        submitgradingFormCommonDbHelper = centerGradingDbHelper.getCommonDbHelper();

        hightTicketDDdbhelper = new HightTicketDDdbhelper(this);
        highticketCommonDbhelper = hightTicketDDdbhelper.getCommonDbHelper();

        rejectHighticketdbhelper = new RejectHighticketdbhelper(this);
        rejectCommonDbHelper = rejectHighticketdbhelper.getCommonDbHelper();

        gpStimerDbHelper = new GPStimerDbHelper(this);
        gpstimerCommonDbhelper = gpStimerDbHelper.getCommonDbHelper();

//-----------------------------------------------------------------------------

        par_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ModuleScreenActivity.this, BranchActivity.class);
                startActivity(intent);
            }
        });


        doorTodoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ModuleScreenActivity.this, DoortoDoorBranchActivity.class);
                startActivity(intent);
            }
        });

        center_grading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ModuleScreenActivity.this, CenterGradingBranchesActiivy.class);
                startActivity(intent);
            }
        });

        highticketBlankForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ModuleScreenActivity.this,HighticketddBlankForm.class);
                startActivity(intent);
            }
        });

        highticket_dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(ModuleScreenActivity.this, BranchOfdd.class);
                startActivity(intent);
            }
        });


        logout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // checkOfflinedata returns true only when no module has pending rows, so this
                // branch asks only for confirmation.
                if (checkOfflinedata()) {

                    new AlertDialog.Builder(ModuleScreenActivity.this)
                            .setTitle("Logout ?")
                            .setMessage("Are you sure you want to logout?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    docompleteLogout(ModuleScreenActivity.this);
                                    // This branch also stops the location service by its class;
                                    // docompleteLogout stops it again through an action intent.
                                    stopService(new Intent(getBaseContext(), LocationServiceM.class));

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //nothingtodo
                                }
                            })
                            .setIcon(R.drawable.logout)
                            .show();

                } else {
                    // Pending rows exist here. The counter defaults to -1 when absent, so only a
                    // stored value of 1 or more blocks logout; for example, 0 shows the dialog,
                    // while 2 shows the upload toast.
                    if(sharedpreferences_main.getInt("upload_click",-1) < 1) {

                        new AlertDialog.Builder(ModuleScreenActivity.this)
                                .setTitle("Logout ?")
                                .setMessage("Are you sure you want to logout?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // docompleteLogout deletes all tables, so the pending rows
                                        // are removed along with everything else when logout is
                                        // confirmed on this path.
                                        docompleteLogout(ModuleScreenActivity.this);

                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(R.drawable.logout)
                                .show();
                    }else
                    {
                        Toast.makeText(ModuleScreenActivity.this,"Please upload offline data first.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // onResume makes this tile visible only under the same rule that blocks logout.
        upload_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked before the confirmation dialog; without a connection
                // only the toast appears and no sync starts.
                ConnectionDetector c = new ConnectionDetector(ModuleScreenActivity.this);
                if (c.isConnectingToInternet()) {

                    new AlertDialog.Builder(ModuleScreenActivity.this)
                            .setTitle("Are you sure you want to Upload?")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The reload field is set on this SyncAll instance before its
                                    // background sync starts; the dialog cannot be dismissed by
                                    // tapping outside, so the user must choose yes or no.
                                    SyncAll syncAll = new SyncAll();
                                    syncAll.reload = true;
                                    syncAll.syncApprovesInBackground(ModuleScreenActivity.this);

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //nothingtodo
                                }
                            }).show();
                } else {

                    Toast.makeText(ModuleScreenActivity.this,"Internet is not available.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The request goes out only when at least one of the four permissions is missing.
        // setUserInfo runs either way, without waiting for the result.
        if (!checkPermission()) {

            requestPermission();

        }

        setUserInfo();

    }

    /**
     * Fills the greeting and user details from the first row of the login table. Any failure, such
     * as an empty table (getJSONObject(0) throws) or a missing key, is caught and printed. Views
     * set before the failure keep their new text, and later views keep their layout defaults; the
     * greeting is set first, so it still shows if a name key is missing.
     */
    void setUserInfo() {
        try {

            TextView time_of_day_tv = findViewById(R.id.time_of_day_tv);
            TextView user_name_tv = findViewById(R.id.user_name_tv);
            TextView office_name_tv = findViewById(R.id.office_name_tv);
            TextView user_id_tv = findViewById(R.id.user_id_tv);

            LoginDbHelper loginDbHelper = new LoginDbHelper(context);
            CommonDbHelper commonDbHelper = loginDbHelper.getCommonDbHelper();

            JSONArray firstRecord = commonDbHelper.getFirstRecord();
            JSONObject current = firstRecord.getJSONObject(0);

            time_of_day_tv.setText(getTimeOfDay());
            user_name_tv.setText(current.getString("staffDisplayName"));
            office_name_tv.setText(current.getString("officeName"));
            user_id_tv.setText(current.getString("staffId"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when all nine counted queries return no rows, meaning nothing is waiting
     * for upload. Each query passes a raw "where column='value'" clause to getAll on the module's
     * CommonDbHelper.
     */
    private boolean checkOfflinedata() {
        // These four helpers are not fields, so they are created anew on each call, which happens
        // on every logout click and every onResume.
        HighTicketCropDbHelper cropDbHelper = new HighTicketCropDbHelper(context);
        CommonDbHelper crop_common_helper = cropDbHelper.getCommonDbHelper();

        FollowUpDbHelper followUpDbHelper = new FollowUpDbHelper(context);
        CommonDbHelper followup_common_helper = followUpDbHelper.getCommonDbHelper();

        GPStimerDbHelper gpstimerDbHelper = new GPStimerDbHelper(this);
        CommonDbHelper gpstimer_common_helper = gpstimerDbHelper.getCommonDbHelper();

        ErrorLogDbhelper errorLogDbhelper = new ErrorLogDbhelper(this);
        CommonDbHelper errorLog_common_helper = errorLogDbhelper.getCommonDbHelper();

        // Tables mark pending rows differently: overdue, door-to-door and center grading count
        // rows whose flag is 'true', while the rest count rows whose flag is 'false'. Each literal
        // must match how its module writes the flag.
        JSONArray overdue_branchArray = overduecommondbhelper.getAll("where " + "status" + "=" + "'true'");
        JSONArray center_grading_branchArray = submitgradingFormCommonDbHelper.getAll("where "+"upload_status"+"="+"'true'");
        JSONArray high_ticket_dd_Array = highticketCommonDbhelper.getAll("where "+ "status"+"="+"'false'");
        JSONArray door_to_door = doortodoorCommonDbHelper.getAll("where "+"status"+"="+"'true'");
        JSONArray reject_highticket_Array = rejectCommonDbHelper.getAll("where "+"RejectStatus"+"="+"'false'");
        JSONArray Undo_highticket_Array = rejectCommonDbHelper.getAll("where "+"UndoApprovalStatus"+"="+"'false'");

        JSONArray highticket_cropArray = crop_common_helper.getAll("where "+"UploadStatus"+"="+"'false'");
        JSONArray followupArray=followup_common_helper.getAll("where "+"status"+"="+"'false'");
        // pending GPS records are queried but do not block logout
        gpstimer_common_helper.getAll("where "+"uploadStatus"+"="+"'false'");
        JSONArray ErrorLogArray=errorLog_common_helper.getAll("where "+"uploadStatus"+"="+"'false'");


        // A single matching row anywhere makes the result false; for example, one follow-up row
        // with status 'false' sends logout into the upload_click check.
        if (overdue_branchArray.length() > 0 || center_grading_branchArray.length() > 0 || followupArray.length()>0 || highticket_cropArray.length()>0 || high_ticket_dd_Array.length() > 0 || ErrorLogArray.length() > 0 || door_to_door.length() > 0 || reject_highticket_Array.length()>0 || Undo_highticket_Array.length()>0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Static so other screens can call it, but the context is cast to Activity further down, so
     * callers must pass an Activity; both calls here pass this activity. The steps run in order:
     * delete the login rows, delete all tables, clear preferences, remove ticket allocation, stop
     * the service, start login, finish.
     */
    public static void docompleteLogout(Context context) {

        LoginDbHelper loginDbHelper = new LoginDbHelper(context);
        CommonDbHelper commonDbHelper = loginDbHelper.getCommonDbHelper();
        commonDbHelper.deleteAll();

        commonDbHelper = new CommonDbHelper(context);
        commonDbHelper.deleteAllTables();

        SharedPreferences settings = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        settings.edit().remove("grading_centerID").commit();
        settings.edit().remove("centerGradingObject").commit();
        settings.edit().remove("grading_form_object").commit();

        settings.edit().remove("highticketdd").commit();
        settings.edit().remove("GPSTimerOn").commit();
        // clear() empties the whole file after the single removals, so upload_click, GPSTimerOn
        // and every other key also reset, and the next session restarts the location service in
        // onResume.
        settings.edit().clear().commit();

        LoginActivity.removeTicketAllocation(context);

        // A context that is not an Activity makes this cast throw ClassCastException after the
        // data has already been wiped.
        Activity activity = (Activity) context;

        activity.stopService(new Intent("com.obdanix.overduereport.gpstimer.LocationServiceM").setPackage("com.obdanix.overduereport"));
        Intent i = new Intent(context, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the current task, so back from the
        // login screen cannot return to module screens of the wiped session.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);
        activity.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // syncVersion is called on every resume, including the first one right after onCreate.
        new CommonFunction().syncVersion(this);
        // The upload tile is shown only when pending rows exist and upload_click is at least 1; in
        // every other case it stays hidden.
        if (checkOfflinedata()) {
            upload_offline.setVisibility(View.GONE);
        } else {
            if(sharedpreferences_main.getInt("upload_click",-1) < 1) {
                upload_offline.setVisibility(View.GONE);
            }else
                {
                    upload_offline.setVisibility(View.VISIBLE);
                }
        }

        try {
            // The flag defaults to false and is stored as true before the service starts, so later
            // resumes do not start it again until logout clears the file. The service is addressed
            // by action name and package, not by class.
            if(!sharedpreferences_main.getBoolean("GPSTimerOn",false)) {
                sharededitor_main.putBoolean("GPSTimerOn",true).commit();
                startService(new Intent("com.obdanix.overduereport.gpstimer.LocationServiceM").setPackage("com.obdanix.overduereport"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Formats the current time as year-month-day, for example four-digit year, two-digit month and
     * two-digit day joined by hyphens, using the default locale.
     */
    private String getCurrentDate() {
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        return df.format(c);
    }

    /**
     * Returns true only when all four permissions are granted; a single denial makes onCreate
     * request all four again.
     */
    private boolean checkPermission() {

        int storageResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int coarseLocationResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int phoneStateResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        return storageResult == PackageManager.PERMISSION_GRANTED && coarseLocationResult == PackageManager.PERMISSION_GRANTED && fineLocationResult == PackageManager.PERMISSION_GRANTED && phoneStateResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // The order of this array matters, because onRequestPermissionsResult reads the results by
        // position: 0 storage, 1 coarse location, 2 fine location, 3 phone state.
        ActivityCompat.requestPermissions(this, new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        }, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which the platform returns when the request is
                // interrupted, leads to no toast and no retry.
                if (grantResults.length > 0) {
                    boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean coarseLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean fineLocationAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean phoneStateAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    if (storageAccepted && coarseLocationAccepted && fineLocationAccepted && phoneStateAccepted) {
                        //nothing to do
                        Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Only the storage permission's rationale is checked. When it is true,
                            // a dialog offers to request all four again, and the method returns.
                            // Otherwise the denial toast is the only reaction.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                                    Manifest.permission.READ_PHONE_STATE},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The Cancel button has a null listener, so it only dismisses the dialog and no request is
     * sent again.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(ModuleScreenActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Maps the hour to a greeting: 0–11 gives morning, 12–15 afternoon, and 16–23 evening, with
     * two branches giving the same text. For example, hour 15 gives afternoon and hour 16 gives
     * evening. Each greeting ends with ", ", and the empty default is never returned for a valid
     * hour.
     */
    public String getTimeOfDay() {
        String greetings = "";
        Calendar calendar = Calendar.getInstance();
        int hourofday = calendar.get(Calendar.HOUR_OF_DAY);
        if (hourofday >= 0 && hourofday < 12) {
            greetings = "Good Morning, ";
        } else if (hourofday >= 12 && hourofday < 16) {
            greetings = "Good Afternoon, ";
        } else if (hourofday >= 16 && hourofday < 21) {
            greetings = "Good Evening, ";
        } else if (hourofday >= 21 && hourofday < 24) {
            greetings = "Good Evening, ";
        }

        return greetings;
    }


    /**
     * Runs in three phases: onPreExecute shows a blocking dialog on the UI thread, doInBackground
     * fetches the report and rewrites the high-ticket table through the outer
     * highticketCommonDbhelper, and onPostExecute either shows the error or opens the branch list.
     */
    class SyncAsyncTask extends AsyncTask<Void, Void, Void> {

        private BranchesDetailsDbHelper branchesDetailsDbHelper;
        private CommonDbHelper branchdetailscommondbhelper;

        /**
         * The branch-details helper is built in the constructor, so it is created on whichever
         * thread constructs the task.
         */
        public SyncAsyncTask() {
            branchesDetailsDbHelper = new BranchesDetailsDbHelper(ModuleScreenActivity.this);
            branchdetailscommondbhelper = branchesDetailsDbHelper.getCommonDbHelper();
        }

        private String global_branchname;
        private ProgressDialog barProgressDialog;
        private String status;
        /**
         * The empty string means success; the background code sets a message on every failure
         * path, and onPostExecute checks only this field.
         */
        public String problemString = "";


        JSONObject tempJObj = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so the user waits until onPostExecute closes it.
            barProgressDialog = new ProgressDialog(ModuleScreenActivity.this);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Loading...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                String Url = "https://server.example/fineract-provider/api/v1/runreports/New DD form - API?pretty=true";
                // Only spaces are percent-encoded; the report name contains spaces, and the query
                // string needs no other encoding.
                Url = Url.replace(" ", "%20");

                HttpsURLConnection urlConnection = CommonFunction.prepareGetRequest(new UrlBuilder(Url),ModuleScreenActivity.this);
                int statusCode = urlConnection.getResponseCode();

                // Only 200 is parsed. 401 is reported as an authentication error, and any other
                // code or thrown exception is reported as a network error.
                if (statusCode == HttpsURLConnection.HTTP_OK) {

                    // The body is read line by line and joined without line breaks, which does not
                    // affect JSON parsing.
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream()));

                    String line;
                    StringBuffer response = new StringBuffer();

                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                    br.close();

                    String jsonString = response.toString();

                    JSONObject object = new JSONObject(jsonString);

                    // Both keys must be present. A missing key throws, the catch block reports
                    // "Network Error", and the existing rows are kept because the delete below has
                    // not yet run.
                    JSONArray columnofheaders = object.getJSONArray("columnHeaders");
                    JSONArray dataofArray = object.getJSONArray("data");

                    // The table is emptied only after the response has parsed, so the server rows
                    // replace the local ones. An exception inside the loop leaves only the rows
                    // inserted before it.
                    highticketCommonDbhelper.deleteAll();

                    for (int k = 0; k < dataofArray.length(); k++) {

                        // optJSONObject returns null for an entry that is not an object, and the
                        // next call then throws NullPointerException, which the catch block
                        // reports as "Network Error".
                        JSONObject rowobject = dataofArray.optJSONObject(k);

                        JSONArray data_array = rowobject.optJSONArray("row");

                        JSONObject data_obj=new JSONObject();

                        // Each row is a positional array. optString returns an empty string for an
                        // index past the end, so short rows give empty fields instead of failing.
                        data_obj.put("BranchName", data_array.optString(0));
                        data_obj.put("CenterName", data_array.optString(1));
                        data_obj.put("ClientId", data_array.optString(2));
                        data_obj.put("ClientName", data_array.optString(3));
                        data_obj.put("ClientVoterID", data_array.optString(4));
                        data_obj.put("ClientAdhaarCardNo", data_array.optString(5));
                        data_obj.put("ClientRationCardNo", data_array.optString(6));
                        data_obj.put("ClientAge", data_array.optString(7));
                        data_obj.put("Husband_Name", data_array.optString(8));
                        data_obj.put("Husband_Age", data_array.optString(9));
                        data_obj.put("Husband_VoterID", data_array.optString(10));
                        data_obj.put("Husband_Adhaar", data_array.optString(11));
                        data_obj.put("Name_of_Other_MFI1", data_array.optString(12));
                        data_obj.put("EMI_of_Other_MFI1_Monthly", data_array.optString(13));
                        data_obj.put("Outstanding_MFI1", data_array.optString(14));
                        data_obj.put("Name_of_Other_MFI2", data_array.optString(15));
                        data_obj.put("EMI_of_Other_MFI2_Monthly", data_array.optString(16));
                        data_obj.put("Outstanding_MFI2", data_array.optString(17));
                        data_obj.put("Name_of_Other_MFI3", data_array.optString(18));
                        data_obj.put("EMI_of_Other_MFI3_Monthly", data_array.optString(19));
                        data_obj.put("Outstanding_MFI3", data_array.optString(20));
                        data_obj.put("Name_of_Other_MFI4", data_array.optString(21));
                        data_obj.put("EMI_of_Other_MFI4_Monthly", data_array.optString(22));
                        data_obj.put("Outstanding_MFI4", data_array.optString(23));
                        data_obj.put("Light_Vintage_Month", data_array.optString(24));
                        data_obj.put("Light_OS", data_array.optString(25));
                        data_obj.put("Existing_EMI_of_Light", data_array.optString(26));
                        data_obj.put("New_EMI_of_Light", data_array.optString(27));
                        data_obj.put("LoanFrequency", data_array.optString(28));
                        data_obj.put("Existing_Loan_purpose", data_array.optString(29));
                        data_obj.put("New_Loan_purpose", data_array.optString(30));
                        data_obj.put("New_Loan_ProductId", data_array.optString(31));
                        data_obj.put("Earning_or_total_members", data_array.optString(32));
                        data_obj.put("No_of_cows_or_buffaloes", data_array.optString(33));
                        data_obj.put("Daily_Milk_Quantity_in_lts", data_array.optString(34));
                        data_obj.put("Avg_Milk_Price", data_array.optString(35));
                        data_obj.put("Monthly_milk_income", data_array.optString(36));
                        data_obj.put("Husband_Income_source", data_array.optString(37));
                        data_obj.put("Husband_Income", data_array.optString(38));
                        data_obj.put("Income_source_family_members", data_array.optString(39));
                        data_obj.put("Income_from_family_members", data_array.optString(40));
                        data_obj.put("Land_in_Bigha", data_array.optString(41));
                        data_obj.put("Other_Income", data_array.optString(42));
                        data_obj.put("Monthly_Income", data_array.optString(43));
                        data_obj.put("Savings", data_array.optString(44));
                        data_obj.put("Eligible_Loan_amount", data_array.optString(45));
                        data_obj.put("Date_of_Disbursal", data_array.optString(46));
                        data_obj.put("DD_conducted_by", data_array.optString(47));
                        data_obj.put("Contact_number", data_array.optString(48));
                        data_obj.put("Remarks", data_array.optString(49));
                        data_obj.put("PrepaymentAmount", data_array.optString(50));
                        data_obj.put("New_Loan_Amount", data_array.optString(51));
                        data_obj.put("DBT_Amount", data_array.optString(52));
                        data_obj.put("Total_EMI_Others_MFI", data_array.optString(53));
                        data_obj.put("Total_Members", data_array.optString(54));

                        // Fields are mapped by array index, not by the order of these puts: 55 is
                        // Client_Income_Source, 56 Client_Income, 57 New_Loan_Id, and 58–61 are
                        // the bank and family fields.
                        data_obj.put("bank_name", data_array.optString(58));
                        data_obj.put("ifsc_code", data_array.optString(59));
                        data_obj.put("bank_account_number", data_array.optString(60));
                        data_obj.put("family_details", data_array.optString(61));

                        data_obj.put("Client_Income_Source", data_array.optString(55));

                        data_obj.put("Client_Income", data_array.optString(56));

                        data_obj.put("New_Loan_Id", data_array.optString(57));

                        // remaining fields start empty

                        data_obj.put("status", "");
                        data_obj.put("yearsInBusiness", "");
                        data_obj.put("familyHealthEt", "");
                        data_obj.put("houseOwnership", "");
                        data_obj.put("stayLocation", "");
                        data_obj.put("transport", "");
                        data_obj.put("referenceCheck", "");
                        data_obj.put("centreMeetingAttendance", "");
                        data_obj.put("loanUtilization", "");
                        data_obj.put("mgtAttendance", "");
                        data_obj.put("DD_Date", "");
                        data_obj.put("landIrrigation", "");
                        data_obj.put("electiricityBill", "");
                        data_obj.put("electiricity", "");

                        // Rows are stored with an empty status, which checkOfflinedata's
                        // high-ticket filter (status='false') does not match, so freshly
                        // downloaded rows do not count as pending.
                        highticketCommonDbhelper.insert(data_obj);

                    }
                    String test = highticketCommonDbhelper.getAll("").toString();
                } else if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    problemString = "Authentication Error";
                } else {
                    problemString = "Network Error";
                }

            } catch (Exception e) {
                // Any exception, whether from the connection, parsing or insertion, gives the same
                // message as a non-200, non-401 response code.
                problemString = "Network Error";
                status = "Please enter valid username and password";
                Log.d("exception", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog is closed before the result is checked, so it closes on both success and
            // failure.
            barProgressDialog.cancel();
            // After an error only the error is shown: the flag is not set and the branch list
            // does not open.
            if (!problemString.equals("")) {
                Toast.makeText(ModuleScreenActivity.this, problemString, Toast.LENGTH_SHORT).show();
                return;
            }
            // The flag is written to the same "main" file that docompleteLogout clears, so it
            // lasts only until the next logout.
            ModuleScreenActivity.this.getApplicationContext().getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("highticketdd", "true").commit();
            Intent intent=new Intent(ModuleScreenActivity.this, BranchOfdd.class);
            startActivity(intent);

        }

    }
}
