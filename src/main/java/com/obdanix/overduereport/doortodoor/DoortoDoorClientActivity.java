/*
 * Shows one entry per client stored for the center named in the "center_name" extra, and opens the
 * repayment form for a tapped client. onCreate loads the grouped client rows once through
 * setClientsNew. onResume sets a new adapter each time the screen returns, so the highlights
 * computed in getView follow status changes made on the form screen. For each client the adapter
 * queries all of that client's rows in the center and colours the entry green when any row is
 * marked as entered or uploaded.
 */
package com.obdanix.overduereport.doortodoor;

import android.app.Activity;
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

import com.obdanix.overduereport.CommonFunction;
import com.obdanix.overduereport.R;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.DoorToDoorDbhelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists all clients available in the selected centre.
 * And allows the user to select one client to enter loan repayment information into loan repayment form
 */

public class DoortoDoorClientActivity extends AppCompatActivity {
    private JSONArray clientarray;
    private ListView clientlist;
    /**
     * Kept from the intent so getView and the click handler can reuse it for queries and for the
     * next screen.
     */
    private String centername_from_previous;
    private CommonDbHelper doortodoorCommonDbhelper;
    private DoorToDoorDbhelper doorToDoorDbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centerlist);
        clientlist = findViewById(R.id.centerlist);
        doorToDoorDbhelper = new DoorToDoorDbhelper(this);
        doortodoorCommonDbhelper = doorToDoorDbhelper.getCommonDbHelper();
        TextView title = findViewById(R.id.ddtext);
        title.setText("Door to Door Collection Clients");
        centername_from_previous = getIntent().getExtras().getString("center_name");

        // Loaded only here; later resumes reuse this array but rebuild the adapter.
        setClientsNew(centername_from_previous);


    }

    /**
     * Sets the clientjsonarray
     *
     * @param center_name Name of the centre selected
     */
    public void setClientsNew(String center_name) {

        // Grouping by ClientId gives one row per client, even when the client has several loan
        // rows.
        clientarray = doortodoorCommonDbhelper.getAll("where CenterName='"+ (center_name == null ? null : center_name.replace("'", "''")) + "' group by ClientId ");
        Log.d("last","");
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Creating the adapter again on each resume runs the status queries again for the visible
        // rows.
        if (clientarray.length() != 0) {
            AdapterCenters adapterCenters = new AdapterCenters();
            clientlist.setAdapter(adapterCenters);

        } else {
            new CommonFunction().showAlertDialog("No Centre Available", "", DoortoDoorClientActivity.this);
        }
    }


    /**
     * Adapter for clients ListView
     */
    class AdapterCenters extends BaseAdapter {
        private final LayoutInflater inflater;

        public AdapterCenters() {
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh, so the green background set below never carries over to
            // another client's row, and no branch is needed to reset it.
            View myView = inflater.inflate(R.layout.centre_meeting_single, null);
            try {
                final JSONObject tempJObj = clientarray.getJSONObject(position);
                TextView text = myView.findViewById(R.id.name);
                // getString throws if either key is missing, which skips the rest of this row's
                // setup, including its click handler.
                text.setText(tempJObj.getString("ClientName")+" ("+tempJObj.getString("ClientId")+")");

                // The grouped row stands for only one of the client's rows, so all rows for this
                // client in the center are fetched to check every status.
                JSONArray clientRows = doortodoorCommonDbhelper.
                        getAll(" where CenterName='"+(centername_from_previous == null ? null : centername_from_previous.replace("'", "''"))+
                                "' AND ClientId='"+tempJObj.getString("ClientId").replace("'", "''")+"'");
                boolean status = false;
                for (int i = 0; i < clientRows.length(); i++) {
                    JSONObject clientRow = clientRows.optJSONObject(i);
                    // One row with status "true" or "uploaded" is enough; e.g. a client with rows
                    // "false" and "true" is highlighted, while a client whose rows are all "false"
                    // is not.
                    if (clientRow.optString("status")
                            .equals("true") ||
                            clientRow.optString("status")
                                    .equals("uploaded")) {
                        status = true;
                    }

                }
                // Highlight clients whose repayment has been entered or uploaded
                if(status) {

                    text.setBackgroundColor(Color.GREEN);
                    text.setTextColor(Color.BLACK);

                }
                myView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(DoortoDoorClientActivity.this,
                                    DoortoDoorClientLoanFormActivity.class);
                            intent.putExtra("ClientName", tempJObj.getString("ClientName"));
                            // Takes the center name from the intent field rather than from the
                            // row, so it is the same string this screen used in its queries.
                            intent.putExtra("center_name", centername_from_previous);
                            intent.putExtra("ClientId", tempJObj.getString("ClientId"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return myView;
        }

        @Override
        public int getCount() {

            return clientarray.length();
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
}
