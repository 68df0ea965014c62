/*
 * Lists the distinct centers of one branch for the high ticket DD flow and opens the client list
 * of the center a user taps. onCreate reads the branch name from the launching intent.
 * setCenterStructure then loads that branch's rows into centerarray and their unique center names
 * into lst, and the inner adapter draws one row per entry of lst. When the query returns no rows,
 * an alert is shown and no adapter is set, so the list stays empty.
 */
package com.obdanix.overduereport.highticketdd;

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

import com.obdanix.overduereport.CommonFunction;
import com.obdanix.overduereport.R;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.HightTicketDDdbhelper;

import java.util.ArrayList;

import org.json.JSONArray;

public class CenterofDDactivity extends AppCompatActivity{
    private HightTicketDDdbhelper hightTicketDDdbhelper;
    private CommonDbHelper highticketCommondbhelper;
    private ListView centerlist;
    /**
     * Raw query result; its length decides whether the list is shown, while the rows display names
     * taken from lst.
     */
    private JSONArray centerarray;
    /**
     * Center names in query order with repeats removed; the adapter's row count and row labels
     * both come from here.
     */
    private ArrayList<String> lst;
    private TextView tiitletext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddbrancheslist);
        centerlist=findViewById(R.id.branches_list);

        hightTicketDDdbhelper=new HightTicketDDdbhelper(this);
        highticketCommondbhelper=hightTicketDDdbhelper.getCommonDbHelper();
        lst=new ArrayList<>();

        tiitletext=findViewById(R.id.ddtext);
        tiitletext.setText("High Ticket DD Centers");

        // getExtras() is used without a null check, so the launching intent must carry the
        // branchname extra; this call also fills centerarray before the length test below reads
        // it.
        setCenterStructure(getIntent().getExtras().getString("branchname"));
        if(centerarray.length() != 0 ){
            AdapterCenters adapterCenters=new AdapterCenters();
            centerlist.setAdapter(adapterCenters);
        }else {
            CommonFunction commonFunction = new CommonFunction();
            commonFunction.showAlertDialog("No Centre Available","",CenterofDDactivity.this);
        }
    }
    public void setCenterStructure(String branchname){
        // single quotes are doubled so the name stays inside the SQL literal
        centerarray=highticketCommondbhelper.getAll("where BranchName='"+String.valueOf(branchname).replace("'", "''")+"'"+" GROUP BY CenterName");
        // Cleared first so a repeat call replaces the old names instead of appending to them.
        lst.clear();
        for (int i=0;i<centerarray.length();i++){
            // optString yields an empty string when a row lacks CenterName, so such a row adds an
            // empty entry rather than failing.
            lst.add(centerarray.optJSONObject(i).optString("CenterName"));
        }
        // drop repeated center names
        Object [] snapshot=lst.toArray();
        for (Object s:snapshot){
            if (lst.indexOf(s)!=lst.lastIndexOf(s)){
                lst.remove(lst.lastIndexOf(s));
            }
        }
        Log.d("last",lst.toString());
        Log.d("last",lst.toString());
    }
    class AdapterCenters extends BaseAdapter{
        private final LayoutInflater inflater;

        public AdapterCenters() {
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return lst.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView= inflater.inflate(R.layout.dd_branch_meeting_single,null);

            try {
                // lst never holds more names than centerarray has rows, so this lookup succeeds
                // for every position the adapter asks for; if it threw, the row would come back
                // without text or click handling.
                centerarray.getJSONObject(position);
                ((TextView)itemView.findViewById(R.id.name)).setText(lst.get(position));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(CenterofDDactivity.this, ClientOfDDActivity.class);
                        // Passed under center_name, the key ClientOfDDActivity reads in onCreate.
                        intent.putExtra("center_name",lst.get(position));
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return itemView;
        }
    }
}
