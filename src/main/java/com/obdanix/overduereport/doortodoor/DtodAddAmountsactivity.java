/*
 * Records the amount collected on one loan and a follow-up entry for it, then starts a sync or
 * finishes. onCreate loads the loan row named by the LoanId extra into loansarray and prefills the
 * amount and date fields. Tapping the date field starts DatePickerM with request code 1, and
 * onActivityResult writes the chosen date back. Submit checks the amount, marks the loan row
 * submitted, then writes a follow-up record carrying a location fix (or 0,0 when none is found).
 * getLocation registers this activity as a location listener, and onDestroy removes it.
 */
package com.obdanix.overduereport.doortodoor;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdanix.overduereport.CommonFunction;
import com.obdanix.overduereport.ConnectionDetector;
import com.obdanix.overduereport.DatePickerM;
import com.obdanix.overduereport.R;
import com.obdanix.overduereport.SyncAll;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.DoorToDoorDbhelper;
import com.obdanix.overduereport.dbhelpers.FollowUpDbHelper;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DtodAddAmountsactivity extends AppCompatActivity implements LocationListener {

    private EditText amount_deposited_Et;
    private EditText commitment_Date_Et;
    private TextView submit_button;
    private DoorToDoorDbhelper doorToDoorDbhelper;
    private String loanId;
    private JSONArray loansarray;
    private CommonDbHelper doortodoorCommonDbhelper;
    private FollowUpDbHelper followUpDbHelper;
    private CommonDbHelper followupCommonDbHelper;
    private LocationManager locationManager;

    /**
     * Both flags are overwritten on each getLocation call and are read only inside it.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    private String provider;
    private String latTemp;
    private String lngTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_amountsdoortodooractiviyt);

        doorToDoorDbhelper = new DoorToDoorDbhelper(DtodAddAmountsactivity.this);
        doortodoorCommonDbhelper = doorToDoorDbhelper.getCommonDbHelper();

        followUpDbHelper = new FollowUpDbHelper(DtodAddAmountsactivity.this);
        followupCommonDbHelper = followUpDbHelper.getCommonDbHelper();

        amount_deposited_Et = findViewById(R.id.amount_deposited_et);
        commitment_Date_Et = findViewById(R.id.commitment_Date_et);
        submit_button = findViewById(R.id.submit_addamount);

        TextView textView = findViewById(R.id.ddtext);
        textView.setText("Door to Door Collection Loan Details");

        Bundle bundle = getIntent().getExtras();
        loanId = bundle.getString("LoanId");

        // At least one row must match: optJSONObject(0) returns null for an empty array, and the
        // prefill below would then throw.
        loansarray = doortodoorCommonDbhelper.getAll(" where " + "LoanId" + "='" + escapeSql(loanId) + "'");

        // Prefilling from the stored edited values means reopening a loan shows the last saved
        // entry; a missing key gives an empty field.
        amount_deposited_Et.setText(loansarray.optJSONObject(0).optString("amount_edited"));
        commitment_Date_Et.setText(loansarray.optJSONObject(0).optString("date_edited"));

        commitment_Date_Et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current field text is passed as "date" so the picker can start from it;
                // request code 1 is what onActivityResult checks.
                Intent i = new Intent(DtodAddAmountsactivity.this, DatePickerM.class);
                i.putExtra("date", commitment_Date_Et.getText().toString());
                Calendar lastDateCal = Calendar.getInstance();
                lastDateCal.add(Calendar.DAY_OF_MONTH, 20);

                long lastDate = lastDateCal.getTimeInMillis();
                startActivityForResult(i, 1);
            }
        });

        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loan row is updated before the follow-up record is built, and both happen
                // before any sync is attempted.
                if (checkValidation()) {

                    insertIntoDoorToDoorDb();
                    Location loc = getLocation();

                    if (loc != null) {
                        System.out.println("Provider " + provider + " has been selected.");

                        // A fix at latitude 12.5 and longitude 77.25 is stored as the strings
                        // "12.5" and "77.25".
                        insertIntoFollowUpDb(loc.getLatitude(), loc.getLongitude(), loansarray.optJSONObject(0));
                    } else {
                        // Without a fix the follow-up still gets saved, with "0.0" in both
                        // coordinates.
                        insertIntoFollowUpDb(0.0, 0.0, loansarray.optJSONObject(0));

                    }
                    CommonFunction.uploadreset(DtodAddAmountsactivity.this);
                    ConnectionDetector conn_detector = new ConnectionDetector(
                            DtodAddAmountsactivity.this);
                    // Only the offline branch calls finish; when online, the activity stays open
                    // while the background sync runs.
                    if (conn_detector
                            .isConnectingToInternet()) {
                        SyncAll syncAll = new SyncAll();
                        syncAll.syncApprovesInBackground(DtodAddAmountsactivity.this);

                    } else {
                        Toast.makeText(DtodAddAmountsactivity.this, "Saved Locally.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private void insertIntoFollowUpDb(double latitude, double longitude, JSONObject loanobj) {
        try {
            JSONObject followUpObject = new JSONObject();
            // Identifiers are copied from the loan row, and any key missing there becomes an empty
            // string.
            followUpObject.put("ClientName", loanobj.optString("ClientName"));
            followUpObject.put("ClientId", loanobj.optString("ClientId"));
            followUpObject.put("LoanId", loanobj.optString("LoanId"));
            followUpObject.put("Remarks", getRemarkString());
            followUpObject.put("UserId", CommonFunction.getLoginUserId(DtodAddAmountsactivity.this));
            followUpObject.put("DatewhenSubmit", CommonFunction.currentDateWithSlashes());
            followUpObject.put("GPSLat", Double.toString(latitude));
            followUpObject.put("GPSLong", Double.toString(longitude));
            followUpObject.put("ActivityName", "DoorToDoorCollection");
            // This "false" belongs to the new follow-up record and is separate from the loan row's
            // status, which insertIntoDoorToDoorDb sets to "true".
            followUpObject.put("status", "false");

            followupCommonDbHelper.insert(followUpObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private String getRemarkString() {
        // An amount typed as " 500 " yields: Met and 'Rs. 500' collected, with the single quotes
        // kept in the text.
        return "Met and " + "'" + "Rs. " + amount_deposited_Et.getText().toString().trim() + "'" + " collected";
    }

    private void insertIntoDoorToDoorDb() {
        JSONObject loanObject = loansarray.optJSONObject(0);

        JSONObject updateObj = new JSONObject();

        try {
            updateObj.put("amount_edited", amount_deposited_Et.getText().toString().trim());
            updateObj.put("date_edited", commitment_Date_Et.getText().toString().trim());
            // The list screen checks this "true" to block the loan from being opened again.
            updateObj.put("status", "true");

            // The stored id must parse as an int; a NumberFormatException is not caught by the
            // JSONException handler and propagates out of the click.
            doortodoorCommonDbhelper.update(Integer.parseInt(loanObject.getString("id")), updateObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);


        // A result code of 1 means the picker returned a date, and the result intent must then
        // carry a "date" extra or the read below throws.
        if (requestCode == 1) {

            if (resultCode == 1) {
                Bundle extras = resultIntent.getExtras();
                commitment_Date_Et.setText(extras.getString("date"));

            }

        }
    }

    boolean checkValidation() {
        // Only emptiness is checked, so any non-blank text passes, and the date may be left empty.
        if (amount_deposited_Et.getText().toString().trim().isEmpty()) {
            amount_deposited_Et.setError("Enter Amount");
            amount_deposited_Et.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    public Location getLocation() {

        Location location = null;



        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // The GPS provider is tried first, and the network provider is tried only when GPS is
            // off or has no cached fix.
            if (isGPSEnabled || isNetworkEnabled) {
                if (isGPSEnabled) {
                    // Registers this activity for updates until onDestroy, but its callbacks are
                    // empty, so the result comes only from getLastKnownLocation.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    Log.d("GPS Enabled", "GPS Enabled");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            if(location!=null)
                            {

                                location.getLatitude();
                                location.getLongitude();
                            }
                        }
                    }
                }

                if (isNetworkEnabled) {
                    // A cached GPS fix found above skips the network provider entirely.
                    if (location == null) {

                        // This also registers for network updates, which stay active until
                        // onDestroy.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {


                                location.getLatitude();
                                location.getLongitude();
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {

        }
        // Null is returned when no provider is enabled, when neither has a cached fix, or when any
        // exception (such as a missing location permission) is thrown and swallowed above.
        return location;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationManager is set only once getLocation has run, so a screen closed without
        // submitting has nothing to unregister.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
