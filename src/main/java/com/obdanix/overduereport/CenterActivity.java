/*
 * Shows the centres of one branch, taken from the stored overdue report rows, and opens
 * ClientActivity for the centre tapped. onCreate reads the branch name sent by the branch screen,
 * and setCentersNew queries the stored rows grouped by centre. The adapter turns each grouped row
 * into one labelled, clickable entry.
 */
package com.obdanix.overduereport;

import android.content.Context;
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

import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.OverDueReportDbhelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CenterActivity extends AppCompatActivity {

    private ListView centerlist;
    private JSONArray centerarray;

    private OverDueReportDbhelper overDueReportDbhelper;
    private CommonDbHelper overduecommondbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_centerlist);

        centerlist = findViewById(R.id.centerlist);

        overDueReportDbhelper = new OverDueReportDbhelper(this);
        overduecommondbhelper = overDueReportDbhelper.getCommonDbHelper();

        // Both launches from BranchActivity put this extra; its value decides which stored rows
        // are listed.
        String branchname = getIntent().getExtras().getString("branchname");

        TextView ddtext = findViewById(R.id.ddtext);
        ddtext.setText("PAR Collection Centers");

        // The centres are loaded once here and not on resume, so the list shows the rows present
        // when the screen was created.
        setCentersNew(branchname);
        if (centerarray.length() != 0) {

            AdapterCenters adapterCenters = new AdapterCenters();
            centerlist.setAdapter(adapterCenters);

        } else {
            new CommonFunction().showAlertDialog("No Centre Available", "", CenterActivity.this);
        }
    }

    /**
     * GROUP BY CentreName collapses the many client rows of a centre into one, so each centre
     * appears once. Single quotes are doubled to keep the name a valid SQL literal; a null name is
     * concatenated as the text null.
     */
    public void setCentersNew(String branchname) {
        String escapedName = branchname == null ? null : branchname.replace("'", "''");
        centerarray = overduecommondbhelper.getAll(" where BranchName='" + escapedName + "' GROUP BY CentreName");
        Log.d("last","");
    }

    class AdapterCenters extends BaseAdapter {

        private final LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public AdapterCenters() {
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = this.inflater.inflate(R.layout.centre_meeting_single, null);
            try {

                // The row object is final so the click listener can read the centre name this row
                // was drawn with.
                final JSONObject tempJObj = centerarray.getJSONObject(i);
                TextView centerName = view.findViewById(R.id.name);
                centerName.setText(tempJObj.optString("CentreName"));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent subActivity = new Intent(CenterActivity.this,
                                ClientActivity.class);
                        // ClientActivity receives only the centre name, not the branch.
                        subActivity.putExtra("center_name",tempJObj.optString("CentreName"));
                        startActivity(subActivity);

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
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
