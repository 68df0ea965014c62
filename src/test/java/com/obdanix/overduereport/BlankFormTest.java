/*
 * Drives the blank high-ticket DD form end to end: each test logs in through AppDriver, opens the
 * form, looks a client up by id, then reads fields, types values, presses the savings and submit
 * buttons and checks what reached the server through AppDriver.standIn or what stayed in the local
 * tables. Lookups finish asynchronously, so every check that depends on them polls with
 * AppDriver.waitFor. The access token kept in the "main" preferences is swapped for "expired" to
 * force a refused upload.
 */
package com.obdanix.overduereport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.obdanix.overduereport.dbhelpers.FollowUpDbHelper;
import com.obdanix.overduereport.dbhelpers.HightTicketDDdbhelper;
import com.obdanix.overduereport.highticketddblankform.HighticketddBlankForm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Client 1101 for the job; 1004 (Pending), 1005 (Closed) and an unknown id for the refusals. */
@RunWith(RobolectricTestRunner.class)
public class BlankFormTest {

    @Test
    public void clientLookedUpFormSubmittedToTheStandIn() throws Exception {
        // lookUp returns only after the client's details have loaded, so the identity fields below
        // can be read at once.
        HighticketddBlankForm form = lookUp(open(), "1101");
        assertEquals("Usha Patel", AppDriver.text(form, R.id.clientname_et));
        assertEquals("Kantibhai Patel", AppDriver.text(form, R.id.husband_name));
        assertEquals("GJ-RC-204401", AppDriver.text(form, R.id.clientRationCardEt));
        assertEquals("GJV2200111", AppDriver.text(form, R.id.clientVoterIdEt));
        assertEquals("5511 2233 1101", AppDriver.text(form, R.id.clientAdharcardEt));

        AppDriver.type(form, R.id.Daily_Milk_Quantity_in_lts, "12");
        AppDriver.type(form, R.id.Avg_Milk_Price, "31");
        AppDriver.type(form, R.id.Husband_Income, "5000");
        AppDriver.type(form, R.id.total_emi_othersmfi, "1000");
        // Savings is read only after find_saving is pressed, because this press is what the test
        // relies on to fill it.
        form.findViewById(R.id.find_saving).performClick();
        assertEquals("16160.0", AppDriver.text(form, R.id.Monthly_Income));
        assertEquals("5464", AppDriver.text(form, R.id.Savings));
        AppDriver.type(form, R.id.Remarks, "blank form 1101");
        // Submitting sends the form back to the module screen, and the next line demands that
        // screen as the next activity.
        form.findViewById(R.id.submit_layout).performClick();
        AppDriver.next(ModuleScreenActivity.class);

        // Entries for a client pile up across runs, so the last element of the array is taken as
        // this submission; "%20" is the encoded space in the table name.
        JSONArray dd = new JSONArray(AppDriver.standIn("datatables/HighTkt%20DD/1101"));
        JSONObject entry = dd.getJSONObject(dd.length() - 1);
        assertEquals("blank form 1101", entry.getString("Remarks"));
        assertEquals("5464", entry.getString("Savings"));
        // A submit also posts a follow-up row with this fixed remark, checked on its newest entry.
        JSONArray followUps = new JSONArray(AppDriver.standIn("datatables/Follow%20Up/1101"));
        assertEquals("HighTicket form submitted successfully.", followUps.getJSONObject(followUps.length() - 1).getString("Remarks"));
    }

    @Test
    public void uploadRefusedForAnExpiredLoginKeepsFormAndFollowUpPending() throws Exception {
        HighticketddBlankForm form = lookUp(open(), "1101");
        // The token is replaced only after lookUp, so the lookup still succeeds and only the
        // upload is refused.
        form.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("AccessToken", "expired").commit();
        form.findViewById(R.id.submit_layout).performClick();
        AppDriver.next(ModuleScreenActivity.class);

        // Exactly one row in each table still has status 'false', so both rows were saved locally
        // and neither was marked as sent when the upload failed.
        assertEquals(1, new HightTicketDDdbhelper(form).getCommonDbHelper().getAll("where status='false'").length());
        assertEquals(1, new FollowUpDbHelper(form).getCommonDbHelper().getAll("where status='false'").length());
    }

    @Test
    public void submittedFormLeavesNoLocationListenerOnceDestroyed() throws Exception {
        // Without these permissions and an enabled GPS provider the form would register no
        // listener, and the count of 1 checked below would be 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppDriver.login();
        // The form is built through a controller rather than from the module screen so the test
        // can drive its lifecycle at the end; login still runs first.
        ActivityController<HighticketddBlankForm> screen = Robolectric.buildActivity(HighticketddBlankForm.class).setup();
        lookUp(screen.get(), "1101").findViewById(R.id.submit_layout).performClick();
        AppDriver.next(ModuleScreenActivity.class);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

        // After pause, stop and destroy the listener count must fall to 0, so teardown has to
        // remove the listener that the submit left running.
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void emptyUnknownAndClosedClientsAreRefused() throws Exception {
        HighticketddBlankForm form = open();
        // With an empty id the lookup is refused at once by a toast, so no wait is needed.
        form.findViewById(R.id.submitClientId).performClick();
        assertEquals("Client Id should not be blank.", ShadowToast.getTextOfLatestToast());

        // A Pending client (1004) is accepted, because lookUp asserts that the main container is
        // visible.
        lookUp(form, "1004");
        assertEquals("Rekha Thakor", AppDriver.text(form, R.id.clientname_et));
        AppDriver.type(form, R.id.clientid_et, "1005");
        form.findViewById(R.id.submitClientId).performClick();
        // The closed client's lookup is asynchronous, so the test waits until the container is
        // hidden before it reads the toast.
        AppDriver.waitFor(() -> form.findViewById(R.id.containerMain).getVisibility() == View.GONE);
        assertEquals("Client is Closed & Not able to fill Highticket DD Form.", ShadowToast.getTextOfLatestToast());

        AppDriver.type(form, R.id.clientid_et, "99999");
        form.findViewById(R.id.submitClientId).performClick();
        // The toast text comes back for the unknown id, so the wait itself is the assertion; it
        // ends only if that exact message appears.
        AppDriver.waitFor(() -> "Client with identifier 99999 does not exist".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static HighticketddBlankForm open() throws Exception {
        AppDriver.login().findViewById(R.id.highticketBlankForm).performClick();
        return AppDriver.next(HighticketddBlankForm.class);
    }

    /**
     * Only ids that load successfully can use this helper: it waits for DD_conducted_date to be
     * filled, which never happens for a closed or unknown client, so the refusal cases type and
     * click by hand.
     */
    private static HighticketddBlankForm lookUp(HighticketddBlankForm form, String clientId) throws Exception {
        AppDriver.type(form, R.id.clientid_et, clientId);
        form.findViewById(R.id.submitClientId).performClick();
        AppDriver.waitFor(() -> !AppDriver.text(form, R.id.DD_conducted_date).isEmpty());
        assertEquals(View.VISIBLE, form.findViewById(R.id.containerMain).getVisibility());
        return form;
    }
}
