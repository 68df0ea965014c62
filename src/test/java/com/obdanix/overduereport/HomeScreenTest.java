/*
 * Robolectric tests of the home screen reached after AppDriver.login(): the header and a module
 * tile, uploading records saved offline, logging out, a refused upload, and a remark with quotes
 * and Gujarati that must survive the upload. Records are saved offline by walking a module's
 * branch, centre, client and form screens, with the network removed only for the submit tap
 * (submitOffline). A fresh home screen is then built so that it shows the upload tile. upload()
 * confirms the upload dialog and waits for the home screen to reopen. Steps share state through
 * the app's SQLite helpers and the "main" shared preferences, which the assertions read directly.
 */
package com.obdanix.overduereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdanix.overduereport.dbhelpers.BranchesDetailsDbHelper;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.DoorToDoorDbhelper;
import com.obdanix.overduereport.dbhelpers.FollowUpDbHelper;
import com.obdanix.overduereport.dbhelpers.GPStimerDbHelper;
import com.obdanix.overduereport.dbhelpers.HightTicketDDdbhelper;
import com.obdanix.overduereport.dbhelpers.LoginDbHelper;
import com.obdanix.overduereport.doortodoor.DoortoDoorBranchActivity;
import com.obdanix.overduereport.doortodoor.DoortoDoorCentersActivity;
import com.obdanix.overduereport.doortodoor.DoortoDoorClientActivity;
import com.obdanix.overduereport.doortodoor.DoortoDoorClientLoanFormActivity;
import com.obdanix.overduereport.doortodoor.DtodAddAmountsactivity;
import com.obdanix.overduereport.gpstimer.LocationServiceM;
import com.obdanix.overduereport.highticketdd.BranchOfdd;
import com.obdanix.overduereport.highticketdd.CenterofDDactivity;
import com.obdanix.overduereport.highticketdd.ClientOfDDActivity;
import com.obdanix.overduereport.highticketdd.HighticketddForm;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * This is the application the activities run in, so its system services and "main" preferences
     * are the ones the app uses. Shadow settings made on them therefore change what the app sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void headerShowsTheUserAndATileOpensItsModule() throws Exception {
        ModuleScreenActivity home = AppDriver.login();

        // The user id field shows the staff id 201, not the user id 21 that LoginTest finds stored
        // at login.
        assertEquals("Patel, Ravi", AppDriver.text(home, R.id.user_name_tv));
        assertEquals("Anand Branch", AppDriver.text(home, R.id.office_name_tv));
        assertEquals("201", AppDriver.text(home, R.id.user_id_tv));
        home.findViewById(R.id.parcollection_linear).performClick();
        ListView branches = AppDriver.next(BranchActivity.class).findViewById(R.id.branches_list);
        assertEquals(1, branches.getCount());
    }

    @Test
    public void uploadSendsWhatTheAppRecordedAndLogoutWaitsForIt() throws Exception {
        ModuleScreenActivity home = AppDriver.login();
        // A last known GPS fix is set before the location service runs, so the row that the
        // service writes carries these coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5645);
        here.setLongitude(72.9289);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Login must already have started a service. The intent is resolved through the package
        // manager to check that it names LocationServiceM. The service is then created and started
        // by hand, because Robolectric only records started services and does not run them.
        Intent gps = shadowOf(app).getNextStartedService();
        assertEquals(LocationServiceM.class.getName(), app.getPackageManager().resolveService(gps, 0).serviceInfo.name);
        Robolectric.buildService(LocationServiceM.class, gps).create().startCommand(0, 0);
        CommonDbHelper gpsRows = new GPStimerDbHelper(app).getCommonDbHelper();
        assertEquals("22.5645", gpsRows.getAll("").getJSONObject(0).getString("gpsLat"));
        // Status "true" marks a door to door row that is saved but not yet sent; after the upload
        // the same row reads "uploaded".
        saveDoorToDoorCollectionOffline(home, "Anand Centre 3", "750");
        CommonDbHelper collections = new DoorToDoorDbhelper(app).getCommonDbHelper();
        assertEquals("true", collections.getAll("where LoanId='3007'").getJSONObject(0).getString("status"));

        // A new home screen is built so that the upload tile reflects the records just saved. The
        // screen from login was set up before any of them existed.
        home = Robolectric.buildActivity(ModuleScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.upload_offline_linear).getVisibility());
        // While offline data is pending, logout is refused with a toast instead of asking to log
        // out.
        home.findViewById(R.id.logout_img).performClick();
        assertEquals("Please upload offline data first.", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.upload_offline_linear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A finished upload starts the home screen again. With nothing left pending, the reopened
        // screen must hide the upload tile.
        ModuleScreenActivity reopened = AppDriver.next(ModuleScreenActivity.class);
        // GPS rows are deleted once sent. Collection rows are kept and only change status.
        assertEquals(0, gpsRows.getAll("").length());
        assertEquals("uploaded", collections.getAll("where LoanId='3007'").getJSONObject(0).getString("status"));
        // The default -1 makes a missing upload_click key fail this check instead of matching.
        assertEquals(2, app.getSharedPreferences("main", Context.MODE_PRIVATE).getInt("upload_click", -1));
        assertEquals(View.GONE, reopened.findViewById(R.id.upload_offline_linear).getVisibility());
    }

    @Test
    public void logoutWithNothingPendingClearsTheDeviceAndOpensLogin() throws Exception {
        ModuleScreenActivity home = AppDriver.login();

        // With nothing pending, logout asks for confirmation, and the positive button goes through
        // with it.
        home.findViewById(R.id.logout_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        LoginActivity login = AppDriver.next(LoginActivity.class);
        // The login screen is live while home is finishing, so the user cannot go back into the
        // old session.
        assertFalse(login.isFinishing());
        assertTrue(home.isFinishing());
        // Logout empties the login and branch tables and all of "main", including the access
        // token. It also stops a service, which the shadow records as a stopped-service intent.
        assertEquals(0, new LoginDbHelper(app).getCommonDbHelper().getAll("").length());
        assertEquals(0, new BranchesDetailsDbHelper(app).getCommonDbHelper().getAll("").length());
        assertTrue(app.getSharedPreferences("main", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void uploadRefusedByTheServerKeepsTheRowsAndSaysSo() throws Exception {
        ModuleScreenActivity home = AppDriver.login();
        saveHighTicketDdOffline(home, "1002", "HT job 1002");
        // The server keeps only the tokens it issued at login, so "expired" is answered with 401
        // and the upload is refused.
        app.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("AccessToken", "expired").commit();

        upload();

        // In the high ticket tables a pending row has status "false", and after the refusal both
        // the DD row and its follow-up row still have it. Door to door and par collection rows
        // saved offline show "true" instead.
        assertEquals("false", new HightTicketDDdbhelper(app).getCommonDbHelper().getAll("where ClientId='1002'").getJSONObject(0).getString("status"));
        assertEquals(1, new FollowUpDbHelper(app).getCommonDbHelper().getAll("where status='false'").length());
        assertEquals("Upload failed. Pending data is kept for the next upload.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadSendsRemarksWithQuotesAndGujaratiAsTyped() throws Exception {
        ModuleScreenActivity home = AppDriver.login();
        // Double quotes, a comma and Gujarati script check that the remark reaches the server
        // exactly as typed, escaped as JSON and encoded without loss.
        saveHighTicketDdOffline(home, "1002", "Pays on \"Monday\", સોમવારે");

        upload();

        // %20 is the encoded space in the table name. The test takes the last entry as the one
        // this upload posted.
        JSONArray dd = new JSONArray(AppDriver.standIn("datatables/HighTkt%20DD/1002"));
        assertEquals("Pays on \"Monday\", સોમવારે", dd.getJSONObject(dd.length() - 1).getString("Remarks"));
        assertEquals("Operation successful", ShadowToast.getTextOfLatestToast());
    }

    private void upload() throws Exception {
        // The screen is built fresh so that the upload tile shows for records saved since the last
        // home screen was set up.
        ModuleScreenActivity home = Robolectric.buildActivity(ModuleScreenActivity.class).setup().get();
        home.findViewById(R.id.upload_offline_linear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload ends by starting the home screen again. Getting that screen here means the
        // upload has finished before the caller checks stored rows.
        AppDriver.next(ModuleScreenActivity.class);
    }

    private void saveHighTicketDdOffline(ModuleScreenActivity home, String clientId, String remarks) throws Exception {
        home.findViewById(R.id.highticket_dd).performClick();
        ListView branches = AppDriver.next(BranchOfdd.class).findViewById(R.id.branches_list);
        branches.performItemClick(branches.getAdapter().getView(0, null, branches), 0, 0);
        AppDriver.tapRow((ListView) AppDriver.next(CenterofDDactivity.class).findViewById(R.id.branches_list), "Anand Centre 1");
        ListView clients = AppDriver.next(ClientOfDDActivity.class).findViewById(R.id.branches_list);
        // Client rows show the name with the client id in brackets, e.g. "Sita Parmar (1001)".
        // Every row containing "(1002)" for client 1002 is tapped, and the form started after that
        // is the one filled in.
        for (int i = 0; i < clients.getCount(); i++) {
            if (((TextView) clients.getAdapter().getView(i, null, clients).findViewById(R.id.name)).getText().toString().contains("(" + clientId + ")")) {
                AppDriver.tapRow(clients, i);
            }
        }
        HighticketddForm form = AppDriver.next(HighticketddForm.class);
        AppDriver.type(form, R.id.Remarks, remarks);
        submitOffline(form.findViewById(R.id.submit_layout));
    }

    private void saveDoorToDoorCollectionOffline(ModuleScreenActivity home, String centre, String amount) throws Exception {
        home.findViewById(R.id.doorToDoor).performClick();
        ListView branches = AppDriver.next(DoortoDoorBranchActivity.class).findViewById(R.id.branches_list);
        AppDriver.tapRow(branches, 0);
        AppDriver.tapRow((ListView) AppDriver.next(DoortoDoorCentersActivity.class).findViewById(R.id.centerlist), centre);
        AppDriver.tapRow((ListView) AppDriver.next(DoortoDoorClientActivity.class).findViewById(R.id.centerlist), 0);
        AppDriver.tapRow((ListView) AppDriver.next(DoortoDoorClientLoanFormActivity.class).findViewById(R.id.client_loanlist), 0);
        DtodAddAmountsactivity form = AppDriver.next(DtodAddAmountsactivity.class);
        AppDriver.type(form, R.id.amount_deposited_et, amount);
        submitOffline(form.findViewById(R.id.submit_addamount));
    }

    /** Taps a form's submit with no network, so the form saves its record locally. */
    private void submitOffline(View submit) {
        // The current network is kept so that it can be restored after the tap, and later uploads
        // see a connection again. A null active network is what makes the form save locally, which
        // the toast confirms.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals("Saved Locally.", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }
}
