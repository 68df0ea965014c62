/*
 * Shows the loans of one client, read from the local overdue-report table by the "ClientId" extra,
 * with principal and interest outstanding and overdue on each row. The query runs in onResume, so
 * the rows reflect changes made on the amount screen when the user returns. Tapping a loan whose
 * status is "false" opens AddAmountsactivity with its LoanId; any other status shows "Already
 * Submitted."
 */
package com.obdanix.overduereport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.OverDueReportDbhelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientLoanFormActivity extends AppCompatActivity {

    private ListView loanslist;
    private JSONArray loansarray;
    private CommonDbHelper overduecommondbhelper;
    private OverDueReportDbhelper overDueReportDbhelper;
    private String centername_fromprevious;
    private String clientNameFromPrevious;
    private String clientId;

    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientloanlist);

        loanslist = findViewById(R.id.client_loanlist);


        overDueReportDbhelper = new OverDueReportDbhelper(this);
        overduecommondbhelper = overDueReportDbhelper.getCommonDbHelper();
        TextView title = findViewById(R.id.ddtext);
        title.setText("PAR Collection Loans");

        Bundle extras = getIntent().getExtras();
        centername_fromprevious = extras.getString("center_name");
        clientNameFromPrevious = extras.getString("ClientName");
        clientId = extras.getString("ClientId");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The filter is ClientId alone, not the center name, so the client's loans from every
        // center are listed.
        loansarray = overduecommondbhelper.getAll(" where ClientId='" + escapeSql(clientId) + "'");
        if (loansarray.length() != 0) {
            AdapterCenters adapter = new AdapterCenters();
            loanslist.setAdapter(adapter);
        } else {
            // Clearing the adapter removes rows left from an earlier resume when the query now
            // finds none.
            loanslist.setAdapter(null);
            CommonFunction MSG = new CommonFunction();
            MSG.showAlertDialog("No Centre Available", "", this);
        }

    }

    class AdapterCenters extends BaseAdapter {
        private final LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        public AdapterCenters() {
            super();
        }

        // The getView method returns a view item for the list view with the loan amounts
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call and convertView is not reused.
            View retval = inflater.inflate(R.layout.clients_new_loan_single, null);
            try {
                final JSONObject tempJObj = loansarray.getJSONObject(position);
                TextView poutstand_amount = retval.findViewById(R.id.poutstand_amount);
                TextView ioutstand_amount = retval.findViewById(R.id.ioutstand_amount);
                TextView poverdue_amount = retval.findViewById(R.id.poverdue_amount);
                TextView ioverdue_amount = retval.findViewById(R.id.ioverdue_amount);
                // optString gives an empty string for a missing key, so an absent amount shows
                // blank instead of aborting the row.
                poutstand_amount.setText(tempJObj.optString("Principal_Outstanding"));
                ioutstand_amount.setText(tempJObj.optString("Interest_Outstanding"));
                poverdue_amount.setText(tempJObj.optString("Principal_Overdue"));
                ioverdue_amount.setText(tempJObj.optString("Interest_Overdue"));
                retval.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the exact string "false" opens the amount screen; "true",
                        // "uploaded" or a missing status (which optString turns into "") all show
                        // the toast.
                        if (tempJObj.optString("status").equals("false")) {
                            startActivity(new Intent(ClientLoanFormActivity.this, AddAmountsactivity.class).putExtra("LoanId", tempJObj.optString("LoanId")));
                        } else
                            Toast.makeText(ClientLoanFormActivity.this, "Already Submitted.", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return retval;
        }

        // Return number of loan items
        public int getCount() {
            return loansarray.length();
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
}
