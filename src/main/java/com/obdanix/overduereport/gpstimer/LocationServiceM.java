/*
 * Runs a self-rescheduling Runnable on a main-looper Handler: each run writes at most one row and
 * posts itself again, so the interval counts from the end of the previous run, and a non-null
 * handler marks the timer as running. Each row joins the first login row with the last known
 * position and the current time. All of this, database writes included, runs on the main thread.
 */
package com.obdanix.overduereport.gpstimer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.obdanix.overduereport.dbhelpers.GPStimerDbHelper;
import com.obdanix.overduereport.dbhelpers.LoginDbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * While it runs, records the device's last known position into the gpstimer table: once right
 * after start, then every INTERVAL_MINUTES. ModuleScreenActivity starts it once per login and
 * logout stops it; SyncAll.syncGPSTimerDbhelper uploads the rows whose uploadStatus is "false".
 */
public class LocationServiceM extends Service {

    /**
     * Between runs: 15 * 60 * 1000 = 900000 ms.
     */
    private static final long INTERVAL_MINUTES = 15;

    private Handler handler;

    private final Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            recordLocation();
            // Reposting after recording keeps exactly one pending run per service instance.
            handler.postDelayed(this, INTERVAL_MINUTES * 60 * 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while running leaves the timer as it is.
        if (handler == null) {
            // The main looper, so recordLocation and its inserts run on the UI thread.
            handler = new Handler(Looper.getMainLooper());
            // Run directly rather than posted, so the first row is written during onStartCommand
            // itself.
            recordTask.run();
        }
        // START_STICKY has the system recreate the service after it is killed; the new instance
        // has a null handler and so starts the timer again with an immediate row.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Without this the posted run would keep firing after the service is gone, since the
            // main looper outlives it.
            handler.removeCallbacks(recordTask);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * One gpstimer row from the login row, the last known position ("0.0" when none is known)
     * and the current date and time. Nothing is recorded while no user is logged in.
     */
    private void recordLocation() {
        // Read afresh on every run, so once the login table is empty no row is written even while
        // the timer keeps running.
        JSONObject loginObject = new LoginDbHelper(this).getCommonDbHelper().getFirstRecord().optJSONObject(0);
        if (loginObject == null) {
            return;
        }

        // Rows always carry coordinates; "0.0" marks an unknown position, and location then stays
        // "".
        String gpsLat = "0.0";
        String gpsLong = "0.0";
        String locationText = "";
        Location location = getLastKnownLocation();
        if (location != null) {
            gpsLat = Double.toString(location.getLatitude());
            gpsLong = Double.toString(location.getLongitude());
            locationText = gpsLat + "," + gpsLong;
        }

        Date now = new Date();
        JSONObject row = new JSONObject();
        try {
            row.put(GPStimerDbHelper.username, loginObject.optString(LoginDbHelper.username));
            row.put(GPStimerDbHelper.userId, loginObject.optString(LoginDbHelper.userId));
            row.put(GPStimerDbHelper.staffId, loginObject.optString(LoginDbHelper.staffId));
            row.put(GPStimerDbHelper.officeId, loginObject.optString(LoginDbHelper.officeId));
            row.put(GPStimerDbHelper.staffDisplayName, loginObject.optString(LoginDbHelper.staffDisplayName));
            row.put(GPStimerDbHelper.gpsLat, gpsLat);
            row.put(GPStimerDbHelper.gpsLong, gpsLong);
            // Both stamps come from the same Date, so timeStamp always begins with dateStamp; both
            // use the device's default time zone.
            row.put(GPStimerDbHelper.dateStamp, new SimpleDateFormat("yyyy-MM-dd").format(now));
            row.put(GPStimerDbHelper.timeStamp, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            row.put(GPStimerDbHelper.location, locationText);
            row.put(GPStimerDbHelper.deviceId, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            // The string "false", not a boolean, because every column is TEXT and the upload step
            // selects on this text.
            row.put(GPStimerDbHelper.uploadStatus, "false");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new GPStimerDbHelper(this).getCommonDbHelper().insert(row);
    }

    /**
     * GPS first, then the network provider; null when neither knows a position or the location
     * permission is not granted.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // GPS wins even when the network fix is newer; the network provider is asked only when
            // GPS has no position.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // A missing permission is caught here, so the row is still written, with "0.0"
            // coordinates.
            e.printStackTrace();
        }
        return location;
    }
}
