/*
 * Lists the loans stored locally for one client at one center and opens an amount-entry screen for
 * any loan not yet submitted. onCreate reads the center name, client name and client id from the
 * launching intent. onResume queries the door-to-door table with all three values, so the list is
 * rebuilt whenever the user returns from the entry screen and shows each loan's updated status.
 * The inner adapter reads rows by position from the shared loansarray field, which onResume
 * replaces on every pass.
 */
package com.obdanix.overduereport.doortodoor;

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

import com.obdanix.overduereport.CommonFunction;
import com.obdanix.overduereport.R;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.DoorToDoorDbhelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoortoDoorClientLoanFormActivity extends AppCompatActivity {

    private ListView loanslist;
    private DoorToDoorDbhelper doorToDoorDbhelper;
    private CommonDbHelper doortoDoorCommonDbHelper;
    private String centername_fromprevious;
    private JSONArray loansarray;
    private String clientNameFromPrevious;
    private String clientIdFromPrevious;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientloanlist);

        loanslist = findViewById(R.id.client_loanlist);

        TextView textView = findViewById(R.id.ddtext);
        textView.setText("Door to Door Collection Client Loans");
        doorToDoorDbhelper = new DoorToDoorDbhelper(DoortoDoorClientLoanFormActivity.this);
        doortoDoorCommonDbHelper = doorToDoorDbhelper.getCommonDbHelper();

        // The launching intent must carry extras, because getExtras returns null otherwise and the
        // reads below would throw.
        Bundle bundle = getIntent().getExtras();
        centername_fromprevious = bundle.getString("center_name");
        clientNameFromPrevious=bundle.getString("ClientName");
        clientIdFromPrevious=bundle.getString("ClientId");

    }




    @Override
    protected void onResume() {
        super.onResume();

            // The where clause is built as text, so each value goes through escapeSql first; a
            // client name O'Neil becomes O''Neil inside the quotes.
            loansarray = doortoDoorCommonDbHelper.getAll(" where CenterName='" + escapeSql(centername_fromprevious) + "'" + " AND " + "ClientName" + "='" + escapeSql(clientNameFromPrevious) + "'" +" AND " + "ClientId" + "='" + escapeSql(clientIdFromPrevious) + "'");


        // An adapter is created only when rows exist; with no rows the dialog is shown and any
        // adapter set by an earlier resume stays in place.
        if (loansarray.length() != 0) {

            AdapterLoans adapterLoans = new AdapterLoans();

            loanslist.setAdapter(adapterLoans);


        } else {
            new CommonFunction().showAlertDialog("No Centre Available", "", DoortoDoorClientLoanFormActivity.this);
        }



        }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A null value stays null, which the caller's string concatenation then writes as the text
        // null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Being an inner class, it reads the activity's current loansarray, so getCount and getView
     * always agree with the array set in onResume.
     */
    class AdapterLoans extends BaseAdapter {

        private final LayoutInflater inflater;

        public AdapterLoans() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View row = inflater.inflate(R.layout.clients_new_loan_single, null);


            // A JSON error while filling the row is only logged, and the row is still returned
            // with whatever was set before the failure.
            try {
                final JSONObject tempJObj = loansarray.getJSONObject(position);

                TextView tv_Poutstand_Amount = row.findViewById(R.id.poutstand_amount);
                TextView tv_Ioutstand_Amount = row.findViewById(R.id.ioutstand_amount);
                TextView tv_Poverdue_Amount = row.findViewById(R.id.poverdue_amount);
                TextView tv_Ioverdue_Amount = row.findViewById(R.id.ioverdue_amount);



                // optString yields an empty string for a missing key, so an absent amount shows as
                // a blank field.
                tv_Poutstand_Amount.setText(tempJObj.optString("Principal_Outstanding"));
                tv_Ioutstand_Amount.setText(tempJObj.optString("Interest_Outstanding"));
                tv_Poverdue_Amount.setText(tempJObj.optString("Principal_Overdue"));
                tv_Ioverdue_Amount.setText(tempJObj.optString("Interest_Overdue"));



                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status is stored as text: "false" opens the entry screen, while "true"
                        // or a missing status (optString gives "") shows the already-submitted
                        // toast.
                        if (tempJObj.optString("status").equals("false")) {
                            try {
                                Intent intent = new Intent(DoortoDoorClientLoanFormActivity.this, DtodAddAmountsactivity.class);
                                // DtodAddAmountsactivity reads this LoanId extra to load the same
                                // loan row.
                                intent.putExtra("LoanId", tempJObj.getString("LoanId"));
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            Toast.makeText(DoortoDoorClientLoanFormActivity.this, "Already Submitted.", Toast.LENGTH_SHORT).show();

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }

        @Override
        public int getCount() {
            return loansarray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }



}
