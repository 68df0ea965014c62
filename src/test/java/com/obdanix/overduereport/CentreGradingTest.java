/*
 * Walks the centre-grading screens from branch to staff to centre to the grading form by tapping
 * ListView rows by their text. Answers are picked in spinners that the form tags with column keys
 * such as START, and Calculate Score fills the Score and Grade fields. A submit is checked twice:
 * in the local CenterGradingDbHelper row, whose upload_status changes, and in the server's Centre
 * Grading datatable, read back over HTTP. Failures are forced by putting "expired" in place of the
 * AccessToken saved in the "main" preferences, and the real token is put back to retry.
 */
package com.obdanix.overduereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.obdanix.overduereport.dbhelpers.CenterGradingDbHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CentreGradingTest {

    /**
     * These keys serve both as view tags in the form and as keys of the stored datatable row, so
     * the test finds spinners and checks results with the same strings.
     */
    private static final String START = "Start time_cd_Start time of Centre";
    private static final String MONEY = "YES NO_cd_Money collected by Group volunteer";
    private static final String PASSBOOK = "Passbook_cd_Passbook";

    @Test
    public void gradesTheTappedCentreAndUploadsItsAnswers() throws Exception {
        // The client id field shows the centre's id (501), which is also the centerId of its local
        // grading row.
        GradingofCenterForm form = openForm("Ravi Patel", "Anand Centre 1");
        assertEquals("501", ((EditText) form.findViewById(R.id.client_id_et)).getText().toString());
        choose(form, PASSBOOK, "Updated for most members");
        choose(form, "Household visit_cd_Household visit", "Some households visited");
        press(form, "Calculate Score");
        assertEquals("73", field(form, "Score"));
        assertEquals("A", field(form, "Grade"));
        // The server count is taken before submitting, so the check below demands exactly one new
        // row.
        int before = storedRows(501).length();

        press(form, "Submit");
        // Upload runs asynchronously, so the test polls the local row until its upload_status
        // reads "uploaded".
        AppDriver.waitFor(() -> "uploaded".equals(localRow("501").optString("upload_status")));

        JSONArray rows = storedRows(501);
        assertEquals(before + 1, rows.length());
        JSONObject stored = rows.getJSONObject(rows.length() - 1);
        // The stored row holds a numeric code for each answer, not the spinner label that was
        // chosen.
        assertEquals("1133", stored.getString(PASSBOOK));
        assertEquals("1141", stored.getString("Household visit_cd_Household visit"));
        // START was never chosen in this test, yet it is stored, so the spinner's initial answer
        // is submitted as well.
        assertEquals("1126", stored.getString(START));
        assertEquals("73", stored.getString("Score"));
        assertEquals("A", stored.getString("Grade"));
        assertEquals(AppDriver.USER, stored.getString("Submitted by"));
    }

    @Test
    public void scoreGivesTheGradeOfItsBand() throws Exception {
        GradingofCenterForm form = openForm("Kiran Desai", "Anand Centre 3");
        choose(form, START, "Up to 15 minutes late");
        choose(form, MONEY, "No");
        choose(form, PASSBOOK, "Updated for most members");
        press(form, "Calculate Score");
        // Score and grade are joined so that one assertion checks both; a score of 71 gives A.
        assertEquals("71-A", field(form, "Score") + "-" + field(form, "Grade"));

        choose(form, START, "On time");
        choose(form, PASSBOOK, "Updated for all members");
        choose(form, "Attendance_cd_Attendance of members", "One or two members absent");
        choose(form, "member discipline_cd_Centre Discipline", "Average");
        press(form, "Calculate Score");
        // Changing four answers brings the score down to 70, which gives B, so the boundary
        // between A and B lies between 70 and 71.
        assertEquals("70-B", field(form, "Score") + "-" + field(form, "Grade"));
    }

    @Test
    public void submitWithoutScoreIsRefusedAndStoresNothing() throws Exception {
        GradingofCenterForm form = openForm("Kiran Desai", "Anand Centre 3");
        press(form, "Submit");

        // Submitting before calculating is refused with a toast, and the local row for centre 503
        // keeps upload_status "false" and an empty answerObject.
        assertEquals("Calculate Grade first then Submit.", ShadowToast.getTextOfLatestToast());
        JSONObject row = localRow("503");
        assertEquals("false", row.getString("upload_status"));
        assertEquals("", row.getString("answerObject"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void centresComeOnAPhoneInAnotherLanguage() throws Exception {
        GradingofCenterForm form = openForm("Ravi Patel", "Anand Centre 1");
        // Under a French locale the rows are still found by their data text, so reaching the form
        // and its centre id is the whole check.
        assertEquals("501", ((EditText) form.findViewById(R.id.client_id_et)).getText().toString());
    }

    @Test
    public void failedDownloadsShowTheErrorAndCanBeTriedAgain() throws Exception {
        SharedPreferences main = RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE);
        AppDriver.login().findViewById(R.id.centergrading_linear).performClick();
        ListView branches = AppDriver.next(CenterGradingBranchesActiivy.class).findViewById(R.id.branches_list);
        // The real token is kept so it can be restored after each forced failure.
        String token = main.getString("AccessToken", "");
        main.edit().putString("AccessToken", "expired").commit();
        AppDriver.tapRow(branches, "Anand Branch");
        AppDriver.waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        // The staff screen must not have been started; opened drains the queue of started
        // activities while it looks.
        assertFalse(opened(CenterGradingStafActivity.class));

        main.edit().putString("AccessToken", token).commit();
        AppDriver.tapRow(branches, "Anand Branch");
        ListView staff = AppDriver.next(CenterGradingStafActivity.class).findViewById(R.id.centerlist);
        main.edit().putString("AccessToken", "expired").commit();
        AppDriver.tapRow(staff, "Ravi Patel");
        // A failed staff tap reports through an alert dialog, not a toast.
        AppDriver.waitFor(() -> "Network Error".equals(alert()));
        assertFalse(opened(CenterGradingCentersActivity2.class));
        // The staff row's center_insert_status stays "false" after the failure, and the retry
        // below must then reach the centres.
        assertEquals("false", gradingRows(" where staffName='Ravi Patel'").getJSONObject(0).getString("center_insert_status"));

        main.edit().putString("AccessToken", token).commit();
        AppDriver.tapRow(staff, "Ravi Patel");
        AppDriver.tapRow((ListView) AppDriver.next(CenterGradingCentersActivity2.class).findViewById(R.id.list), "Anand Centre 1");
    }

    @Test
    public void screensWhoseRowsAreGoneShowTheirMessage() throws Exception {
        AppDriver.login().findViewById(R.id.centergrading_linear).performClick();
        AppDriver.tapRow((ListView) AppDriver.next(CenterGradingBranchesActiivy.class).findViewById(R.id.branches_list), "Anand Branch");
        ListView staff = AppDriver.next(CenterGradingStafActivity.class).findViewById(R.id.centerlist);
        // The grading table is emptied after the staff list is shown, so the tap finds no rows for
        // that staff member and an alert is raised.
        new CenterGradingDbHelper(RuntimeEnvironment.getApplication()).getCommonDbHelper().deleteAll();
        AppDriver.tapRow(staff, "Ravi Patel");
        assertEquals("No Staff Available", alert());

        // The centres screen is built directly with its extras, because the emptied table leaves
        // nothing to tap through to it.
        Intent centres = new Intent(RuntimeEnvironment.getApplication(), CenterGradingCentersActivity2.class)
                .putExtra("staffName", "Ravi Patel").putExtra("branchname", "Anand Branch");
        Robolectric.buildActivity(CenterGradingCentersActivity2.class, centres).setup();
        assertEquals("No Centre Available", alert());
    }

    private static GradingofCenterForm openForm(String staff, String centre) throws Exception {
        AppDriver.login().findViewById(R.id.centergrading_linear).performClick();
        AppDriver.tapRow((ListView) AppDriver.next(CenterGradingBranchesActiivy.class).findViewById(R.id.branches_list), "Anand Branch");
        AppDriver.tapRow((ListView) AppDriver.next(CenterGradingStafActivity.class).findViewById(R.id.centerlist), staff);
        AppDriver.tapRow((ListView) AppDriver.next(CenterGradingCentersActivity2.class).findViewById(R.id.list), centre);
        return AppDriver.next(GradingofCenterForm.class);
    }

    private static void choose(Activity form, String column, String answer) {
        // The spinner is found by its column tag inside container_linear; a missing tag gives null
        // and a NullPointerException on the next line.
        Spinner spinner = form.findViewById(R.id.container_linear).findViewWithTag(column);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared with equals, so the answer must match an adapter item exactly; if
            // none matches, an AssertionError names the missing answer.
            if (answer.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no answer " + answer);
    }

    private static void press(Activity form, String text) {
        ViewGroup container = form.findViewById(R.id.container_linear);
        // Only the direct children of the container are scanned, so a button nested in another
        // layout would not be found.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static String field(Activity form, String column) {
        return ((EditText) form.findViewById(R.id.container_linear).findViewWithTag(column)).getText().toString();
    }

    /**
     * Each intent read is removed from the queue, so a match stops the scan and leaves later
     * intents, while a miss empties the queue for later calls.
     */
    private static boolean opened(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static String alert() {
        // Gives null when no dialog has been shown, so waitFor checks can compare it before any
        // alert exists.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static JSONArray gradingRows(String where) {
        return new CenterGradingDbHelper(RuntimeEnvironment.getApplication()).getCommonDbHelper().getAll(where);
    }

    private static JSONObject localRow(String centreId) {
        // An empty tail returns every grading row; the first row whose centerId matches wins, and
        // a missing centerId reads as "".
        JSONArray rows = gradingRows("");
        for (int i = 0; i < rows.length(); i++) {
            if (centreId.equals(rows.optJSONObject(i).optString("centerId"))) {
                return rows.optJSONObject(i);
            }
        }
        throw new AssertionError("no grading row for centre " + centreId);
    }

    private static JSONArray storedRows(int centreId) throws Exception {
        // The current token is read at call time, so a call made while the token is "expired"
        // would fail.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE).getString("AccessToken", "");
        URL url = new URL("https://lending.platform.example/fineract-provider/api/v1/datatables/Centre%20Grading/" + centreId + "?access_token=" + token);
        // The "\A" delimiter makes Scanner return the whole response as one token;
        // try-with-resources closes both the scanner and the stream, and an empty body makes
        // next() throw.
        try (InputStream in = url.openStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONArray(all.next());
        }
    }
}
