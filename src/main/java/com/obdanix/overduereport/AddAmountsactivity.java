/*
 * Records a collection against one loan: the screen loads the loan row named by the LoanId extra,
 * prefills the saved amount and date, and reads a six-character receipt range from
 * Constants.getTicketObject. On submit, checkValidation must pass before anything is written. Then
 * insertintoDb updates the loan row, and insertFollowuPProcess adds a follow-up row carrying the
 * last known coordinates, or zeros. After that a sync starts when online, or the screen closes
 * when offline. The stored receipt number is the series label text followed by the typed digits,
 * and getLocation's listener registration is undone in onDestroy.
 */
package com.obdanix.overduereport;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.FollowUpDbHelper;
import com.obdanix.overduereport.dbhelpers.OverDueReportDbhelper;
import com.obdanix.overduereport.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements LocationListener only so that requestLocationUpdates can be given this;
 * every callback is empty, so positions come solely from getLastKnownLocation.
 */
public class AddAmountsactivity extends AppCompatActivity implements LocationListener {

    private TextView submit_button, series_number;
    private Context context;
    private Spinner remarkSpinner;
    private OverDueReportDbhelper overDueReportDbhelper;
    private CommonDbHelper commonDbHelper;
    /**
     * Rows matching the LoanId extra; only element 0 is ever read, so the code expects the query
     * to return at least one row.
     */
    private JSONArray loansarray;
    private String loanId,st_payment_reciept_no;
    private EditText amountdepositedEt, commitmentDateEt, contactNumber, payment_reciept_no;
    private JSONArray allList;
    private FollowUpDbHelper followUpDbHelper;
    private CommonDbHelper followupCommonDbHelper;
    /**
     * Numeric bounds parsed from the six-character range; they stay 0 when the range is missing.
     */
    private long fromReceipt = 0,
            toReceipt = 0;
    /**
     * fromValBeg holds the first three characters of from_val and is prepended to the three typed
     * digits, so a typed suffix can be compared with the full six-digit range.
     */
    private String fromValBeg,fromValEnd,toValEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_amountsactiviyt);
        overDueReportDbhelper = new OverDueReportDbhelper(AddAmountsactivity.this);
        commonDbHelper = overDueReportDbhelper.getCommonDbHelper();
        followUpDbHelper = new FollowUpDbHelper(AddAmountsactivity.this);
        followupCommonDbHelper = followUpDbHelper.getCommonDbHelper();
        amountdepositedEt = findViewById(R.id.amount_deposited_et);
        commitmentDateEt = findViewById(R.id.commitment_Date_et);
        contactNumber = findViewById(R.id.contactNumberEt);
        remarkSpinner = findViewById(R.id.remarkSpinner);
        payment_reciept_no = findViewById(R.id.payment_reciept_no);
        series_number = findViewById(R.id.series_number);
        submit_button = findViewById(R.id.submit_addamount);
        context = this;
        loanId = getIntent().getExtras().getString("LoanId");
        // single quotes are doubled so the id cannot break out of the SQL literal
        loansarray = commonDbHelper.getAll(" where LoanId='" + (loanId == null ? null : loanId.replace("'", "''")) + "'");
        // Values saved by an earlier submit are shown again when the same loan is reopened.
        amountdepositedEt.setText(loansarray.optJSONObject(0).optString("amount_edited"));
        commitmentDateEt.setText(loansarray.optJSONObject(0).optString("date_edited"));
        try {
            JSONObject obj = Constants.getTicketObject(context);
            // Both ends of the receipt range must be exactly six characters. A missing "to_val"
            // reads as empty, so the screen closes as for a missing range.
            if (obj != null && obj.has("from_val") && obj.getString("from_val").length() == 6 && obj.optString("to_val").length() == 6) {
                // For example, a from_val of "501000" gives fromValBeg "501", and the label shows
                // the series text followed by "501".
                fromValBeg = obj.getString("from_val").substring(0, 3);
                series_number.setText(obj.getString("series") + fromValBeg);
                fromValEnd = obj.getString("from_val");
                toValEnd = obj.getString("to_val");
                fromReceipt = Long.parseLong(fromValEnd);
                toReceipt = Long.parseLong(toValEnd);

            } else {
                // finish() only schedules the close, so the toast after it still appears.
                finish();
                Toast.makeText(this, "Payment Receipt Number Range Not Found.", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The picker receives the current text and answers through onActivityResult with request
        // code 1.
        commitmentDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAmountsactivity.this, DatePickerM.class);
                String date = commitmentDateEt.getText().toString();
                intent.putExtra("date", date);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 20);
                long dayAfter = calendar.getTimeInMillis();
                startActivityForResult(intent, 1);
            }
        });
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation gates all writes; the loan row is updated before the follow-up row is
                // inserted. In the online branch the screen is not finished here.
                if (checkValidation()) {
                    insertintoDb();
                    insertFollowuPProcess();
                    CommonFunction.uploadreset(context);
                    ConnectionDetector cd = new ConnectionDetector(AddAmountsactivity.this);
                    if (cd.isConnectingToInternet()) {
                        new SyncAll().syncApprovesInBackground(AddAmountsactivity.this);
                    } else {
                        Toast.makeText(AddAmountsactivity.this, "Saved Locally.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });
        // Index 0 is a placeholder; insertintoDb stores it as empty remarks.
        List<String> categories = new ArrayList<String>();
        categories.add("Select Remarks");
        categories.add("Problem Clients");
        categories.add("Pipeline/ Commission");
        categories.add("Regularized");
        categories.add("Pipeline");
        categories.add("Migration");
        categories.add("Income Problem");
        categories.add("Commission (Member)");
        categories.add("Holiday");
        categories.add("Others");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remarkSpinner.setAdapter(dataAdapter);
    }

    /**
     * Returns true when any stored loan row already holds receipt number s, which makes it a
     * duplicate; empty stored values never match. Each row's keys are scanned for
     * payment_reciept_no, and a JSONException ends the scan with false.
     */
    private boolean CheckUniqueNumber(String s) {
        allList = commonDbHelper.getAll("");
        if(allList.length()>0){
            try {
                for (int i = 0; i < allList.length(); i++) {
                    JSONObject row = allList.optJSONObject(i);
                    Iterator<String> iter = row.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (key.equals("payment_reciept_no")) {
                            st_payment_reciept_no = row.get(key).toString();
                            if(!st_payment_reciept_no.equals("")&&st_payment_reciept_no.equals(s)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * When no fix is available, the follow-up row gets 0.0 for both coordinates.
     */
    private void insertFollowuPProcess() {
        Location loc = getLocation();
        if (loc != null) {
            insertIntoFollowUpDb(loc.getLatitude(), loc.getLongitude(), loansarray.optJSONObject(0));
        } else {
            insertIntoFollowUpDb(0.0d, 0.0d, loansarray.optJSONObject(0));
        }
    }

    /**
     * The receipt string is built exactly as in the uniqueness check, series label plus trimmed
     * digits, so later submits compare against the same form. The row's id field must parse as an
     * int.
     */
    private void insertintoDb() {
        JSONObject localObj = loansarray.optJSONObject(0);
        JSONObject contentvalues = new JSONObject();
        try {
            contentvalues.put("amount_edited", amountdepositedEt.getText().toString().trim());
            contentvalues.put("date_edited", commitmentDateEt.getText().toString().trim());
            contentvalues.put("contactNumber", contactNumber.getText().toString().trim());
            String receiptNumber= series_number.getText().toString()+payment_reciept_no.getText().toString().trim();
            contentvalues.put("payment_reciept_no", receiptNumber);
            // Choosing the placeholder saves an empty remark instead of the prompt text.
            if (remarkSpinner.getSelectedItem().toString().trim().equals("Select Remarks")) {
                contentvalues.put("remarks", "");
            } else {
                contentvalues.put("remarks", remarkSpinner.getSelectedItem().toString().trim());
            }
            contentvalues.put("status", "true");
            commonDbHelper.update(Integer.parseInt(localObj.getString("id")), contentvalues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with a "date" extra changes the field; a cancelled or other result
        // leaves the current date.
        if (requestCode == 1 && resultCode == 1) {
            commitmentDateEt.setText(data.getExtras().getString("date"));
        }
    }

    /**
     * The checks run in order and stop at the first failure, setting an error on and focusing that
     * field. The contact number is optional: when it is empty, all the phone checks are skipped;
     * otherwise it needs at least 10 characters, must not be all zeros, and must start with 7, 8
     * or 9.
     */
    boolean checkValidation() {
        if (contactNumber.getText().toString().trim().length() != 0) {
            if (contactNumber.getText().toString().trim().length() < 10) {
                contactNumber.setError("Enter 10 Digit Valid Mobile Number");
                contactNumber.requestFocus();
                return false;
            }
            if (contactNumber.getText().toString().equals("0000000000") ) {
                contactNumber.setError("Enter 10 Digit Valid Mobile Number");
                contactNumber.requestFocus();
                return false;
            }
            if (!contactNumber.getText().toString().trim().startsWith("7") && !contactNumber.getText().toString().trim().startsWith("8") && !contactNumber.getText().toString().trim().startsWith("9")) {
                contactNumber.setError("10 Digit Valid Mobile Number should start with 7 or 8 or 9");
                contactNumber.requestFocus();
                return false;
            }
        }
        if (amountdepositedEt.getText().toString().trim().isEmpty()) {
            amountdepositedEt.setError("Enter Amount");
            amountdepositedEt.requestFocus();
            return false;
        }
        // Fewer than three characters is rejected here. A longer entry yields a number with more
        // than six digits, which then falls outside the range below; for example, "1234" with
        // prefix "123" gives 1231234.
        if (payment_reciept_no.getText().toString().trim().isEmpty() || payment_reciept_no.getText().toString().trim().length()<3) {
            payment_reciept_no.setError("please enter 3 digit number only");
            payment_reciept_no.requestFocus();
            return false;
        }

        // The range prefix and the typed digits form the full number; for example, with range
        // 123400 to 123499 and prefix "123", typing "450" gives 123450 and passes, while "500"
        // gives 123500 and fails.
        if (!(Long.parseLong(fromValBeg+payment_reciept_no.getText().toString().trim()) <= toReceipt && Long.parseLong(fromValBeg+payment_reciept_no.getText().toString().trim()) >= fromReceipt)) {
            payment_reciept_no.setError("You are allowed to enter receipt number between "+fromValEnd+" and "+toValEnd);
            payment_reciept_no.requestFocus();
            return false;
        }

        // The scan includes this loan's own saved row, so resubmitting with the receipt number
        // already stored for it is rejected.
        if(CheckUniqueNumber(series_number.getText().toString()+payment_reciept_no.getText().toString().trim())){
            payment_reciept_no.setError("enter receipt number already used");
            payment_reciept_no.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Kept as a field so that onDestroy can remove the updates registered in getLocation.
     */
    private LocationManager locationManager;
    boolean isGPSEnabled = false;
    // Flag for network status
    boolean isNetworkEnabled = false;

    /**
     * Tries the last known GPS fix when GPS is on and fine-location permission is granted, then
     * the last known network fix, and otherwise returns null. A SecurityException from a missing
     * permission falls into the catch and yields whatever location was found so far.
     */
    public Location getLocation() {
        Location location = null;
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
                return location;
            }

            // GPS is asked when location permission is granted; without a GPS fix the network provider is used
            if (isGPSEnabled && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                Log.d("GPS Enabled", "GPS Enabled");
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        location.getLatitude();
                        location.getLongitude();
                        return location;
                    }
                }
            }

            // Reached when GPS is off, the permission is missing, or there is no last GPS fix.
            if (!isNetworkEnabled) {
                return location;
            }

            // The network request is made without its own permission check; it relies on the catch
            // below.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            Log.d("Network", "Network");
            if (locationManager != null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location == null)
                    return location;
                if (location != null) {
                    location.getLatitude();
                    location.getLongitude();
                    return location;
                }

            }

        } catch (Exception e) {
            // failures leave whatever location was obtained so far
        }

        return location;
    }

    /**
     * Adds one follow-up row describing this visit, with status "false" and a fixed activity name;
     * coordinates are stored as strings, so a missing fix becomes "0.0". Any failure is only
     * printed and the row is skipped.
     */
    private void insertIntoFollowUpDb(double latitude, double longitude, JSONObject localObj) {
        try {
            JSONObject allValuesLocal = new JSONObject();
            allValuesLocal.put("ClientName", localObj.optString("ClientName"));
            allValuesLocal.put("ClientId", localObj.optString("ClientId"));
            allValuesLocal.put("LoanId", localObj.optString("LoanId"));
            allValuesLocal.put("Remarks", getRemarkString());
            allValuesLocal.put("UserId", CommonFunction.getLoginUserId(AddAmountsactivity.this));
            allValuesLocal.put("DatewhenSubmit", CommonFunction.currentDateWithSlashes());
            allValuesLocal.put("GPSLat", Double.toString(latitude));
            allValuesLocal.put("GPSLong", Double.toString(longitude));
            allValuesLocal.put("ActivityName", "PARCollection");
            allValuesLocal.put("status", "false");
            followupCommonDbHelper.insert(allValuesLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private String getRemarkString() {
        // For example, an amount of 1500 gives: Met and 'Rs. 1500' collected.
        return "Met and 'Rs. " + amountdepositedEt.getText().toString().trim() + "' collected";
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added by getLocation, so no updates are delivered to a
        // destroyed activity.
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
