/*
 * Shows the grading centers stored locally for one staff member and branch, which arrive as the
 * "staffName" and "branchname" intent extras. onCreate only binds the views and database helpers.
 * onResume queries the grading table again each time the screen returns: it first resolves the
 * branch id from the branch name, then loads the rows matching staff and branch id into
 * allCenters, which the inner adapter reads by position. Tapping a row stores the chosen center id
 * and a grading row for the same staff and branch in the "main" shared preferences. It then opens
 * GradingofCenterForm with no extras, so those two preference keys are the only data handed over.
 */
package com.obdanix.overduereport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdanix.overduereport.dbhelpers.CenterGradingDbHelper;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CenterGradingCentersActivity2 extends AppCompatActivity {

    private Context context;
    ListView list;
    private String staffName, branchName;
    private LinearLayout centre_meeting;
    private CommonDbHelper centergradingcommonDbHelper;
    private CenterGradingDbHelper centerGradingDbHelper;
    /**
     * Grading rows for this staff and branch id, one per center, replaced on every onResume; the
     * adapter and the click handler both index into it by list position.
     */
    private JSONArray allCenters;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private TextView listtext;

    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.centre_meeting_next_day);
        context = this;
        centerGradingDbHelper = new CenterGradingDbHelper(this);
        centergradingcommonDbHelper = centerGradingDbHelper.getCommonDbHelper();
        list = findViewById(R.id.list);
        Bundle extras = getIntent().getExtras();
        staffName = extras.getString("staffName");
        branchName = extras.getString("branchname");
        listtext = findViewById(R.id.centerlist);
        listtext.setText("Grading Centers");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The branch_id comes from the first stored row with this branch name. With no such row it
        // is empty, so no centers match and the message below is shown.
        JSONObject eo = centergradingcommonDbHelper.getAll("where branch_name='" + escapeSql(branchName) + "'").optJSONObject(0);
        String branch_id = eo == null ? "" : eo.optString("branch_id");

        // The filter text goes whole to getAll, so each value passes through escapeSql first; a
        // name such as O'Neil is written as O''Neil inside the quotes.
        allCenters = centergradingcommonDbHelper.getAll(" where staffName='" + escapeSql(staffName) + "' AND branch_id='" + escapeSql(branch_id) + "'");
        if (allCenters.length() != 0) {
            AdapterCenters adapter = new AdapterCenters();
            list.setAdapter(adapter);
        } else {
            CommonFunction MSG = new CommonFunction();
            MSG.showAlertDialog("No Centre Available", "", this);
        }
        // The listener is set again on each resume, which replaces the previous one; it reads
        // allCenters at click time, so it always indexes the array the current adapter shows.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                JSONObject eo = allCenters.optJSONObject(position);
                // This second query filters on staff name and branch name, not on the tapped
                // center, so the first row for that staff and branch is stored whichever center is
                // tapped.
                JSONObject gradingRow = new CenterGradingDbHelper(CenterGradingCentersActivity2.this).getCommonDbHelper().getAll(" where staffName='" + escapeSql(staffName) + "' AND branch_name='" + escapeSql(branchName) + "'").optJSONObject(0);
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("main", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The old keys are removed and committed through their own editors before anything
                // is written; the final commit on the first editor then leaves both keys holding
                // this tap's values.
                sharedPreferences.edit().remove("grading_centerID").commit();
                sharedPreferences.edit().remove("centerGradingObject").commit();
                editor.putString("grading_centerID", eo.optString("centerId"));
                editor.putString("centerGradingObject", gradingRow.toString());
                editor.commit();
                Intent intent = new Intent(CenterGradingCentersActivity2.this, GradingofCenterForm.class);
                startActivity(intent);
            }
        });

    }

    class AdapterCenters extends BaseAdapter {
        private final LayoutInflater inflater = (LayoutInflater)getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        public AdapterCenters() {
            super();
        }

        // The getView method returns a view item for the list view with the center name as label
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call and convertView is not reused; a row
            // without centerName is caught and logged, leaving the layout's default text.
            View retval = inflater.inflate(R.layout.centre_meeting_single, null);
            try {
                JSONObject tempJObj = allCenters.getJSONObject(position);
                TextView tv = retval.findViewById(R.id.name);
                tv.setText(tempJObj.getString("centerName"));


            } catch (Exception e) {
                e.printStackTrace();
            }
            return retval;
        }

        // Return number of centers
        public int getCount() {
            return allCenters.length();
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
