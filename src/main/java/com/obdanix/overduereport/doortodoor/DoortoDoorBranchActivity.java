/*
 * Shows the branches the user is authorised for and opens the centers screen for a tapped branch,
 * first downloading that branch's door-to-door rows when none are stored locally. onCreate reads
 * the authorised branch rows once from the branch-details table and sets up the tap handler.
 * onResume turns those rows into a sorted name list and a fresh adapter. The adapter and the tap
 * handler both query the door-to-door table by branch name: the answer sets the arrow icon and
 * decides between opening the centers screen directly and running SyncAsyncTask. SyncAsyncTask
 * fetches a report over HTTPS, stores every returned row, and opens the centers screen only when
 * no error string was set.
 */
package com.obdanix.overduereport.doortodoor;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.obdanix.overduereport.CommonFunction;
import com.obdanix.overduereport.ConnectionDetector;
import com.obdanix.overduereport.R;
import com.obdanix.overduereport.dbhelpers.BranchesDetailsDbHelper;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.DoorToDoorDbhelper;
import com.obdanix.overduereport.utils.Constants;
import com.obdanix.overduereport.utils.network.UrlBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists all branches available in the authenticated database.
 * And allows the user to select one branch to see list of centers of the branch.
 */

public class DoortoDoorBranchActivity extends AppCompatActivity {

