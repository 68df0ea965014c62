/*
 * Works through the approved high-ticket DD screens: branch, centre and client lists lead to
 * HighticketddForm, whose computed EMI, income and savings fields are checked, and submitting
 * leads on to the crop form HighticketddForm2. Results are read back with AppDriver.standIn and
 * through the local DD, follow-up and reject helpers. Tests change shared server data (a reject
 * removes loan 3103 from the approved report), so they run in name order. Token swaps to "expired"
 * force failed downloads and uploads.
 */
package com.obdanix.overduereport;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdanix.overduereport.dbhelpers.FollowUpDbHelper;
import com.obdanix.overduereport.dbhelpers.HightTicketDDdbhelper;
import com.obdanix.overduereport.dbhelpers.RejectHighticketdbhelper;
import com.obdanix.overduereport.highticketdd.BranchOfdd;
import com.obdanix.overduereport.highticketdd.CenterofDDactivity;
import com.obdanix.overduereport.highticketdd.ClientOfDDActivity;
import com.obdanix.overduereport.highticketdd.HighticketddForm;
import com.obdanix.overduereport.highticketdd.HighticketddForm2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Office 7's approved high-ticket loans: 3102 (client 1002) for the job, 3101 (1001) for savings, 3103 (1003) for reject. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighTicketDdTest {
    /**
     * Set by openForm and by the download test, so the reject test can log out from the home
     * screen it opened.
     */
    private ModuleScreenActivity home;

    @Test
    public void submittedFormAndCropReachTheStandIn() throws Exception {
        HighticketddForm form = openForm("1002");
        assertEquals("Geeta Solanki", AppDriver.text(form, R.id.clientname_et));
        AppDriver.type(form, R.id.Husband_Income, "10000");
        form.findViewById(R.id.find_saving).performClick();
        assertEquals("14000.0", AppDriver.text(form, R.id.Monthly_Income));
        // With a husband income of 10000 the form shows 14000.0 monthly income and savings of 600.
        assertEquals("600", AppDriver.text(form, R.id.Savings));
        AppDriver.type(form, R.id.Remarks, "HT job 1002");
        form.findViewById(R.id.submit_layout).performClick();

        HighticketddForm2 crop = AppDriver.next(HighticketddForm2.class);
        // A first crop submit with nothing entered is refused by an error on the land field.
        crop.findViewById(R.id.submitLayout).performClick();
        assertEquals("Land In Bigha should not be blank for the first time.",
                ((EditText) crop.findViewById(R.id.landInBighaEt)).getError().toString());
        AppDriver.type(crop, R.id.landInBighaEt, "6");
        AppDriver.type(crop, R.id.cropEt, "Cotton");
        AppDriver.type(crop, R.id.cultivatedLandEt, "4");
        crop.findViewById(R.id.submitLayout).performClick();
        // Crop submission asks for confirmation; only the positive button posts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();

        ClientOfDDActivity clients = AppDriver.next(ClientOfDDActivity.class);
        row(clients, "(1002)").performClick();
        // Tapping the same client again after the crop submit is refused with a toast.
        assertEquals("Already Submitted.", ShadowToast.getTextOfLatestToast());
        JSONObject dd = last(AppDriver.standIn("datatables/HighTkt%20DD/1002"));
        assertEquals("HT job 1002", dd.getString("Remarks"));
        assertEquals("600", dd.getString("Savings"));
        assertEquals("HighTicket form submitted successfully.", last(AppDriver.standIn("datatables/Follow%20Up/1002")).getString("Remarks"));
        JSONObject cropRow = last(AppDriver.standIn("datatables/TCFSL%20Crop%20Matrix/1002"));
        assertEquals("Cotton", cropRow.getString("Crop"));
        // The column name has two spaces before "as per" and must be matched exactly.
        assertEquals("6", cropRow.getString("Land in Bigha  as per 8A"));
    }

    @Test
    public void weeklyEmisAreQuadrupledAndNoOtherMfiEmiCosts2000() throws Exception {
        HighticketddForm form = openForm("1001");
        assertEquals("2400.0", AppDriver.text(form, R.id.Existing_EMI_of_Light));
        assertEquals("5760.0", AppDriver.text(form, R.id.New_EMI_of_Light));
        assertEquals("23640.0", AppDriver.text(form, R.id.Monthly_Income));

        AppDriver.type(form, R.id.total_emi_othersmfi, "1000");
        form.findViewById(R.id.find_saving).performClick();
        // Entering 1000 as the other-MFI EMI gives savings of 6056.
        assertEquals("6056", AppDriver.text(form, R.id.Savings));
        AppDriver.type(form, R.id.total_emi_othersmfi, "");
        form.findViewById(R.id.find_saving).performClick();
        // Clearing the field lowers savings by another 1000, to 5056, so a blank other-MFI EMI is
        // charged as 2000 rather than 0.
        assertEquals("5056", AppDriver.text(form, R.id.Savings));
    }

    @Test
    public void rejectUndoesAndRejectsTheLoanAndFreesLogout() throws Exception {
        HighticketddForm form = openForm("1003");
        form.findViewById(R.id.reject_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        // After the reject is confirmed the form finishes; the checks wait for that before reading
        // the reject table.
        AppDriver.waitFor(form::isFinishing);

        JSONObject reject = new RejectHighticketdbhelper(form).getCommonDbHelper().getAll("").getJSONObject(0);
        assertEquals("3103", reject.getString("LoanId"));
        // The local reject row records both the undo of approval and the rejection as "true".
        assertEquals("true", reject.getString("UndoApprovalStatus"));
        assertEquals("true", reject.getString("RejectStatus"));
        JSONArray approved = new JSONObject(AppDriver.standIn("runreports/DD%20Form%20-%20API?R_officeId=7")).getJSONArray("data");
        for (int i = 0; i < approved.length(); i++) {
            // No row of office 7's report may still hold 3103 at index 57.
            assertNotEquals(3103, approved.getJSONObject(i).getJSONArray("row").getInt(57));
        }

        // home comes from openForm; logout asks for confirmation, and its positive button must
        // lead to the login screen.
        home.findViewById(R.id.logout_img).performClick();
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Logout ?", shadowOf(logout).getTitle().toString());
        logout.getButton(BUTTON_POSITIVE).performClick();
        AppDriver.next(LoginActivity.class);
    }

    @Test
    public void secondCropSubmitPostsOnlyTheNewRow() throws Exception {
        // Login runs first so the session exists before the crop forms are built directly with
        // their extras.
        AppDriver.login();
        int before = new JSONArray(AppDriver.standIn("datatables/TCFSL%20Crop%20Matrix/1001")).length();
        // The second crop is in Devanagari, so non-ASCII text must survive the upload unchanged.
        for (String crop : new String[] {"Wheat", "बाजरा"}) {
            HighticketddForm2 form = Robolectric.buildActivity(HighticketddForm2.class, new Intent()
                    .putExtra("CenterName", "Anand Centre 1").putExtra("ClientId", "1001")).setup().get();
            AppDriver.type(form, R.id.landInBighaEt, "5");
            AppDriver.type(form, R.id.cropEt, crop);
            form.findViewById(R.id.submitLayout).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
            AppDriver.next(ClientOfDDActivity.class);
        }
        JSONArray rows = new JSONArray(AppDriver.standIn("datatables/TCFSL%20Crop%20Matrix/1001"));
        // Two submits must add exactly two rows, so the second submit does not send the first crop
        // again.
        assertEquals(before + 2, rows.length());
        assertEquals("बाजरा", rows.getJSONObject(rows.length() - 1).getString("Crop"));
    }

    /** 3103 is the only monthly loan; this runs before the reject case (by name), which takes it out of the report. */
    @Test
    public void monthlyEmisStandAsTheyAreAndQuotedRemarksReachTheStandIn() throws Exception {
        HighticketddForm form = openForm("1003");
        assertEquals("2400.0", AppDriver.text(form, R.id.Existing_EMI_of_Light));
        assertEquals("6000.0", AppDriver.text(form, R.id.New_EMI_of_Light));
        assertEquals("3140.0", AppDriver.text(form, R.id.Savings));
        // Remarks with embedded double quotes must reach the server unchanged.
        AppDriver.type(form, R.id.Remarks, "Runs \"Lata Stores\" kirana");
        form.findViewById(R.id.submit_layout).performClick();
        AppDriver.waitFor(form::isFinishing);

        JSONObject dd = last(AppDriver.standIn("datatables/HighTkt%20DD/1003"));
        assertEquals("Runs \"Lata Stores\" kirana", dd.getString("Remarks"));
        assertEquals("3140", dd.getString("Savings"));
    }

    @Test
    public void failedUploadKeepsItsRowsAndTheClosedFormStopsLocationUpdates() throws Exception {
        HighticketddForm form = openForm("1001");
        LocationManager location = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled before the token expires, so the form has a provider to request updates
        // from while its upload fails.
        form.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("AccessToken", "expired").commit();
        form.findViewById(R.id.submit_layout).performClick();
        AppDriver.waitFor(form::isFinishing);

        // After the failed upload both the DD row and the follow-up row keep status "false".
        assertEquals("false", new HightTicketDDdbhelper(form).getCommonDbHelper().getAll("where ClientId='1001'").getJSONObject(0).getString("status"));
        assertEquals("false", new FollowUpDbHelper(form).getCommonDbHelper().getAll("").getJSONObject(0).getString("status"));
        new Instrumentation().callActivityOnDestroy(form);
        // After destroy no GPS location requests remain.
        assertTrue(shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void loneDecimalPointCountsAsZero() throws Exception {
        HighticketddForm form = openForm("1002");
        // A lone "." in milk quantity gives a monthly milk income of 0.0 instead of a parse
        // failure.
        AppDriver.type(form, R.id.Daily_Milk_Quantity_in_lts, ".");
        assertEquals("0.0", AppDriver.text(form, R.id.Monthly_milk_income));
        assertEquals("13000.0", AppDriver.text(form, R.id.Monthly_Income));
        AppDriver.type(form, R.id.total_emi_othersmfi, ".");
        form.findViewById(R.id.find_saving).performClick();
        // With "." as the other-MFI EMI, savings come out at 200.
        assertEquals("200", AppDriver.text(form, R.id.Savings));
    }

    @Test
    public void failedDownloadShowsItsErrorAndALaterOneLogsNoClientData() throws Exception {
        home = AppDriver.login();
        home.findViewById(R.id.highticket_dd).performClick();
        BranchOfdd branches = AppDriver.next(BranchOfdd.class);
        SharedPreferences main = branches.getSharedPreferences("main", Context.MODE_PRIVATE);
        String token = main.getString("AccessToken", "");
        main.edit().putString("AccessToken", "expired").commit();
        ListView list = branches.findViewById(R.id.branches_list);
        // The toast count is saved so the wait can spot a new toast rather than one left from
        // login.
        int toasts = ShadowToast.shownToastCount();
        // Older started activities are cleared so the null check at the end sees only what this
        // tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDriver.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Error"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        main.edit().putString("AccessToken", token).commit();
        // The same row is tapped again after the token is restored, and this time the centre list
        // must open.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDriver.next(CenterofDDactivity.class);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log tag serves as the failure message, so a failing tag is named if any captured
            // message contains this digit string.
            assertFalse(item.tag, item.msg.contains("4411 2233"));
        }
    }

    private HighticketddForm openForm(String clientId) throws Exception {
        home = AppDriver.login();
        home.findViewById(R.id.highticket_dd).performClick();
        BranchOfdd branches = AppDriver.next(BranchOfdd.class);
        ListView list = branches.findViewById(R.id.branches_list);
        // The branch is picked by position 0 through the ListView's item click; centres and
        // clients are picked by the text of their rows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        row(AppDriver.next(CenterofDDactivity.class), "Anand Centre 1").performClick();
        row(AppDriver.next(ClientOfDDActivity.class), "(" + clientId + ")").performClick();
        return AppDriver.next(HighticketddForm.class);
    }

    private static View row(Activity activity, String text) {
        // The centre and client screens reuse the branches_list id, so this helper serves both.
        ListView list = activity.findViewById(R.id.branches_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Row views are built fresh from the adapter, so clicking one reaches only a listener
            // set on that view, not the ListView's item listener.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static JSONObject last(String rows) throws Exception {
        // An empty array makes getJSONObject(-1) throw, so the test fails when nothing was posted.
        JSONArray array = new JSONArray(rows);
        return array.getJSONObject(array.length() - 1);
    }
}
