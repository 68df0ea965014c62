/*
 * Robolectric tests of the par collection module: a payment recorded and uploaded at once, the
 * checks on receipt numbers and on loans already submitted, and a report download the server
 * refuses. openCentre logs in and walks the branch and centre screens to a centre's client list.
 * openLoan taps a client and that client's first loan, then builds the form activity from the
 * intent the tap started, so the caller holds its controller. rows() reads the overdue report
 * table that the branch download fills.
 */
package com.obdanix.overduereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.obdanix.overduereport.dbhelpers.FollowUpDbHelper;
import com.obdanix.overduereport.dbhelpers.OverDueReportDbhelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParCollectionTest {

    @Test
    public void collectionIsRecordedAndUploaded() throws Exception {
        ListView clients = openCentre("Anand Centre 1");
        // Choosing the branch downloaded and stored five report rows for Anand Branch.
        assertEquals(5, rows(" where BranchName='Anand Branch'").length());
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5645);
        here.setLongitude(72.9289);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The fix and the fine location permission let the form attach coordinates, which the
        // follow-up entry checked below must contain.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<AddAmountsactivity> opened = openLoan(clients, "Sita Parmar (1001)");
        AddAmountsactivity form = opened.get();
        AppDriver.type(form, R.id.amount_deposited_et, "437");
        AppDriver.type(form, R.id.contactNumberEt, "9898012345");
        AppDriver.type(form, R.id.payment_reciept_no, "150");
        // Month 2 comes out as 15-03-2024, so pickDate takes the month zero-based, as Android's
        // date picker does.
        AppDriver.pickDate(form, R.id.commitment_Date_et, 2024, 2, 15);
        form.findViewById(R.id.submit_addamount).performClick();
        // A successful upload finishes the form. Destroying it must remove every location
        // listener, as the shadow LocationManager records them.
        AppDriver.waitFor(form::isFinishing);
        opened.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        JSONObject row = rows(" where LoanId='3001'").getJSONObject(0);
        assertEquals("uploaded", row.getString("status"));
        assertEquals("15-03-2024", row.getString("date_edited"));
        // The typed 150 is stored as 450150 behind the series AN. That number lies inside the
        // 450100 to 450500 range named in the second test's error.
        assertEquals("AN450150", row.getString("payment_reciept_no"));
        // The mobile number typed in the form was sent to the server as a client update and is
        // read back from the client record.
        assertEquals("9898012345", new JSONObject(AppDriver.standIn("clients/1001")).getString("mobileNo"));
        assertTrue(AppDriver.standIn("datatables/Follow%20Up/1001").contains("Rs. 437"));
        assertTrue(AppDriver.standIn("datatables/Follow%20Up/1001").contains("22.5645"));
    }

    @Test
    public void badReceiptsAndSubmittedLoansAreRefused() throws Exception {
        ListView clients = openCentre("Anand Centre 1");
        // With no active network, every submit in this test saves locally instead of uploading.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AddAmountsactivity first = openLoan(clients, "Geeta Solanki (1002)").get();
        AppDriver.type(first, R.id.amount_deposited_et, "300");
        AppDriver.type(first, R.id.payment_reciept_no, "200");
        first.findViewById(R.id.submit_addamount).performClick();
        assertEquals("Saved Locally.", ShadowToast.getTextOfLatestToast());

        AddAmountsactivity form = openLoan(clients, "Lata Chauhan (1003)").get();
        EditText receipt = form.findViewById(R.id.payment_reciept_no);
        AppDriver.type(form, R.id.amount_deposited_et, "300");
        receipt.setText("600");
        form.findViewById(R.id.submit_addamount).performClick();
        assertEquals("You are allowed to enter receipt number between 450100 and 450500", receipt.getError().toString());
        // 200 is inside the range but was already used for Geeta's record. That record is refused
        // as a duplicate even though it was only saved locally.
        receipt.setText("200");
        form.findViewById(R.id.submit_addamount).performClick();
        assertEquals("enter receipt number already used", receipt.getError().toString());
        // Neither refusal saved anything. Loan 3003 is still "false", only Geeta's row is "true",
        // and the single follow-up row is hers.
        assertEquals("false", rows(" where LoanId='3003'").getJSONObject(0).getString("status"));
        assertEquals(1, rows(" where status='true'").length());
        assertEquals(1, new FollowUpDbHelper(form).getCommonDbHelper().getAll("").length());

        AppDriver.tapRow(clients, "Geeta Solanki (1002)");
        ClientLoanFormActivity loans = AppDriver.next(ClientLoanFormActivity.class);
        // Earlier started activities are cleared so that the null check below sees only what the
        // tap on the submitted loan starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppDriver.tapRow((ListView) loans.findViewById(R.id.client_loanlist), 0);
        assertEquals("Already Submitted.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An allocation with only a series and a from_val makes a newly opened form finish at once
        // with the toast checked next.
        LoginActivity.saveTicketAllocation(form, new JSONObject("{\"data\":{\"series\":\"AN\",\"from_val\":\"450100\"}}"));
        assertTrue(openLoan(clients, "Lata Chauhan (1003)").get().isFinishing());
        assertEquals("Payment Receipt Number Range Not Found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedReportDownloadShowsTheErrorAndStoresNothing() throws Exception {
        AppDriver.login().findViewById(R.id.parcollection_linear).performClick();
        ListView branches = AppDriver.next(BranchActivity.class).findViewById(R.id.branches_list);
        // the server has ended the session
        RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("AccessToken", "expired").commit();
        AppDriver.tapRow(branches, "Anand Branch");

        // The report is fetched in the background, so the test polls for the toast. The server's
        // 401 is shown as "Authentication Error", and no report rows are stored.
        AppDriver.waitFor(() -> "Authentication Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows("").length());
    }

    private static ListView openCentre(String centre) throws Exception {
        AppDriver.login().findViewById(R.id.parcollection_linear).performClick();
        AppDriver.tapRow((ListView) AppDriver.next(BranchActivity.class).findViewById(R.id.branches_list), "Anand Branch");
        AppDriver.tapRow((ListView) AppDriver.next(CenterActivity.class).findViewById(R.id.centerlist), centre);
        return AppDriver.next(ClientActivity.class).findViewById(R.id.centerlist);
    }

    private static ActivityController<AddAmountsactivity> openLoan(ListView clients, String client) throws Exception {
        AppDriver.tapRow(clients, client);
        AppDriver.tapRow((ListView) AppDriver.next(ClientLoanFormActivity.class).findViewById(R.id.client_loanlist), 0);
        // The form is built from the started intent, not through AppDriver.next, so the caller
        // gets the controller and can destroy the activity.
        return Robolectric.buildActivity(AddAmountsactivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    private static JSONArray rows(String where) {
        return new OverDueReportDbhelper(RuntimeEnvironment.getApplication()).getCommonDbHelper().getAll(where);
    }
}