    private ListView branches_list;
    /**
     * Branch names sorted alphabetically; the positions passed to the click handler and to getView
     * index into this list.
     */
    private ArrayList<String> branch_list;
    private TextView tiitletext;
    private DoorToDoorDbhelper doorToDoorDbhelper;
    private CommonDbHelper doortodoorCommonDbHelper;
    /**
     * Authorised branch rows, loaded once in onCreate and reused on every onResume.
     */
    private JSONArray branchesarray;
    private BranchesDetailsDbHelper branchesDetailsDbHelper;
    private CommonDbHelper branchdetailscommondbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brancheslist);
        branches_list = findViewById(R.id.branches_list);
        tiitletext = findViewById(R.id.ddtext);
        doorToDoorDbhelper = new DoorToDoorDbhelper(this);
        doortodoorCommonDbHelper = doorToDoorDbhelper.getCommonDbHelper();

        branchesDetailsDbHelper = new BranchesDetailsDbHelper(this);
        branchdetailscommondbhelper = branchesDetailsDbHelper.getCommonDbHelper();
        branch_list = new ArrayList<String>();
        // Restricts branch rows to the ids from Constants.getAuthoBranchIdsQuery, which are placed
        // inside an SQL IN list.
        branchesarray = branchdetailscommondbhelper.getAll(" where branch_id in (" +
                Constants.getAuthoBranchIdsQuery(this) + ")");

        tiitletext.setText("Door to Door Collection Branches");

        branches_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                String branchName = branch_list.get(position);
                // Single quotes are doubled so the name stays one SQL string literal, e.g. O'Neil
                // becomes 'O''Neil'. Any matching door-to-door row means the branch's data is
                // already stored locally.
                if (doortodoorCommonDbHelper.getAll("where BranchName='" + branchName.replace("'", "''") + "'")
                        .length() > 0) {
                    Intent intent = new Intent(DoortoDoorBranchActivity.this, DoortoDoorCentersActivity.class);
                    intent.putExtra("branchname", branchName);
                    startActivity(intent);
                } else {
                    //Only called if there isn't meetings info stored locally
                    //To download meetings of new branch.
                    if ((new ConnectionDetector(DoortoDoorBranchActivity.this)).isConnectingToInternet()) {
                        // Downloads this branch's rows; the task itself opens the centers screen
                        // when the download succeeds.
                        new SyncAsyncTask(branchName).execute();
                    } else {
                        Toast.makeText(DoortoDoorBranchActivity.this, "No internet is available.", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs each time the screen comes back to the front, so the list is cleared
        // first; without this, branch names would be appended again and appear twice.
        branch_list.clear();

        if (branchesarray.length() != 0) {
            for (int i = 0; i < branchesarray.length(); i++) {
                JSONObject tempJObj = branchesarray.optJSONObject(i);
                branch_list.add(tempJObj.optString("branch_name"));
            }

            Collections.sort(branch_list);
            // A new adapter on each resume makes the icons query the database again, so a branch
            // downloaded in the meantime shows its arrow when the user returns.
            AdapterBranches adapterBranches = new AdapterBranches();
            branches_list.setAdapter(adapterBranches);

        } else {
            // Reached when no branch rows matched the authorised ids.
            new CommonFunction().showAlertDialog("No Branches Available", "", DoortoDoorBranchActivity.this);
        }
    }

    /**
     * Adapter for branches ListView
     */
    class AdapterBranches extends BaseAdapter {
        private final LayoutInflater inflater;

        public AdapterBranches() {
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; every row is inflated fresh, so icon visibility is always
            // set from scratch.
            View myView = inflater.inflate(R.layout.dd_branch_meeting_single, null);
            try {
                branchesarray.getJSONObject(position);
                TextView text = myView.findViewById(R.id.name);
                ImageView icon = myView.findViewById(R.id.greatericon);
                text.setText(branch_list.get(position));

                // The arrow shows only for branches that already have rows in the door-to-door
                // table, which are the ones that open without a download.
                if (doortodoorCommonDbHelper.getAll("where BranchName='" + branch_list.get(position).replace("'", "''") + "'").length() > 0) {
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return myView;
        }

        @Override
        public int getCount() {

            // Matches the size of branch_list, which holds one name for each element of
            // branchesarray.
            return branchesarray.length();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }
    }


    class SyncAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog barProgressDialog;
        private String global_branchname;
        private String status;
        /**
         * Stays empty on success; onPostExecute treats any non-empty value as an error and shows
         * it in a toast.
         */
        public String problemString = "";
        JSONObject tempJObj = null;


        public SyncAsyncTask(String global_branchname) {
            this.global_branchname = global_branchname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            barProgressDialog = new ProgressDialog(DoortoDoorBranchActivity.this);

            // Not cancelable, so the back button cannot dismiss it; onPostExecute cancels it when
            // the download ends.
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Loading...");
            barProgressDialog.show();


        }

        @Override
        protected Void doInBackground(Void... params) {
            int response_code = -1;

            String url = "";
            try {
                // Finds the branch row by name to get its branch_id; if several rows share the
                // name, the first is used.
                tempJObj = branchdetailscommondbhelper.getAll("where branch_name='" + global_branchname.replace("'", "''") + "'").optJSONObject(0);

                // Requests the report for this office id, with today's date as the end date.
                url = "https://reports.example/fineract-provider/api/v1/runreports/Door to Door - API?R_endDate="+getCurrentDate()+"&R_officeId=" + tempJObj.optString("branch_id") + "&pretty=true";
                // The report name contains spaces, which are percent-encoded here, e.g. "Door to
                // Door" becomes "Door%20to%20Door".
                url = url.replace(" ", "%20");
                UrlBuilder urlBuilder = new UrlBuilder(url);

                HttpsURLConnection connection = CommonFunction.prepareGetRequest(urlBuilder, DoortoDoorBranchActivity.this);

                response_code = connection.getResponseCode();

                // Only a 200 response has its body parsed. A 401 and every other code set separate
                // error strings and store nothing.
                if (response_code == HttpsURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer sb = new StringBuffer();

                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    connection.disconnect();

                    String result = sb.toString();

                    JSONObject jObj = new JSONObject(result);
                    // getJSONArray throws when the key is absent, so a body without columnHeaders
                    // lands in the catch block and is reported as a network error.
                    jObj.getJSONArray("columnHeaders");
                    JSONArray data_array = jObj.getJSONArray("data");
                    // Each data element holds a row array whose positions 0 to 17 map to fixed
                    // column names. A missing position gives an empty string through optString.
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject tempData = data_array.optJSONObject(i);
                        JSONArray rowarray = tempData.optJSONArray("row");
                        JSONObject temp_jobj = new JSONObject();
                        temp_jobj.put("BranchName", rowarray.optString(0));
                        temp_jobj.put("CenterName", rowarray.optString(1));
                        temp_jobj.put("ClientName", rowarray.optString(2));
                        temp_jobj.put("ClientId", rowarray.optString(3));
                        temp_jobj.put("Spouse_Name", rowarray.optString(4));
                        temp_jobj.put("last_Repayment_date", rowarray.optString(5));
                        temp_jobj.put("LoanId", rowarray.optString(6));
                        temp_jobj.put("DueDate", rowarray.optString(7));
                        temp_jobj.put("Principal_Outstanding", rowarray.optString(8));
                        temp_jobj.put("Interest_Outstanding", rowarray.optString(9));
                        temp_jobj.put("Principal_Overdue", rowarray.optString(10));
                        temp_jobj.put("Interest_Overdue", rowarray.optString(11));
                        temp_jobj.put("DPD", rowarray.optString(12));
                        temp_jobj.put("Source_of_Funds", rowarray.optString(13));
                        temp_jobj.put("Loan_product", rowarray.optString(14));
                        temp_jobj.put("Loan_Purpose", rowarray.optString(15));
                        temp_jobj.put("OD_counter", rowarray.optString(16));
                        temp_jobj.put("Instalment_size", rowarray.optString(17));
                        // The local editing fields start empty and status starts as "false". The
                        // clients screen highlights a client only when one of its rows has status
                        // "true" or "uploaded".
                        temp_jobj.put("amount_edited", "");
                        temp_jobj.put("date_edited","");
                        temp_jobj.put("status","false");
                        doortodoorCommonDbHelper.insert(temp_jobj);
                    }
                } else if (response_code == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    problemString = "Authentication Error";
                } else {
                    problemString = "Network Error";
                }
            } catch (Exception e) {
                // Any exception, including a failed connection or malformed JSON, is shown as a
                // network error.
                problemString = "Network Error";
                status = "Please enter valid username and password";
                Log.d("exception", e.toString());
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            barProgressDialog.cancel();
            // The centers screen opens only when the download succeeded. That screen shows its own
            // alert when no centers are stored.
            if (!problemString.equals("")) {
                Toast.makeText(DoortoDoorBranchActivity.this, problemString, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(DoortoDoorBranchActivity.this, DoortoDoorCentersActivity.class);
            // Passes the stored branch_name, which matched the tapped name in the lookup, under
            // the extra that the centers screen reads.
            intent.putExtra("branchname", tempJObj.optString("branch_name"));
            startActivity(intent);
        }
    }


    /**
     * Formats in the device's local time zone as a four-digit year, then two-digit month and day,
     * separated by hyphens, in ASCII digits whatever the device language.
     */
    private String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }
}
