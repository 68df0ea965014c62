/*
 * Shows the clients of one center, marks those whose records already carry a status, and opens the
 * entry form for the rest. onCreate reads the center name and loads one row per ClientId into
 * clientarray. onResume then sets a fresh adapter, or shows an alert when that array is empty.
 * Each row's view runs its own query for the client's records to decide its color and what a tap
 * does.
 */
package com.obdanix.overduereport.highticketdd;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdanix.overduereport.CommonFunction;
import com.obdanix.overduereport.R;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.HightTicketDDdbhelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientOfDDActivity extends AppCompatActivity {
    private HightTicketDDdbhelper hightTicketDDdbhelper;
    private CommonDbHelper highticketcommondbhelper;
    private ListView clientlist;
    private JSONArray clientarray;
    private String centername_from_previous;
    private TextView titletext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddbrancheslist);
        clientlist=findViewById(R.id.branches_list);
        hightTicketDDdbhelper=new HightTicketDDdbhelper(this);
        highticketcommondbhelper = hightTicketDDdbhelper.getCommonDbHelper();

        titletext=findViewById(R.id.ddtext);
        titletext.setText("High Ticket DD Clients");

        // The key must be center_name, as set by CenterofDDactivity and by HighticketddForm2 when
        // it returns here; getExtras() has no null check.
        centername_from_previous=getIntent().getExtras().getString("center_name");
        setclientStructure(centername_from_previous);
    }
    public void setclientStructure(String center){
        // single quotes are doubled so the name stays inside the SQL literal
        clientarray=highticketcommondbhelper.
                getAll(" where CenterName="+"'"+String.valueOf(center).replace("'", "''")+"'"+" group by ClientId ");
        Log.d("last","");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // clientarray is loaded only in onCreate, but a new adapter on each resume makes every row
        // rerun its status query, so statuses saved in the meantime are reflected when the screen
        // returns.
        if(clientarray.length() != 0 ){
            AdapterCenters adapterCenters=new AdapterCenters();
            clientlist.setAdapter(adapterCenters);
        }else {
            CommonFunction commonFunction = new CommonFunction();
            commonFunction.showAlertDialog("No Client Available","",ClientOfDDActivity.this);
        }
    }

    class AdapterCenters extends BaseAdapter{
        private final LayoutInflater inflater;

        public AdapterCenters() {
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return clientarray.length();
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
            // A new view is inflated on every call and convertView is ignored, so each row's color
            // and listener start from the layout defaults.
            View itemView= inflater.inflate(R.layout.dd_branch_meeting_single,null);

            try {
                final JSONObject tempJObj=clientarray.getJSONObject(position);

                final TextView name=itemView.findViewById(R.id.name);
                final RelativeLayout rowLayout=itemView.findViewById(R.id.wholelinear);
                // The label is the name followed by the id in brackets, e.g. ClientName X with
                // ClientId 15 shows as X (15).
                name.setText(tempJObj.getString("ClientName")+" "+"("+tempJObj.getString("ClientId")+")");
                boolean alldatasubmit=false;
                // Quotes in both values are doubled so they stay inside the SQL literals; this
                // returns every record of the client at this center, not the single grouped row.
                JSONArray jarray=highticketcommondbhelper.getAll(" where CenterName="+"'"+String.valueOf(centername_from_previous).replace("'", "''")+"'"+" AND ClientId="+"'"+tempJObj.getString("ClientId").replace("'", "''")+"'");
                // a client counts as submitted once any of its records has a status
                for (int i=0;i<jarray.length();i++){
                    JSONObject jobj=jarray.optJSONObject(i);
                    // Only these three values count; a missing status reads as an empty string and
                    // leaves the flag unchanged.
                    if (jobj.optString("status").equals("false") || jobj.optString("status").equals("true") || jobj.optString("status").equals("uploaded")){
                        alldatasubmit=true;
                    }
                }
                if(alldatasubmit){
                    rowLayout.setBackgroundColor(Color.GREEN);
                    name.setTextColor(Color.BLACK);
                }
                // The listener needs a final copy because alldatasubmit is reassigned in the loop
                // above.
                final boolean finalAlldatasubmit = alldatasubmit;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(finalAlldatasubmit){
                            Toast.makeText(ClientOfDDActivity.this, "Already Submitted.", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            try {
                                Intent i=new Intent(ClientOfDDActivity.this,HighticketddForm.class);
                                // The extras use the keys ClientName, ClientId and center_name;
                                // whatever the form reads must use the same names.
                                i.putExtra("ClientName",tempJObj.getString("ClientName"));
                                i.putExtra("ClientId",tempJObj.getString("ClientId"));
                                i.putExtra("center_name",centername_from_previous);
                                startActivity(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            } catch (Exception e) {
                // A failure while filling the row is only printed, so the row is still returned,
                // possibly without label, color or click action.
                e.printStackTrace();
            }
            return itemView;
        }
    }
}
