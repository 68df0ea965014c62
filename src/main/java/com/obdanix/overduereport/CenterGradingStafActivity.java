/*
 * Lists the distinct staff names found in the local grading table for one branch (the "branchname"
 * extra) and, on a tap, makes sure that staff member's centers exist locally before opening
 * CenterGradingCentersActivity2. If the first matching row has center_insert_status "true", the
 * center list opens straight away. Otherwise, when online, GettingCenterforStaffAsyncTask runs
 * getCenterGradingCenters off the main thread: it downloads today's meeting centers and writes
 * them to the next-day centers table and the grading table. onPostExecute then opens the list or
 * shows the returned message. staff_Array is set by the click handler and is also read by
 * getCenterGradingCenters, which takes branch and staff details from its first row.
 */
package com.obdanix.overduereport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdanix.overduereport.dbhelpers.BranchesDetailsDbHelper;
import com.obdanix.overduereport.dbhelpers.CenterGradingDbHelper;
import com.obdanix.overduereport.dbhelpers.CenterNextDayDbHelper;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.utils.network.UrlBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterGradingStafActivity extends AppCompatActivity {

    private ListView staffList;
    /**
     * Every grading row of the branch, one per center, so a staff name can appear many times; lst
     * holds the de-duplicated names and is what the list shows and what click positions index.
     */
    private JSONArray staffarray;
    private ArrayList<String> lst;
    private CommonDbHelper centergradingcommonDbHelper;
    private BranchesDetailsDbHelper branchesDetailsDbHelper;
    private CommonDbHelper branchdetailscommondbhelper;
    private CenterGradingDbHelper centerGradingDbHelper;
    private String branchname;
    /**
     * Grading rows for the last tapped staff and branch; set on the main thread before the task
     * starts and read by getCenterGradingCenters on the background thread.
     */
    JSONArray staff_Array;
    private TextView title;

    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centerlist);

        staffList = findViewById(R.id.centerlist);

        title = findViewById(R.id.ddtext);
        title.setText("Center Grading Staff");

        branchesDetailsDbHelper = new BranchesDetailsDbHelper(this);
        branchdetailscommondbhelper = branchesDetailsDbHelper.getCommonDbHelper();
        lst = new ArrayList<String>();
        centerGradingDbHelper = new CenterGradingDbHelper(this);
        centergradingcommonDbHelper = centerGradingDbHelper.getCommonDbHelper();
        Bundle extras = getIntent().getExtras();
        branchname = extras.getString("branchname");
        // The names are loaded once here and are not reloaded when the screen resumes.
        setStaffStructure(branchname);
        // staffarray is empty exactly when lst is, because de-duplication keeps one entry for each
        // distinct name.
        if (staffarray.length() != 0) {
            AdapterMembers adapter = new AdapterMembers();
            staffList.setAdapter(adapter);
        } else {
            CommonFunction MSG = new CommonFunction();
            MSG.showAlertDialog("No Staff Available", "", this);
        }

        staffList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // The position indexes lst, the de-duplicated names, not staffarray, whose rows no
                // longer line up with list positions.
                final String staffName = lst.get(position);
                staff_Array = centergradingcommonDbHelper.getAll(" where staffName='" + escapeSql(staffName) + "' AND branch_name='" + escapeSql(branchname) + "'");
                JSONObject staffRow = staff_Array.optJSONObject(0);
                // A name still listed whose rows are gone is no longer available.
                if (staffRow == null) {
                    CommonFunction MSG = new CommonFunction();
                    MSG.showAlertDialog("No Staff Available", "", CenterGradingStafActivity.this);
                    return;
                }
                try {
                    // getString throws when the key is missing; the catch below only logs it, so
                    // nothing opens for that tap.
                    String center_insert_Status = staffRow.getString("center_insert_status");

                    // Only the exact string "true" skips the download; "false", or any other
                    // value, sends the staff member through the network path.
                    if (center_insert_Status.equals("true")) {
                        Intent intent = new Intent(CenterGradingStafActivity.this, CenterGradingCentersActivity2.class);
                        intent.putExtra("staffName", staffName);
                        intent.putExtra("branchname", branchname);
                        startActivity(intent);
                    } else {
                        ConnectionDetector cd = new ConnectionDetector(CenterGradingStafActivity.this);
                        if (cd.isConnectingToInternet()) {
                            new GettingCenterforStaffAsyncTask(staffName, staffRow).execute();
                        } else {
                            CommonFunction MSG = new CommonFunction();
                            MSG.showAlertDialog("No Internet Available", "", CenterGradingStafActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs on the AsyncTask's background thread. It writes one row per center into both the
     * next-day centers table and the grading table. Any exception is only logged, so rows inserted
     * before the failure stay. Answers "" when centers were stored, else the message to show.
     */
    private String getCenterGradingCenters(Context context, String staffName, JSONObject staffRow) {
        CenterNextDayDbHelper centerNextDayDbHelper = new CenterNextDayDbHelper(this);
        CommonDbHelper commonDbHelper = centerNextDayDbHelper.getCommonDbHelper();
        // Branch and staff fields come from staff_Array's first row, while the officeId in the URL
        // comes from staffRow; the click handler passes that same first row, so both agree.
        JSONObject eo = staff_Array.optJSONObject(0);
        String branch_id = eo.optString("branch_id");
        String branch_name = eo.optString("branch_name");
        String staffname = eo.optString("staffName");
        String staffid = eo.optString("staffId");
        try {
            // The pattern joins day, English month name and year with '+', which a query string
            // reads as spaces, and the same pattern is sent as dateFormat; Locale.ENGLISH keeps
            // month names English on any device locale.
            SimpleDateFormat dateformat = new SimpleDateFormat("dd+MMMM+yyyy", Locale.ENGLISH);
            Calendar cal = Calendar.getInstance();
            // Adding zero days leaves the calendar at the current moment, so meetingDate is today.
            cal.add(Calendar.DATE, 0);
            Date today = cal.getTime();
            String date = dateformat.format(today);
            String url = "https://fineract.example/fineract-provider/api/v1/centers?dateFormat=dd+MMMM+yyyy&locale=en&meetingDate=" + date + "&officeId=" + staffRow.getString("branch_id") + "&staffId=" + staffid;
            HttpsURLConnection urlConnection = CommonFunction.prepareGetRequest(new UrlBuilder(url), this);
            StringBuffer response = new StringBuffer();

            // A status other than 200, or an empty top-level array, skips the body and falls
            // through to "Network Error".
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line = "";
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();
                urlConnection.disconnect();
                String json = response.toString();
                JSONArray jsonarray = new JSONArray(json);
                // Only the first element of the response array is read; its meetingFallCenters
                // array holds the centers.
                if (jsonarray.length() > 0) {
                    JSONObject eo1 = jsonarray.getJSONObject(0);
                    JSONArray centersArray = eo1.getJSONArray("meetingFallCenters");
                    // Old grading rows for this staff and branch, including the one just read, are
                    // removed only once centers have come. A download that fails or finds none
                    // keeps them.
                    if (centersArray.length() == 0) {
                        return "No Centre Available";
                    }
                    centergradingcommonDbHelper.deleteOneWhere(" staffName='" + escapeSql(staffname) + "' AND branch_name='" + escapeSql(branch_name) + "'");
                    // Each center yields two rows: a next-day row with the center and
                    // meeting-calendar ids, and a grading row with center_insert_status "true" and
                    // upload_status "false", so a later tap on this staff member skips the
                    // download.
                    for (int m = 0; m < centersArray.length(); m++) {
                        JSONObject center_eo = centersArray.getJSONObject(m);
                        JSONObject cngd_gradingTb_EO = new JSONObject();
                        JSONObject cngd_center_EO = new JSONObject();
                        cngd_center_EO.put("center_id", center_eo.getString("id"));
                        cngd_center_EO.put("name", center_eo.getString("name"));
                        cngd_center_EO.put("officeId", center_eo.getString("officeId"));
                        cngd_center_EO.put("staffId", center_eo.getString("staffId"));
                        JSONObject calendaryEo = center_eo.getJSONObject("collectionMeetingCalendar");
                        cngd_center_EO.put("calendar_id", calendaryEo.getString("id"));
                        cngd_center_EO.put("calendar_calendarInstanceId", calendaryEo.getString("calendarInstanceId"));

                        //gradingdb
                        cngd_gradingTb_EO.put("branch_id", branch_id);
                        cngd_gradingTb_EO.put("branch_name", branch_name);
                        // The tapped name is used here; it equals staffname read from the row,
                        // since staff_Array was filtered on it.
                        cngd_gradingTb_EO.put("staffName", staffName);
                        cngd_gradingTb_EO.put("staffId", staffid);
                        cngd_gradingTb_EO.put("centerId", center_eo.getString("id"));
                        cngd_gradingTb_EO.put("centerName", center_eo.getString("name"));
                        cngd_gradingTb_EO.put("answerObject", "");
                        cngd_gradingTb_EO.put("center_insert_status", "true");
                        cngd_gradingTb_EO.put("upload_status", "false");

                        commonDbHelper.insert(cngd_center_EO);
                        centergradingcommonDbHelper.insert(cngd_gradingTb_EO);
                    }
                    return "";
                }
            }
        } catch (Exception e) {
            Log.d("dd", e.toString());
        }
        return "Network Error";
    }

    /**
     * Fills staffarray with every grading row of the branch and rebuilds lst with one name per
     * row, then removes repeats. Each pass over the snapshot removes at most the last copy of its
     * name, and a name has as many snapshot entries as copies, so every extra goes and the first
     * position stays. Example: A, B, A, A becomes A, B, A after the first A, is unchanged for B,
     * becomes A, B after the third entry, and the fourth entry finds nothing to remove.
     */
    public void setStaffStructure(String branchname) {
        staffarray = centergradingcommonDbHelper.getAll("where branch_name='" + escapeSql(branchname) + "'");
        JSONObject eo;

        lst.clear();

        for (int m = 0; m < staffarray.length(); m++) {
            eo = staffarray.optJSONObject(m);
            lst.add(eo.optString("staffName"));
        }

        Object[] snapshot = lst.toArray();
        for (Object s : snapshot) {
            if (lst.indexOf(s) != lst.lastIndexOf(s))
                lst.remove(lst.lastIndexOf(s));
        }
        Log.d("last", lst.toString());
        Log.d("last", lst.toString());
    }

    class AdapterMembers extends BaseAdapter {

        private final LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        public AdapterMembers() {
            super();
        }

        // The getView method returns a view item for the list view with the staff name as label
        public View getView(int position, View convertView, ViewGroup parent) {
            View retval = inflater.inflate(R.layout.centre_meeting_single, null);
            try {
                JSONObject tempJObj = staffarray.getJSONObject(position);
                TextView tv = retval.findViewById(R.id.name);
                // The label is taken from lst by position because the de-duplicated names no
                // longer match staffarray's row positions.
                tv.setText(lst.get(position));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return retval;
        }

        // Return number of staff items
        public int getCount() {
            // Counting distinct names keeps the row count aligned with the indexes that getView
            // and the click handler use on lst.
            return lst.size();
        }

        // unimplemented method
        public Object getItem(int position) {
            return null;
        }

        // unimplemented method
        public long getItemId(int position) {
            return 0;
        }

    }

    /**
     * Downloads one staff member's centers behind a progress dialog; status carries
     * getCenterGradingCenters's answer from doInBackground to onPostExecute, and an empty string
     * means centers were stored.
     */
    class GettingCenterforStaffAsyncTask extends AsyncTask<Void, Void, Void> {
        String status = "";
        private String staffName = null;
        private JSONObject staffRow;
        public ProgressDialog barProgressDialog;

        public GettingCenterforStaffAsyncTask(String staffName, JSONObject staffRow) {
            this.staffName = staffName;
            this.staffRow = staffRow;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            barProgressDialog = new ProgressDialog(CenterGradingStafActivity.this);
            // With cancelling disabled, the dialog cannot be dismissed by the user and stays up
            // until onPostExecute cancels it.
            barProgressDialog.setCancelable(false);
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            status = getCenterGradingCenters(CenterGradingStafActivity.this, staffName, staffRow);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Opens the center list only when the download stored centers. Otherwise the message
            // is shown here and the staff rows stay for another try.
            super.onPostExecute(result);
            barProgressDialog.cancel();
            if (!status.equals("")) {
                new CommonFunction().showAlertDialog(status, "", CenterGradingStafActivity.this);
                return;
            }
            try {
                JSONArray array = centergradingcommonDbHelper.getAll("where staffName='" + escapeSql(staffName) + "'");
                Intent intent = new Intent(CenterGradingStafActivity.this, CenterGradingCentersActivity2.class);
                intent.putExtra("staffName", staffName);
                intent.putExtra("branchname", branchname);
                startActivity(intent);
            } catch (IllegalStateException e) {

            }
        }
    }
}
