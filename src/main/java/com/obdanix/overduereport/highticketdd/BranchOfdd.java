/*
 * Lists the branches whose branch_id is in the id list from Constants.getAuthoBranchIdsQuery, and
 * for a tapped branch opens CenterofDDactivity with its high ticket DD data, downloading that data
 * first if the local table holds none for it. onCreate loads the branch rows once and wires the
 * click handler. onResume rebuilds the sorted name list and a fresh adapter each time the screen
 * is shown. The adapter and the click handler share branch_list, so a row position means the same
 * branch in both. SyncAsyncTask fetches the branch's report over HTTPS and saves each row, then
 * opens the centre screen, or shows a toast if the download failed.
 */
package com.obdanix.overduereport.highticketdd;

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

import com.obdanix.overduereport.CommonFunction;
import com.obdanix.overduereport.ConnectionDetector;
import com.obdanix.overduereport.R;
import com.obdanix.overduereport.dbhelpers.BranchesDetailsDbHelper;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.HightTicketDDdbhelper;
import com.obdanix.overduereport.utils.Constants;
import com.obdanix.overduereport.utils.network.UrlBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchOfdd extends AppCompatActivity {
    private ListView branches_list;
    private BranchesDetailsDbHelper branchesDetailsDbHelper;
    private CommonDbHelper branchdetailscommondbhelper;
    /**
     * Branch table rows for the listed branch ids, read once in onCreate and not reloaded on
     * resume. Their order is the query's order, not sorted.
     */
    private JSONArray branchesarray;
    /**
     * Names taken from branchesarray and sorted in onResume. ListView positions index into this
     * list, not into branchesarray.
     */
    private ArrayList<String> branch_list;
    private TextView tiitletext;
    private HightTicketDDdbhelper hightTicketDDdbhelper;
    /**
     * Helper on the high ticket DD table, used to test whether a branch already has stored rows,
     * both on click and when drawing each row's arrow.
     */
    private CommonDbHelper hightickketcommondbhelper;
    /**
     * Helper taken from a HightTicketDDdbhelper in the same way as the one above, used by
     * SyncAsyncTask to insert downloaded rows.
     */
    private CommonDbHelper highticketCommonDbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddbrancheslist);
        branches_list = findViewById(R.id.branches_list);
        tiitletext = findViewById(R.id.ddtext);
        hightTicketDDdbhelper = new HightTicketDDdbhelper(this);
        hightickketcommondbhelper = hightTicketDDdbhelper.getCommonDbHelper();
        branchesDetailsDbHelper = new BranchesDetailsDbHelper(this);
        branchdetailscommondbhelper = branchesDetailsDbHelper.getCommonDbHelper();
        hightTicketDDdbhelper = new HightTicketDDdbhelper(this);
        highticketCommonDbhelper = hightTicketDDdbhelper.getCommonDbHelper();
        branch_list = new ArrayList<>();
        // The id text is placed straight inside the IN clause, so it must be valid SQL there. When
        // no row matches, onResume shows the no centre alert instead of a list.
        branchesarray = branchdetailscommondbhelper.getAll(" where branch_id in (" + Constants.getAuthoBranchIdsQuery(this) + ")");
        tiitletext.setText("High Ticket DD Branches");
        branches_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps into branch_list, which onResume sorted, so this name is the one
                // shown on the tapped row.
                String branchname = branch_list.get(position);
                hightickketcommondbhelper.getAll("");
                // Doubling single quotes keeps a name with an apostrophe inside the SQL string
                // literal. Any stored row with this BranchName means the report was already saved,
                // so the centre screen opens without network access. BranchName comes from column
                // 0 of the report, so the match needs it to equal the branch table's branch_name
                // exactly.
                if (hightickketcommondbhelper.getAll("where BranchName='" + branchname.replace("'", "''") + "'").length() > 0) {
                    Intent intent = new Intent(BranchOfdd.this, CenterofDDactivity.class);
                    intent.putExtra("branchname", branchname);
                    startActivity(intent);
                } else {
                    ConnectionDetector cd = new ConnectionDetector(BranchOfdd.this);
                    //Check if Internet present
                    if (cd.isConnectingToInternet()) {
                        // The download runs off the main thread, and the task itself opens the
                        // centre screen when it succeeds.
                        new SyncAsyncTask(branchname).execute();
                    } else {
                        Toast.makeText(BranchOfdd.this, "No internet is available.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Cleared first because onResume runs again each time the user returns, which would
        // otherwise append every name a second time.
        branch_list.clear();
        if (branchesarray.length() != 0) {
            for (int i = 0; i < branchesarray.length(); i++) {
                branch_list.add(branchesarray.optJSONObject(i).optString("branch_name"));
            }
            // Only branch_list is sorted, so the adapter reads names from branch_list and takes
            // just its count from branchesarray.
            Collections.sort(branch_list);
            // A new adapter on each resume redraws every row, so the arrows reflect rows saved by
            // any download made since the last visit.
            AdapterCenters branchAdapter = new AdapterCenters();
            branches_list.setAdapter(branchAdapter);
        } else {
            // With no branch rows the list gets no adapter and stays empty, and only this alert is
            // shown.
            CommonFunction commonFunction = new CommonFunction();
            commonFunction.showAlertDialog("No Centre Available", "", BranchOfdd.this);
        }


    }

    /**
     * Adapter over branch_list. Its count comes from branchesarray.length(), which equals
     * branch_list's size once onResume has filled the list.
     */
    class AdapterCenters extends BaseAdapter {
        private final LayoutInflater inflater;

        public AdapterCenters() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return branchesarray.length();

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, so each row's arrow is worked out afresh
            // from the table.
            View vi = inflater.inflate(R.layout.dd_branch_meeting_single, null);
            try {
                // getJSONObject throws when position is past the end of branchesarray. The catch
                // below then returns the inflated row with its layout defaults.
                branchesarray.getJSONObject(position);
                TextView name = vi.findViewById(R.id.name);
                ImageView greatericon = vi.findViewById(R.id.greatericon);
                name.setText(branch_list.get(position));
                // Arrow is shown only for branches whose DD data is already stored locally
                if (hightickketcommondbhelper.getAll("where BranchName='" + branch_list.get(position).replace("'", "''") + "'").length() > 0){
                    greatericon.setVisibility(View.VISIBLE);
                }
                else {
                    greatericon.setVisibility(View.GONE);
                }



            } catch (Exception e) {
                e.printStackTrace();
            }

            return vi;
        }

    }

    /**
     * Downloads the DD report for one branch on a background thread. It stores every returned row
     * in the high ticket DD table and then opens CenterofDDactivity. A failed download shows its
     * problem instead.
     */
    class SyncAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog barProgressDialog;
        private String global_branchname;
        /**
         * Empty means success. onPostExecute checks it to choose between a toast and opening the
         * centre screen.
         */
        public String problemString = "";
        private String status;
        /**
         * Branch table row for the tapped name. It is set in doInBackground and read in
         * onPostExecute for the branchname extra.
         */
        JSONObject tempJObj = null;

        public SyncAsyncTask(String branchname) {
            global_branchname = branchname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            barProgressDialog = new ProgressDialog(BranchOfdd.this);
            // Not cancellable, so the user cannot tap another branch and start a second download
            // while this one runs.
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Loading...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // optJSONObject(0) gives null when no branch row has this name. The optString call
                // that follows then throws, and the catch reports Network Error.
                tempJObj = branchdetailscommondbhelper.getAll("where branch_name='" + global_branchname.replace("'", "''") + "'").optJSONObject(0);
                // branch_id from the branch row is passed as R_officeId, so the report covers that
                // one office.
                String urlStr = "https://reports.example/fineract-provider/api/v1/runreports/DD%20Form%20-%20API?R_officeId=" + tempJObj.optString("branch_id") + "&pretty=true";
                // Encodes any space, for example one inside branch_id, so the query string stays
                // valid.
                urlStr = urlStr.replace(" ", "%20");
                UrlBuilder reportUrl = new UrlBuilder(urlStr);
                HttpsURLConnection httpsConnection = CommonFunction.prepareGetRequest(reportUrl, BranchOfdd.this);
                int code = httpsConnection.getResponseCode();
                if (code == HttpsURLConnection.HTTP_OK) {

                    // readLine drops line breaks, which does not matter because the joined body is
                    // parsed as JSON.
                    BufferedReader buff = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = buff.readLine()) != null) {
                        buffer.append(line);
                    }
                    buff.close();
                    String response = buffer.toString();
                    JSONObject reportJson = new JSONObject(response);
                    // Both getJSONArray calls throw if their key is absent, so a body without
                    // columnHeaders or data is reported as Network Error.
                    reportJson.getJSONArray("columnHeaders");
                    // If data is empty, nothing is inserted, yet problemString stays empty, so the
                    // centre screen still opens and the next tap on this branch downloads again.
                    JSONArray data = reportJson.getJSONArray("data");
                    // Each element of data holds one client as a positional row array, and the
                    // puts below map column indexes to table columns. optString returns an empty
                    // string for an index past the row's end, so a shorter row is still inserted,
                    // with blanks.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.optJSONObject(i);
                        JSONArray jarray = jsonObject.optJSONArray("row");
                        JSONObject dbobj = new JSONObject();
                        dbobj.put("BranchName", jarray.optString(0));
                        dbobj.put("CenterName", jarray.optString(1));
                        dbobj.put("ClientId", jarray.optString(2));
                        dbobj.put("ClientName", jarray.optString(3));
                        dbobj.put("ClientVoterID", jarray.optString(4));
                        dbobj.put("ClientAdhaarCardNo", jarray.optString(5));
                        dbobj.put("ClientRationCardNo", jarray.optString(6));
                        dbobj.put("ClientAge", jarray.optString(7));
                        dbobj.put("Husband_Name", jarray.optString(8));
                        dbobj.put("Husband_Age", jarray.optString(9));
                        dbobj.put("Husband_VoterID", jarray.optString(10));
                        dbobj.put("Husband_Adhaar", jarray.optString(11));
                        dbobj.put("Name_of_Other_MFI1", jarray.optString(12));
                        dbobj.put("EMI_of_Other_MFI1_Monthly", jarray.optString(13));
                        dbobj.put("Outstanding_MFI1", jarray.optString(14));
                        dbobj.put("Name_of_Other_MFI2", jarray.optString(15));
                        dbobj.put("EMI_of_Other_MFI2_Monthly", jarray.optString(16));
                        dbobj.put("Outstanding_MFI2", jarray.optString(17));
                        dbobj.put("Name_of_Other_MFI3", jarray.optString(18));
                        dbobj.put("EMI_of_Other_MFI3_Monthly", jarray.optString(19));
                        dbobj.put("Outstanding_MFI3", jarray.optString(20));
                        dbobj.put("Name_of_Other_MFI4", jarray.optString(21));
                        dbobj.put("EMI_of_Other_MFI4_Monthly", jarray.optString(22));
                        dbobj.put("Outstanding_MFI4", jarray.optString(23));
                        dbobj.put("Light_Vintage_Month", jarray.optString(24));
                        dbobj.put("Light_OS", jarray.optString(25));
                        dbobj.put("Existing_EMI_of_Light", jarray.optString(26));
                        dbobj.put("New_EMI_of_Light", jarray.optString(27));
                        dbobj.put("LoanFrequency", jarray.optString(28));
                        dbobj.put("Existing_Loan_purpose", jarray.optString(29));
                        dbobj.put("New_Loan_purpose", jarray.optString(30));
                        dbobj.put("New_Loan_ProductId", jarray.optString(31));
                        dbobj.put("Earning_or_total_members", jarray.optString(32));
                        dbobj.put("No_of_cows_or_buffaloes", jarray.optString(33));
                        dbobj.put("Daily_Milk_Quantity_in_lts", jarray.optString(34));
                        dbobj.put("Avg_Milk_Price", jarray.optString(35));
                        dbobj.put("Monthly_milk_income", jarray.optString(36));
                        dbobj.put("Husband_Income_source", jarray.optString(37));
                        dbobj.put("Husband_Income", jarray.optString(38));
                        dbobj.put("Income_source_family_members", jarray.optString(39));
                        dbobj.put("Income_from_family_members", jarray.optString(40));
                        dbobj.put("Land_in_Bigha", jarray.optString(41));
                        dbobj.put("Other_Income", jarray.optString(42));
                        dbobj.put("Monthly_Income", jarray.optString(43));
                        dbobj.put("Savings", jarray.optString(44));
                        dbobj.put("Eligible_Loan_amount", jarray.optString(45));
                        dbobj.put("Date_of_Disbursal", jarray.optString(46));
                        dbobj.put("DD_conducted_by", jarray.optString(47));
                        dbobj.put("Contact_number", jarray.optString(48));
                        dbobj.put("Remarks", jarray.optString(49));
                        dbobj.put("PrepaymentAmount", jarray.optString(50));
                        dbobj.put("New_Loan_Amount", jarray.optString(51));
                        dbobj.put("DBT_Amount", jarray.optString(52));
                        dbobj.put("Total_EMI_Others_MFI", jarray.optString(53));
                        dbobj.put("Total_Members", jarray.optString(54));
                        // Indexes 58 to 61 are stored here and 55 to 57 just below. The order of
                        // the puts does not matter because each value goes under its own key, so
                        // row index 59 becomes ifsc_code and index 56 becomes Client_Income.
                        dbobj.put("bank_name", jarray.optString(58));
                        dbobj.put("ifsc_code", jarray.optString(59));
                        dbobj.put("bank_account_number", jarray.optString(60));
                        dbobj.put("family_details", jarray.optString(61));

                        dbobj.put("Client_Income_Source", jarray.optString(55));
                        dbobj.put("Client_Income", jarray.optString(56));
                        dbobj.put("New_Loan_Id", jarray.optString(57));
                        // These keys are not in the report, so each starts as an empty string in
                        // the stored row.
                        dbobj.put("status", "");
                        dbobj.put("yearsInBusiness", "");
                        dbobj.put("familyHealthEt", "");
                        dbobj.put("houseOwnership", "");
                        dbobj.put("stayLocation", "");
                        dbobj.put("transport", "");
                        dbobj.put("referenceCheck", "");
                        dbobj.put("centreMeetingAttendance", "");
                        dbobj.put("loanUtilization", "");
                        dbobj.put("mgtAttendance", "");
                        dbobj.put("DD_Date", "");


                        dbobj.put("landIrrigation", "");
                        dbobj.put("electiricityBill", "");
                        dbobj.put("electiricity", "");
                        // Rows are inserted one at a time as they are parsed. If an exception
                        // occurs partway, the rows inserted before it stay in the table, and the
                        // branch then passes the stored rows check on its next tap.
                        highticketCommonDbhelper.insert(dbobj);

                    }

                } else {
                    // A 401 status is reported as an authentication problem. Every other non-200
                    // code is reported as a network problem.
                    if (code == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                        problemString = "Authentication Error";
                    } else {
                        problemString = "Network Error";

                    }
                }
                httpsConnection.disconnect();
            } catch (Exception e) {
                // Any exception, such as a malformed body, a missing branch row or a failed
                // connection, gets the same message as a non-401 error status.
                problemString = "Network Error";
                status = "Please enter valid username and password";
                Log.d("exception", e.toString());

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closed before either of the paths below, so the dialog does not stay on screen after
            // the task ends.
            barProgressDialog.cancel();


            // A failed download shows its problem and stays on the branch list. Otherwise the
            // centre screen is opened, passing branch_name from the branch table row, which
            // matched the clicked name exactly.
            if (!problemString.equals("")) {
                Toast.makeText(BranchOfdd.this, problemString, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(BranchOfdd.this, CenterofDDactivity.class);
            intent.putExtra("branchname", tempJObj.optString("branch_name"));
            startActivity(intent);

        }
    }
}
