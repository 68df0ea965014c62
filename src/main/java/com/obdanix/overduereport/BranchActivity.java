/*
 * Lists the branches the user is authorised for and, on tap, either opens the centre screen for a
 * branch whose overdue report is already stored locally or downloads that report first. onCreate
 * loads the authorised branch rows once and wires the tap handler. onResume rebuilds the sorted
 * name list and a fresh adapter, so the stored-report arrows reflect any download made since.
 * SyncAsyncTask fetches the overdue report for one branch over HTTPS, saves each report row
 * through the overdue helper and then opens CenterActivity with the branch name. The branch name
 * is the key shared by the tap handler, the adapter and the stored rows.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdanix.overduereport.dbhelpers.BranchesDetailsDbHelper;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.OverDueReportDbhelper;
import com.obdanix.overduereport.utils.Constants;
import com.obdanix.overduereport.utils.network.UrlBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchActivity extends AppCompatActivity {

    private ListView branches_list;

    /**
     * Branch names in alphabetical order; a list position indexes this list both when a row is
     * drawn and when a row is tapped.
     */
    private ArrayList<String> branch_list;

    private BranchesDetailsDbHelper branchesDetailsDbHelper;
    private CommonDbHelper branchdetailscommondbhelper;
    /**
     * Branch rows loaded once in onCreate and not reloaded afterwards, so their number fixes how
     * many rows the adapter shows.
     */
    private JSONArray branchesarray;

    private OverDueReportDbhelper overDueReportDbhelper;
    /**
     * Query and insert access to the stored overdue report rows, which are matched to a branch
     * through their BranchName column.
     */
    private CommonDbHelper overduecommondbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brancheslist);

        branches_list = findViewById(R.id.branches_list);

        TextView ddtext = findViewById(R.id.ddtext);
        ddtext.setText("PAR Collection Branches");

        overDueReportDbhelper = new OverDueReportDbhelper(this);
        overduecommondbhelper = overDueReportDbhelper.getCommonDbHelper();

        branchesDetailsDbHelper = new BranchesDetailsDbHelper(this);
        branchdetailscommondbhelper = branchesDetailsDbHelper.getCommonDbHelper();

        branch_list = new ArrayList<>();

        // The id list comes from Constants and sits inside an IN clause, so only branches whose
        // branch_id appears there are loaded; an empty result makes onResume show the no-centre
        // alert.
        branchesarray = branchdetailscommondbhelper.getAll(" where branch_id in ("+ Constants.getAuthoBranchIdsQuery(BranchActivity.this) +")");


        branches_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String global_branchname = branch_list.get(position);
                // Doubling each single quote keeps the name a valid SQL string literal, so a name
                // such as O'Hara is sent as O''Hara. Any stored row for the branch counts as a
                // stored report, so the download runs only when none exist.
                if (overduecommondbhelper.getAll("where BranchName='" + global_branchname.replace("'", "''") + "'").length() > 0) {
                    Intent subActivity = new Intent(BranchActivity.this,
                            CenterActivity.class);
                    subActivity.putExtra("branchname",global_branchname);
                    startActivity(subActivity);

                } else {
                    ConnectionDetector cd = new ConnectionDetector(BranchActivity.this);
                    // The download is only attempted when a connection is present; otherwise the
                    // tap shows a toast and stores nothing.
                    if (cd.isConnectingToInternet()) {
                        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(global_branchname);
                        syncAsyncTask.execute();
                    } else {
                        Toast.makeText(BranchActivity.this, "No internet is available.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Formats today as a four-digit year, month and day joined by hyphens, the form sent as the
     * report's end date; the English locale keeps the digits Latin whatever the device language.
     */
    private String getCurrentDate() {
        Calendar calender = Calendar.getInstance();
        Date currentdate = calender.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return dateFormat.format(currentdate);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing first stops names piling up, because onResume runs again each time the user
        // comes back from the centre screen.
        branch_list.clear();

        if (branchesarray.length() != 0) {

            for (int i = 0; i < branchesarray.length(); i++) {
                branch_list.add(branchesarray.optJSONObject(i).optString("branch_name"));
            }
            // Sorting happens before the adapter is created, so both the row labels and the tap
            // handler see the names in alphabetical order.
            Collections.sort(branch_list);

            // A new adapter is set on each resume so every row repeats the stored-report check
            // that shows or hides its arrow.
            AdapterCenters adapterCenters = new AdapterCenters();
            branches_list.setAdapter(adapterCenters);

        } else {
            new CommonFunction().showAlertDialog("No Centre Available", "", BranchActivity.this);
        }
    }

    /**
     * Downloads the overdue report for one branch on a background thread while a non-cancelable
     * progress dialog covers the screen. problemString stays empty on success; any text in it
     * tells onPostExecute to show a toast instead of opening the centre screen.
     */
    class SyncAsyncTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog barProgressDialog;
        public String problemString = "";
        private String status;
        JSONObject tempJObj = null;
        private String global_branchname;

        public SyncAsyncTask(String global_branchname) {
            this.global_branchname = global_branchname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            barProgressDialog = new ProgressDialog(BranchActivity.this);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Loading...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... pVoid) {
            try {
                // The branch id needed by the report is looked up by name. If no row matches,
                // tempJObj is null, the next use of it throws, and the catch reports Network
                // Error.
                JSONArray templist = branchdetailscommondbhelper.getAll("where branch_name='" + global_branchname.replace("'", "''") + "'");
                tempJObj = templist.optJSONObject(0);
                String currentDate = getCurrentDate();

                String url = "https://mfi-server.example/fineract-provider/api/v1/runreports/Overdue Report - API?R_endDate="+ currentDate + "&R_officeId=" + tempJObj.optString("branch_id")+"&pretty=true";

                // The report name contains spaces, so each becomes %20 before the URL is built;
                // the date and the branch id contain none.
                String tempurl = url.replace(" ", "%20");
                UrlBuilder builder = new UrlBuilder(tempurl);
                // CommonFunction prepares the GET connection; getResponseCode then sends the
                // request and waits for the status.
                HttpsURLConnection conn = CommonFunction.prepareGetRequest(builder, BranchActivity.this);
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String data = null;
                    StringBuffer sb = new StringBuffer();
                    // Lines are joined without separators, which is enough for JSON because a line
                    // break can only be whitespace between tokens.
                    while ((data = in.readLine()) != null) {
                        sb.append(data);
                    }
                    in.close();
                    conn.disconnect();

                    JSONObject jsonObject = new JSONObject(sb.toString());
                    JSONArray columnheaderarray=jsonObject.getJSONArray("columnHeaders");
                    // Each element of data holds a row array whose cells follow the report's
                    // column order; the fixed positions read below depend on that order.
                    JSONArray dataarray = jsonObject.getJSONArray("data");
                    for (int i=0;i<dataarray.length();i++){
                          JSONObject rowObject=dataarray.optJSONObject(i);
                          JSONArray rowjsonarray=rowObject.optJSONArray("row");

                          JSONObject tempjsonobject=new JSONObject();
                          // optString yields an empty string for a missing cell, so a short row is
                          // still stored with blanks instead of failing.
                          tempjsonobject.put("BranchName",rowjsonarray.optString(0));
                          tempjsonobject.put("CentreName",rowjsonarray.optString(1));
                           tempjsonobject.put("ClientName",rowjsonarray.optString(2));
                           tempjsonobject.put("ClientId",rowjsonarray.optString(3));
                           tempjsonobject.put("Spouse_Name",rowjsonarray.optString(4));
                           tempjsonobject.put("last_Repayment_date",rowjsonarray.optString(5));
                           tempjsonobject.put("LoanId",rowjsonarray.optString(6));
                           tempjsonobject.put("DueDate",rowjsonarray.optString(7));
                           tempjsonobject.put("Principal_Outstanding",rowjsonarray.optString(8));
                           tempjsonobject.put("Interest_Outstanding",rowjsonarray.optString(9));
                           tempjsonobject.put("Principal_Overdue",rowjsonarray.optString(10));
                           tempjsonobject.put("Interest_Overdue",rowjsonarray.optString(11));
                           tempjsonobject.put("DPD",rowjsonarray.optString(12));
                           tempjsonobject.put("Source_of_Funds",rowjsonarray.optString(13));
                           tempjsonobject.put("Loan_product",rowjsonarray.optString(14));
                           tempjsonobject.put("Loan_Purpose",rowjsonarray.optString(15));
                           tempjsonobject.put("OD_counter",rowjsonarray.optString(16));
                           tempjsonobject.put("Instalment_size",rowjsonarray.optString(17));

                            // These fields have no report column; in every downloaded row they
                            // start empty and status starts as the text false.
                            tempjsonobject.put("amount_edited","");
                            tempjsonobject.put("date_edited","");
                            tempjsonobject.put("contactNumber","");
                            tempjsonobject.put("remarks","");
                            tempjsonobject.put("status","false");

                          // One local row is stored per report row; an empty data array stores
                          // nothing, and the centre screen still opens afterwards.
                          overduecommondbhelper.insert(tempjsonobject);

                    }
                    JSONArray storedRows = overduecommondbhelper.getAll("");
                    Log.d("login_infommm", storedRows.toString());

                } else if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    // A 401 is reported as an authentication problem; any other status except 200
                    // is reported as a network error.
                    problemString = "Authentication Error";
                    return null;
                } else {
                    problemString = "Network Error";
                    return null;

                }

            } catch (Exception e) {
                // status is set here but not read; onPostExecute shows problemString.
                status = "Please enter valid username and password";
                problemString = "Network Error";
                // Any exception, whether from the branch lookup, the connection or JSON parsing,
                // lands here, ends the task with Network Error and is logged.
                Log.d("exception", e.toString());
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before either outcome is handled, so it never stays on
            // screen after the task ends.
            barProgressDialog.cancel();
            if (!problemString.equals("")) {
                Toast.makeText(BranchActivity.this, problemString, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent subActivity = new Intent(BranchActivity.this,
                    CenterActivity.class);
            // The name comes from the looked-up branch row, which matches global_branchname
            // because the row was selected by that name. After a successful download
            // CenterActivity opens even if the report stored nothing.
            subActivity.putExtra("branchname",tempJObj.optString("branch_name"));
            startActivity(subActivity);
        }
    }

    /**
     * Adapter that draws one row per branch, showing its name and an arrow that appears only when
     * that branch's report is stored.
     */
    class AdapterCenters extends BaseAdapter {

        private final LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public AdapterCenters() {
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call and the recycled view is ignored, so each
            // row drawn costs an inflate and a database query.
            view = this.inflater.inflate(R.layout.dd_branch_meeting_single,
                    null);
            try {
                JSONObject tempJObj = branchesarray.getJSONObject(i);
                TextView branchName = view.findViewById(R.id.name);
                ImageView arrow = view.findViewById(R.id.greatericon);
                branchName.setText(branch_list.get(i));
                // the arrow marks branches whose overdue report is already stored locally
                if (overduecommondbhelper.getAll("where BranchName='" + branch_list.get(i).replace("'", "''") + "'").length() > 0) {
                    arrow.setVisibility(View.VISIBLE);
                } else {
                    arrow.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public int getCount() {
            // branch_list is built from branchesarray in onResume, so both have this length while
            // the adapter is in use.
            return branchesarray.length();
        }

        @Override
        public Object getItem(int arg0) {
            // No item object or stable id is supplied; the tap handler works from the position
            // alone.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }
    }


}
