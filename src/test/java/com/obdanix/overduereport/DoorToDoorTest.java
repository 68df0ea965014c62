/*
 * Follows the door-to-door collection path: branch, centre, client and first loan are tapped
 * through their lists to reach the amount screen. There a collected amount and a commitment date
 * are entered and submitted, and the test checks the DoorToDoorDbhelper loan row, the follow-up
 * text on the server and the released location listener. An empty amount must leave both the loan
 * rows and the follow-up table untouched.
 */
package com.obdanix.overduereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.obdanix.overduereport.dbhelpers.DoorToDoorDbhelper;
import com.obdanix.overduereport.dbhelpers.FollowUpDbHelper;
import com.obdanix.overduereport.doortodoor.DoortoDoorBranchActivity;
import com.obdanix.overduereport.doortodoor.DoortoDoorCentersActivity;
import com.obdanix.overduereport.doortodoor.DoortoDoorClientActivity;
import com.obdanix.overduereport.doortodoor.DoortoDoorClientLoanFormActivity;
import com.obdanix.overduereport.doortodoor.DtodAddAmountsactivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DoorToDoorTest {

    @Test
    public void collectionIsRecordedAndUploaded() throws Exception {
        // Only fine location is granted, which the assertion at the end relies on: the screen
        // registers a location listener and must remove it when destroyed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DtodAddAmountsactivity form = openLoan("Anand Centre 2", "Kamla Bharwad (1007)");
        // By the time the amount screen opens, five loan rows for the branch are stored locally.
        assertEquals(5, rows(" where BranchName='Anand Branch'").length());
        AppDriver.type(form, R.id.amount_deposited_et, "275");
        // Month index 4 is stored as 05 in date_edited, so pickDate's month counts from zero and
        // the saved form is day-month-year.
        AppDriver.pickDate(form, R.id.commitment_Date_et, 2024, 4, 20);
        form.findViewById(R.id.submit_addamount).performClick();
        // The screen finishes itself once the upload is done, so waiting for isFinishing orders
        // the checks after it.
        AppDriver.waitFor(form::isFinishing);

        JSONObject row = rows(" where LoanId='3004'").getJSONObject(0);
        assertEquals("uploaded", row.getString("status"));
        assertEquals("275", row.getString("amount_edited"));
        assertEquals("20-05-2024", row.getString("date_edited"));
        // The follow-up for client 1007 carries the amount with a "Rs. " prefix.
        assertTrue(AppDriver.standIn("datatables/Follow%20Up/1007").contains("Rs. 275"));
        // Destroying through the instrumentation runs the screen's teardown, after which no
        // location listeners may remain.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(form);
        assertTrue(shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        DtodAddAmountsactivity form = openLoan("Anand Centre 3", "Jaya Makwana (1008)");
        form.findViewById(R.id.submit_addamount).performClick();

        // An empty amount is refused by an error on the field, the screen stays open, no loan row
        // leaves status 'false' and no follow-up is written.
        assertEquals("Enter Amount", ((EditText) form.findViewById(R.id.amount_deposited_et)).getError().toString());
        assertFalse(form.isFinishing());
        assertEquals(0, rows(" where status!='false'").length());
        assertEquals(0, new FollowUpDbHelper(form).getCommonDbHelper().getAll("").length());
    }

    @Test
    @Config(qualifiers = "mr")
    public void branchRowsComeOnAPhoneInMarathi() throws Exception {
        // Reaching the amount screen under a Marathi locale is the whole check, because openLoan
        // taps rows by their data text.
        openLoan("Anand Centre 3", "Jaya Makwana (1008)");
    }

    private static DtodAddAmountsactivity openLoan(String centre, String client) throws Exception {
        AppDriver.login().findViewById(R.id.doorToDoor).performClick();
        AppDriver.tapRow((ListView) AppDriver.next(DoortoDoorBranchActivity.class).findViewById(R.id.branches_list), "Anand Branch");
        AppDriver.tapRow((ListView) AppDriver.next(DoortoDoorCentersActivity.class).findViewById(R.id.centerlist), centre);
        AppDriver.tapRow((ListView) AppDriver.next(DoortoDoorClientActivity.class).findViewById(R.id.centerlist), client);
        // Loans are tapped by position, so the client's first loan is always the one opened.
        AppDriver.tapRow((ListView) AppDriver.next(DoortoDoorClientLoanFormActivity.class).findViewById(R.id.client_loanlist), 0);
        return AppDriver.next(DtodAddAmountsactivity.class);
    }

    private static JSONArray rows(String where) {
        return new DoorToDoorDbhelper(RuntimeEnvironment.getApplication()).getCommonDbHelper().getAll(where);
    }
}
