/*
 * Collects crop details for one client as a sequence of forms, stores each form as a row in the
 * local crop table, and uploads the client's unsent rows when the user submits. Add more saves the
 * current form and relaunches the activity, so onResume recounts the saved rows, sets the form
 * number and fills land in bigha from the first row. Submit asks for confirmation and saves the
 * last form. It then either runs SubmitFormAsyncTask or, when offline, leaves the rows marked
 * unsent; both paths end on the client list, and back is blocked until then.
 */
package com.obdanix.overduereport.highticketdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdanix.overduereport.CommonFunction;
import com.obdanix.overduereport.ConnectionDetector;
import com.obdanix.overduereport.R;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.HighTicketCropDbHelper;
import com.obdanix.overduereport.dbhelpers.HightTicketDDdbhelper;
import com.obdanix.overduereport.dbhelpers.RejectHighticketdbhelper;
import com.obdanix.overduereport.utils.CommonUtils;
import com.obdanix.overduereport.utils.network.UrlBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighticketddForm2 extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; the upload casts it to Activity to post its toast on the
     * UI thread.
     */
    private Context context;
    private HightTicketDDdbhelper hightTicketDDdbhelper;
    private HighTicketCropDbHelper highTicketCropDbHelper;
    private RejectHighticketdbhelper rejectHTDbhelper;
    private CommonDbHelper highticketcommondbhelper,highticketCropCommonDbHelper, rejectHighTicketCommondbhelper;
    private EditText landInBighaEt,cropEt,cultivatedLandEt,yieldbighaEt,priceperkgEt,monthCycleEt,remarksEt;
    private RelativeLayout addMore,submit;
    /**
     * Read from the CenterName and ClientId extras; every query and saved row on this screen is
     * scoped to this pair.
     */
    private String centerName,clientId;
    private View smallView;
    private TextView numberForm;
    /**
     * Set true in onResume only when no crop row exists for this client; each relaunch creates a
     * new instance, so the value is recomputed every time.
     */
    private boolean loadForFirstTime=false;

    /**
     * Must run after setContentView, since every lookup targets the highticket_dd_form2 layout.
     */
    private void CommonInitialization() {
        landInBighaEt=findViewById(R.id.landInBighaEt);
        cropEt=findViewById(R.id.cropEt);
        cultivatedLandEt=findViewById(R.id.cultivatedLandEt);
        yieldbighaEt=findViewById(R.id.yieldbighaEt);
        priceperkgEt=findViewById(R.id.priceperkgEt);
        monthCycleEt=findViewById(R.id.monthCycleEt);
        remarksEt=findViewById(R.id.remarksEt);
        addMore=findViewById(R.id.addMore);
        submit=findViewById(R.id.submitLayout);
        numberForm=findViewById(R.id.numberForm);
        smallView=findViewById(R.id.smallView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highticket_dd_form2);
        context=this;
        hightTicketDDdbhelper=new HightTicketDDdbhelper(context);
        rejectHTDbhelper=new RejectHighticketdbhelper(context);
        highTicketCropDbHelper=new HighTicketCropDbHelper(context);
        highticketcommondbhelper=hightTicketDDdbhelper.getCommonDbHelper();
        rejectHighTicketCommondbhelper=rejectHTDbhelper.getCommonDbHelper();
        highticketCropCommonDbHelper=highTicketCropDbHelper.getCommonDbHelper();

        CommonInitialization();

        // The keys are CenterName and ClientId, the same ones restartActivity writes back;
        // getExtras() is used with no null check.
        centerName=getIntent().getExtras().getString("CenterName");
        clientId=getIntent().getExtras().getString("ClientId");

        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation applies only to the first form; later forms take land in bigha from
                // the saved first row, so the check is skipped.
                if(loadForFirstTime){
                    if(checkValidation()){
                        insertIntoDb(true);
                    }
                }
                else{
                    insertIntoDb(true);
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with add more, the first form must pass checkValidation before the
                // confirmation dialog opens, and later forms go straight to it.
                if(loadForFirstTime){
                    if(checkValidation()){
                        setAlertdialogforSubmit();
                    }
                }
                else{
                    setAlertdialogforSubmit();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // The dialog's only button has an empty handler and super.onBackPressed is never called,
        // so back does nothing beyond showing the message.
        new AlertDialog.Builder(context)
                .setTitle("Back is Prohibited?")
                .setMessage("Back is Not possible unless you Submit the Form.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every crop row saved for this client counts toward the form number, whether uploaded or
        // not.
        JSONArray jsonArray=highticketCropCommonDbHelper.getAll(" where CenterName="+"'"+String.valueOf(centerName).replace("'", "''")+"'"+" AND ClientId="+"'"+String.valueOf(clientId).replace("'", "''")+"'");
        // With 6 or more rows saved, add more is hidden, so the 7th form can only be submitted.
        if(jsonArray.length()>=6){
            addMore.setVisibility(View.GONE);
            smallView.setVisibility(View.GONE);
        }
        // Trace: cnt 0 shows number 1 and marks the first form; cnt 3 shows number 4 and a toast
        // allowing 4 more; cnt 7 shows number 8 with the last-time toast; above 7 the number is
        // left as in the layout and no toast appears.
        int cnt=jsonArray.length();
        if(cnt>0){
            if(cnt==7){
                setNumberForm(cnt);
                Toast.makeText(context, "Please submit the form Last time", Toast.LENGTH_SHORT).show();
            }
            else if (cnt<=7){
                setNumberForm(cnt);
                int remains=7-cnt;
                Toast.makeText(context, "You can add this form "+Integer.toString(remains)+" Times", Toast.LENGTH_SHORT).show();
            }
            // Only reached when rows exist, so index 0 is present.
            setToLandInBigha(jsonArray);
        }
        else{
            setNumberForm(cnt);
            loadForFirstTime=true;
        }

    }

    /**
     * Shows the position of the form now being filled, one past the count already saved.
     */
    private void setNumberForm(int cnt) {
        numberForm.setText(Integer.toString(cnt+1));
    }

    // land in bigha is taken from the first saved form and locked
    private void setToLandInBigha(JSONArray jsonArray) {
        landInBighaEt.setText(jsonArray.optJSONObject(0).optString("LandInBigha"));
        landInBighaEt.setBackgroundResource(R.color.not_editable_color);
        landInBighaEt.setFocusable(false);
    }

    /**
     * restart true is the add more path; false is the submit path, which goes on to upload instead
     * of relaunching.
     */
    private void insertIntoDb(boolean restart) {
        JSONObject cropRow=new JSONObject();
        try {
            cropRow.put("CenterName",centerName);
            cropRow.put("ClientId",clientId);
            cropRow.put("LandInBigha",landInBighaEt.getText().toString().trim());
            cropRow.put("Crop",cropEt.getText().toString().trim());
            cropRow.put("CultivatedLand",cultivatedLandEt.getText().toString().trim());
            cropRow.put("YieldorBigha",yieldbighaEt.getText().toString().trim());
            cropRow.put("PricePerKg",priceperkgEt.getText().toString().trim());
            cropRow.put("MonthCycle",monthCycleEt.getText().toString().trim());
            cropRow.put("Remarks",remarksEt.getText().toString().trim());
            // Every new row starts as not uploaded; only a 200 reply in syncHightTicketcropForm
            // changes it to true.
            cropRow.put("UploadStatus","false");
            highticketCropCommonDbHelper.insert(cropRow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(restart){
            restartActivity();
        }
    }
    private void restartActivity(){
        // The current intent is reused so its extras carry over; starting it and then finishing
        // this instance leaves one copy of the screen on the back stack, and the new copy's
        // onResume recounts the rows.
        Intent intent = getIntent();
        intent.putExtra("CenterName",centerName);
        intent.putExtra("ClientId",clientId);
        startActivity(intent);
        finish();
    }
    private boolean checkValidation() {
        // Only land in bigha is checked; every other field may be saved empty.
        if(landInBighaEt.getText().toString().trim().isEmpty()){
            landInBighaEt.requestFocus();
            landInBighaEt.setError("Land In Bigha should not be blank for the first time.");
            return false;
        }
        return true;
    }
    private void setAlertdialogforSubmit() {
        new AlertDialog.Builder(context)
                .setTitle("Are you sure?")
                .setMessage("Do you really want to submit the form?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The fields are stored before any upload, so the current form is sent
                        // together with the earlier rows not yet uploaded. When offline, all rows
                        // keep UploadStatus "false".
                        CommonFunction.uploadreset(context);
                        insertIntoDb(false);
                        ConnectionDetector cd=new ConnectionDetector(context);
                        if(cd.isConnectingToInternet()){
                            dialog.dismiss();
                            // The dialog is dismissed first so only the progress dialog shows
                            // while the task uploads on a background thread.
                            new SubmitFormAsyncTask().execute();
                        }
                        else{
                            dialog.dismiss();
                            Toast.makeText(context, "Saved Locally.", Toast.LENGTH_SHORT).show();
                            trasfertoClientList();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }
    private void trasfertoClientList() {
        Intent i=new Intent(context,ClientOfDDActivity.class);
        // Uses center_name, the key ClientOfDDActivity reads, and finishes this screen so back
        // from the list does not return here.
        i.putExtra("center_name",centerName);
        context.startActivity(i);
        finish();
    }
    class SubmitFormAsyncTask extends AsyncTask<Void,Void,Void>
    {
        int responseCode=0;
        String status="";
        private ProgressDialog barProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            barProgressDialog = new ProgressDialog(context);
            // Not cancelable, so the user waits for the whole upload loop before the client list
            // opens.
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Sending Data...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            responseCode=syncHightTicketcropForm(context,responseCode);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            barProgressDialog.dismiss();
            // Runs whatever the upload outcome; rows that were not marked true stay false and are
            // sent again on a later submit.
            trasfertoClientList();
        }
    }
    // uploads every crop form of this client not yet uploaded and marks the uploaded ones
    int syncHightTicketcropForm(final Context context,int responseCode){
        try {
            // This local helper shadows the field; the query below reads through the field via
            // this, while the status update writes through the local one.
            CommonDbHelper highticketCropCommonDbHelper=new HighTicketCropDbHelper(context).getCommonDbHelper();
            // Rows already marked "true" are not sent again.
            JSONArray observationsArray=this.highticketCropCommonDbHelper.getAll(" where CenterName="+"'"+String.valueOf(centerName).replace("'", "''")+"'"+" AND ClientId="+"'"+String.valueOf(clientId).replace("'", "''")+"'"+" AND UploadStatus='false'");
            // One POST is sent per row. A non-200 reply leaves that row false and moves on, while
            // any exception ends the loop and keeps the rows already marked true.
            if(observationsArray.length()>0){
                for(int i=0;i<observationsArray.length();i++){
                    JSONObject jobj=observationsArray.getJSONObject(i);
                    // Each space in the path, including those in the datatable name, becomes %20,
                    // and the row's ClientId is the last path segment.
                    final String uri=("https://api.lender.example/fineract-provider/api/v1/datatables/TCFSL Crop Matrix/"+jobj.getString("ClientId") +"?pretty=true").replace(" ", "%20");
                    HttpsURLConnection con=CommonFunction.preparePostRequest(new UrlBuilder(uri),context);
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    // field values are quoted and escaped as JSON strings
                    String requestBody="{\n" +
                            "\"locale\": \"en\",\n" +
                            "\"dateFormat\": \"dd MMMM yyyy\",\n" +
                            "\"Land in Bigha  as per 8A\":"+JSONObject.quote(jobj.getString("LandInBigha"))+",\n" +
                            "\"Crop\":"+JSONObject.quote(jobj.getString("Crop"))+",\n" +
                            "\"Cultivated Land\":"+JSONObject.quote(jobj.getString("CultivatedLand"))+",\n" +
                            "\"Yield per Bigha\":"+JSONObject.quote(jobj.getString("YieldorBigha"))+",\n" +
                            "\"Price per Kg\":"+JSONObject.quote(jobj.getString("PricePerKg"))+",\n" +
                            "\"Month cycle\":"+JSONObject.quote(jobj.getString("MonthCycle"))+",\n" +
                            "\"Remarks\":"+JSONObject.quote(jobj.getString("Remarks"))+",\n" +
                            "\"Date\":\""+ CommonFunction.currentDateWithSlashes()+"\"}";
                    CommonUtils.logAPIPre(uri, requestBody);
                    // The body is written as UTF-8 bytes and the stream is closed before
                    // getResponseCode, which sends the request and waits for the reply.
                    wr.write(requestBody.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    responseCode = con.getResponseCode();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        String line;
                        StringBuffer sb = new StringBuffer();
                        while ((line = in.readLine()) != null) {
                            sb = sb.append(line);
                        }
                        in.close();
                        String s=sb.toString();
                        CommonUtils.logAPIPost(s);

                        // Parsed only as a check: a body that is not a JSON object throws here,
                        // skipping the status update for this row and all later rows.
                        new JSONObject(s);
                        JSONObject statusUpdate=new JSONObject();
                        statusUpdate.put("UploadStatus", "true");
                        // The row's local id selects the row to mark; Integer.parseInt throws if
                        // it is not numeric, which also ends the loop.
                        highticketCropCommonDbHelper.update(Integer.parseInt(jobj.getString("id")),statusUpdate);
                        // The success toast depends only on the last row getting 200, even if
                        // earlier rows failed.
                        if(i==(observationsArray.length()-1)){
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context,"Submit Successfull",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    if(responseCode!= HttpsURLConnection.HTTP_OK)
                    {
                        try {
                            // Failures are only logged, and errors thrown while logging are
                            // ignored, so the connection is still disconnected.
                            CommonUtils.logAPIPost(con);
                        }catch(Exception e1){

                        }
                    }
                    con.disconnect();
                }
            }
        }catch (Exception e){
            Log.d("exce","exce");
            e.printStackTrace();
        }
        return 0;
    }
}
