/*
 * Lists the authorised branches for centre grading and, on tap, opens CenterGradingStafActivity
 * for a branch that already has grading rows stored, or first downloads that branch's staff.
 * onCreate loads the authorised branch rows and wires the tap handler, and onResume rebuilds the
 * sorted name list and adapter. GettingStaffAsynctask requests the staff of the branch's office,
 * stores one grading row per active loan officer with empty centre fields, and removes that
 * branch's rows again if anything throws. The branch_name column links the branch list, the stored
 * grading rows and the staff screen.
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
import com.obdanix.overduereport.dbhelpers.CenterGradingDbHelper;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.utils.Constants;
import com.obdanix.overduereport.utils.network.UrlBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class CenterGradingBranchesActiivy extends AppCompatActivity {

    private ListView branches_list;

    private ArrayList<String> branch_list;

    private BranchesDetailsDbHelper branchesDetailsDbHelper;
    private CommonDbHelper branchdetailscommondbhelper;
    /**
     * Authorised branch rows loaded once in onCreate; they supply both the names listed and the
     * branch_id sent with the staff request.
     */
    private JSONArray branchesarray;

    private CenterGradingDbHelper centerGradingDbHelper;
    /**
     * Query and insert access to the grading rows, which are matched to a branch by their
     * branch_name column.
     */
    private CommonDbHelper centergradingcommonDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.centergrading_brancheslist);

        branches_list = findViewById(R.id.branches_list);

        branchesDetailsDbHelper = new BranchesDetailsDbHelper(this);
        branchdetailscommondbhelper = branchesDetailsDbHelper.getCommonDbHelper();

        centerGradingDbHelper = new CenterGradingDbHelper(this);
        centergradingcommonDbHelper=centerGradingDbHelper.getCommonDbHelper();

        branch_list = new ArrayList<>();

        // Only branches whose branch_id is in the list from Constants are loaded; an empty result
        // leads to the alert in onResume.
        branchesarray = branchdetailscommondbhelper.getAll(" where branch_id in ("+ Constants.getAuthoBranchIdsQuery(CenterGradingBranchesActiivy.this) +")");

        branches_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String global_branchname = branch_list.get(position);
                // Any stored grading row for the branch skips the download, so staff are fetched
                // only while the branch has no rows stored; quotes are doubled to keep the SQL
                // literal valid.
                if (centergradingcommonDbHelper.getAll("where branch_name='" + global_branchname.replace("'", "''") + "'").length() > 0) {

                    Intent subActivity = new Intent(CenterGradingBranchesActiivy.this,
                            CenterGradingStafActivity.class);
                    subActivity.putExtra("branchname",global_branchname);
                    startActivity(subActivity);
                } else {
                    ConnectionDetector cd = new ConnectionDetector(CenterGradingBranchesActiivy.this);
                    if (cd.isConnectingToInternet()) {
                        GettingStaffAsynctask gettingStaffAsynctask=new GettingStaffAsynctask(global_branchname);
                        gettingStaffAsynctask.execute();
                    } else {
                        Toast.makeText(CenterGradingBranchesActiivy.this, "No internet is available.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }
    /**
     * Formats today as year, month and day joined by hyphens, using the device's default locale.
     */
    private String getCurrentDate() {
        Calendar calender = Calendar.getInstance();
        Date currentdate = calender.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(currentdate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first because onResume runs again each time the user returns, and the names
        // would otherwise be added twice.
        branch_list.clear();

        if (branchesarray.length() != 0) {

            for (int i = 0; i < branchesarray.length(); i++) {
                branch_list.add(branchesarray.optJSONObject(i).optString("branch_name"));
            }
            Collections.sort(branch_list);

            AdapterCenters adapterCenters = new AdapterCenters();
            branches_list.setAdapter(adapterCenters);

        } else {
            // With no authorised branches no adapter is set, and the user sees the no-centre alert
            // instead of an empty list.
            new CommonFunction().showAlertDialog("No Centre Available", "", CenterGradingBranchesActiivy.this);
        }

    }

    /**
     * Fetches and stores the loan officers of one branch in the background behind a non-cancelable
     * dialog. problemString stays empty only when the request returned 200 and every step
     * succeeded; onPostExecute uses it to choose between a toast and the staff screen.
     */
    class GettingStaffAsynctask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog barProgressDialog;
        public String problemString = "";
        private String status;
        JSONObject tempJObj = null;
        private String global_branchname;

        public GettingStaffAsynctask(String global_branchname) {
            this.global_branchname = global_branchname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            barProgressDialog = new ProgressDialog(CenterGradingBranchesActiivy.this);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Loading...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... pVoid) {

            try {
                JSONArray branchRows = branchdetailscommondbhelper.getAll("where branch_name='" + global_branchname.replace("'", "''") + "'");
                // If no branch row has this name, tempJObj is null and the getString call below
                // throws into the catch.
                tempJObj = branchRows.optJSONObject(0);
                String currentDate = getCurrentDate();

                // The stored branch_id is sent as the office id; getString throws if the row has
                // none, which ends the task with Network Error.
                String url="https://mfi-server.example/fineract-provider/api/v1/staff?officeId="+tempJObj.getString("branch_id")+"&pretty=true";

                UrlBuilder builder = new UrlBuilder(url);
                HttpsURLConnection conn = CommonFunction.prepareGetRequest(builder, CenterGradingBranchesActiivy.this);

                int responseCode = conn.getResponseCode();
                // A non-200 response stores nothing and sets problemString.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String data = null;
                    StringBuffer sb = new StringBuffer();
                    while ((data = in.readLine()) != null) {
                        sb.append(data);
                    }
                    in.close();
                    conn.disconnect();

                    String response = sb.toString();
                    JSONObject jsonObject = new JSONObject(response);
                    // Staff entries are read from the pageItems array; a response without that
                    // array throws.
                    JSONArray jsonArray=jsonObject.getJSONArray("pageItems");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject staffObject=jsonArray.getJSONObject(i);
                        // optString turns a boolean true into the text true and a missing field
                        // into an empty string, so an entry lacking either flag is skipped.
                        String isLoanofficer=staffObject.optString("isLoanOfficer");
                        String isactivestring=staffObject.optString("isActive");
                        // only active loan officers are stored
                        if (isLoanofficer.equals("true") && isactivestring.equals("true")){
                            JSONObject tempobject=new JSONObject();
                            // Branch id and name come from the looked-up branch row, not from the
                            // staff response.
                            tempobject.put("branch_id",tempJObj.getString("branch_id"));
                            tempobject.put("branch_name",tempJObj.getString("branch_name"));
                            // First and last name are joined with one space. If either is missing,
                            // getString throws and the rest of the loop is skipped. The catch
                            // removes the rows already inserted.
                            tempobject.put("staffName",staffObject.getString("firstname")+" "+staffObject.getString("lastname"));
                            tempobject.put("staffId",staffObject.getString("id"));

                            // Each officer row starts with no centre and no answers, and with both
                            // status flags set to the text false.
                            tempobject.put("centerId","");
                            tempobject.put("centerName","");
                            tempobject.put("answerObject","");
                            tempobject.put("center_insert_status","false");
                            tempobject.put("upload_status","false");
                            centergradingcommonDbHelper.insert(tempobject);
                        }
                    }

                } else {
                    problemString = "Network Error";
                }

                // This read runs after both a 200 and a failed status and only logs every stored
                // grading row.
                JSONArray gradingRows = centergradingcommonDbHelper.getAll("");
                Log.d("login_infommm", gradingRows.toString());

            } catch (Exception e) {
                status = "Please enter valid username and password";
                // Any exception, including a missing field or malformed JSON, ends the task with
                // Network Error.
                problemString = "Network Error";
                Log.d("exception", e.toString());
                // The branch had no rows before this download, so rows stored before the failure go.
                centergradingcommonDbHelper.getWritableDatabase().delete(CenterGradingDbHelper.table_name, "branch_name=?", new String[]{global_branchname});
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before either outcome is handled, so it never outlives the
            // task.
            barProgressDialog.cancel();
            if (!problemString.equals("")) {
                Toast.makeText(CenterGradingBranchesActiivy.this, problemString, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent subActivity = new Intent(CenterGradingBranchesActiivy.this,
                    CenterGradingStafActivity.class);
            // The staff screen opens once the download succeeded, even when it stored no staff.
            subActivity.putExtra("branchname",tempJObj.optString("branch_name"));
            startActivity(subActivity);
        }
    }


    /**
     * Adapter that draws one row per branch name from branch_list; the arrow view is looked up,
     * but its visibility stays as the layout sets it.
     */
    class AdapterCenters extends BaseAdapter {

        private final LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public AdapterCenters() {
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call and the recycled view is ignored.
            view = this.inflater.inflate(R.layout.branch_meeting_single,
                    null);
            try {
                JSONObject tempJObj = branchesarray.getJSONObject(i);
                TextView branchName = view.findViewById(R.id.name);
                ImageView arrow = view.findViewById(R.id.greatericon);
                branchName.setText(branch_list.get(i));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public int getCount() {
            // branch_list is filled from branchesarray in onResume, so both have this length while
            // the adapter is in use.
            return branchesarray.length();
        }

        @Override
        public Object getItem(int arg0) {
            // No item object or stable id is supplied; the tap handler reads branch_list by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }
    }


}
