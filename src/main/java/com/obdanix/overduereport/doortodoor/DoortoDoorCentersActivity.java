/*
 * Shows the distinct centers stored for the branch named in the "branchname" extra, and opens the
 * clients screen for a tapped center. onCreate must call setCentersNew before it reads
 * centerarray, because that call fills the array from the door-to-door table. The adapter then
 * draws one row per distinct center and attaches the tap handler to each row itself.
 */
package com.obdanix.overduereport.doortodoor;

import android.app.Activity;
import android.content.Intent;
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
import org.json.JSONObject;

/**
 * Lists all Centres available in the selected branch.
 * And allows the user to select one Centre to see list of clients of the Centre.
 */

public class DoortoDoorCentersActivity extends AppCompatActivity {

    private JSONArray centerarray;
    private DoorToDoorDbhelper doorToDoorDbhelper;
    private CommonDbHelper doortodoorCommonDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centerlist);
        ListView centerlist = findViewById(R.id.centerlist);
        TextView title = findViewById(R.id.ddtext);
        title.setText("Door to Door Collection Centers");
        doorToDoorDbhelper = new DoorToDoorDbhelper(this);
        doortodoorCommonDbHelper = doorToDoorDbhelper.getCommonDbHelper();
        // The extras bundle must hold "branchname"; both paths on the branches screen that open
        // this screen set it.
        setCentersNew(getIntent().getExtras().getString("branchname"));

        // An empty result shows an alert and leaves the list without an adapter.
        if (centerarray.length() != 0) {

            centerlist.setAdapter(new AdapterCenters());


        } else {
            new CommonFunction().showAlertDialog("No Centre Available", "", DoortoDoorCentersActivity.this);
        }


    }


    /**
     * Sets the centersjsonarray
     *
     * @param branch_name Name of the branch selected
     */
    public void setCentersNew(String branch_name) {

        // Grouping by CenterName returns one row per center among the branch's client rows. Quotes
        // in the name are doubled so the SQL literal stays intact.
        centerarray = doortodoorCommonDbHelper.getAll("where BranchName='" + (branch_name == null ? null : branch_name.replace("'", "''")) + "' group by CenterName ");
        Log.d("last","");
    }

    /**
     * Adapter which is used to show the centers available in the selected branch
     */
    class AdapterCenters extends BaseAdapter {
        private final LayoutInflater inflater;


        public AdapterCenters() {
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh, and its click listener is attached to the row view here
            // instead of through the ListView.
            View myView = inflater.inflate(R.layout.centre_meeting_single, null);
            try {
                final JSONObject tempJObj = centerarray.optJSONObject(position);
                TextView text = myView.findViewById(R.id.name);
                text.setText(tempJObj.optString("CenterName"));
                myView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DoortoDoorCentersActivity.this,
                                DoortoDoorClientActivity.class);
                        // Only the center name is passed on, so the clients screen filters its
                        // rows by center name alone.
                        intent.putExtra("center_name", tempJObj.optString("CenterName"));
                        startActivity(intent);

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return myView;
        }

        @Override
        public int getCount() {

            return centerarray.length();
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
