/*
 * Lists the clients of one center (the "center_name" extra) from the local overdue-report table,
 * one entry per ClientId. A tap opens ClientLoanFormActivity with the client's name, id and the
 * center name. setclientStructure reads the client rows once in onCreate, and onResume attaches
 * the adapter or shows a message. Each row's view runs its own query over that client's rows in
 * the center to decide whether to highlight it.
 */
package com.obdanix.overduereport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.OverDueReportDbhelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientActivity extends AppCompatActivity {

    private ListView clientlist;
    private String centername_from_previous;
    private JSONArray clientarray;
    private CommonDbHelper overduecommondbhelper;
    private OverDueReportDbhelper overDueReportDbhelper;

    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centerlist);

        clientlist = findViewById(R.id.centerlist);

        overDueReportDbhelper = new OverDueReportDbhelper(this);
        overduecommondbhelper = overDueReportDbhelper.getCommonDbHelper();
        TextView title = findViewById(R.id.ddtext);
        title.setText("PAR Collection Clients");
        Bundle extras = getIntent().getExtras();
        centername_from_previous = extras.getString("center_name");
        setclientStructure(centername_from_previous);
    }

    public void setclientStructure(String centername) {
        // GROUP BY ClientId collapses a client's several loan rows into one row per client; the
        // name and id shown come from one of those rows.
        clientarray = overduecommondbhelper.getAll(" where CentreName='" + escapeSql(centername) + "' GROUP BY ClientId");
        Log.d("last", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is set on every resume, so getView runs its status query again and a
        // client updated on the later screens shows its new color on return, even though
        // clientarray is only loaded in onCreate.
        if (clientarray.length() != 0) {
            AdapterCenters adapter = new AdapterCenters();
            clientlist.setAdapter(adapter);
        } else {
            CommonFunction MSG = new CommonFunction();
            MSG.showAlertDialog("No Clients Available", "", this);
        }

    }

    class AdapterCenters extends BaseAdapter {
        private final LayoutInflater inflater = (LayoutInflater)getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        public AdapterCenters() {
            super();
        }

        // The getView method returns a view item for the list view with the client name and id as label
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated per call; the click listener is attached to this view
            // rather than to the ListView.
            View retval = inflater.inflate(R.layout.centre_meeting_single, null);
            try {
                final JSONObject tempJObj = clientarray.getJSONObject(position);
                TextView tv = retval.findViewById(R.id.name);
                tv.setText(tempJObj.getString("ClientName") + " (" + tempJObj.getString("ClientId") + ")");

                /*set color in adapter*/
                JSONArray jsonArray = overduecommondbhelper.getAll(" where CentreName='" + escapeSql(centername_from_previous) + "' AND ClientId='" + escapeSql(tempJObj.getString("ClientId")) + "'");
                int check = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobject = jsonArray.optJSONObject(i);
                    // One row with status "true" or "uploaded" is enough to set check; statuses
                    // false and uploaded give a green row, while false and false leave the default
                    // colors.
                    if (jobject.optString("status").equals("true") || jobject.optString("status").equals("uploaded")) {
                        check = 1;
                    }
                }
                if (check == 1) {
                    tv.setBackgroundColor(Color.GREEN);
                    tv.setTextColor(Color.BLACK);
                }
                retval.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(ClientActivity.this, ClientLoanFormActivity.class);
                            intent.putExtra("ClientName", tempJObj.getString("ClientName"));
                            intent.putExtra("ClientId", tempJObj.getString("ClientId"));
                            intent.putExtra("center_name", centername_from_previous);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
            return retval;
        }

        // Return number of clients
        public int getCount() {
            return clientarray.length();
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
