/*
 * Robolectric tests of logging in: what a successful login stores, the screen shown after a wrong
 * password or a failed branch download, the upgrade prompt driven by the published version, and a
 * refused grading-form fetch. A session is ended mid-flow by writing "expired" over the access
 * token in "main". The server never issued that token, so it refuses it. Tests that depend on
 * background work poll with AppDriver.waitFor. The version check is drained through the AsyncTask
 * serial executor and the main looper.
 */
package com.obdanix.overduereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obdanix.overduereport.dbhelpers.BranchesDetailsDbHelper;
import com.obdanix.overduereport.dbhelpers.LoginDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginStoresTheUserAndOpensTheHomeScreen() throws Exception {
        // The logger OkHttp writes to is captured during login so the test can check that the
        // token never appears in it. The handler is flushed before reading because StreamHandler
        // buffers its output.
        ByteArrayOutputStream httpLog = new ByteArrayOutputStream();
        StreamHandler httpLogHandler = new StreamHandler(httpLog, new SimpleFormatter());
        Logger httpLogger = Logger.getLogger("okhttp3.OkHttpClient");
        httpLogger.addHandler(httpLogHandler);
        AppDriver.login();
        httpLogger.removeHandler(httpLogHandler);
        httpLogHandler.flush();
        Context app = RuntimeEnvironment.getApplication();

        // The stored ids come from the user details fetched at login: user 21 in office 7, linked
        // to staff member 201.
        JSONObject user = new LoginDbHelper(app).getCommonDbHelper().getFirstRecord().getJSONObject(0);
        assertEquals("21", user.getString("userId"));
        assertEquals("7", user.getString("officeId"));
        assertEquals("201", user.getString("staffId"));
        assertTrue(app.getSharedPreferences("main", Context.MODE_PRIVATE).getString("AccessToken", "").length() > 0);
        assertFalse(httpLog.toString().contains(app.getSharedPreferences("main", Context.MODE_PRIVATE).getString("AccessToken", "")));
        // The grading form kept in "main" is the datatable description the server returns, which
        // carries the column definitions under columnHeaderData.
        assertTrue(app.getSharedPreferences("main", Context.MODE_PRIVATE).getString("grading_form_object", "").contains("columnHeaderData"));
        SharedPreferences mamcm = app.getSharedPreferences("mamcm", Context.MODE_PRIVATE);
        // The receipt allocation is kept in "mamcm" as JSON with the series under data. The
        // receipt number AN450150 in ParCollectionTest begins with this series.
        assertEquals("AN", new JSONObject(mamcm.getString("ticketAllocation", "")).getJSONObject("data").getString("series"));
        assertEquals("{\"7\":\"\"}", mamcm.getString("officeAuthos", ""));
        JSONArray branches = new BranchesDetailsDbHelper(app).getCommonDbHelper().getAll("");
        assertEquals(2, branches.length());
    }

    @Test
    public void wrongPasswordReopensLoginWithTheReasonAndStoresNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.type(login, R.id.username_et, AppDriver.USER);
        AppDriver.type(login, R.id.password_et, "Wrong@123");
        login.findViewById(R.id.login_button).performClick();

        // A wrong password makes the app start a new login screen and finish the old one. The
        // snackbar appears on the new screen, so the test reads that screen's decor view.
        LoginActivity again = AppDriver.next(LoginActivity.class);
        View decor = again.getWindow().getDecorView();
        // The snackbar is added only after the refusal comes back, so the test polls for its text
        // view instead of reading it at once.
        AppDriver.waitFor(() -> decor.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Authentication Error ! Please check Username & Password.",
                ((TextView) decor.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertTrue(login.isFinishing());
        assertEquals(0, new LoginDbHelper(app).getCommonDbHelper().getAll("").length());
        // Nothing from the refused login is kept, not even a token.
        assertFalse(app.getSharedPreferences("main", Context.MODE_PRIVATE).contains("AccessToken"));
    }

    @Test
    public void failedBranchListDownloadStaysOnLoginWithTheError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the server ends the session once the receipt range is in, before the branch list is asked for
        SharedPreferences.OnSharedPreferenceChangeListener sessionEnds = (prefs, key) -> {
            if ("ticketAllocation".equals(key)) {
                app.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("AccessToken", "expired").commit();
            }
        };
        // The listener is registered before the login button is tapped, because the change it
        // reacts to happens partway through login.
        app.getSharedPreferences("mamcm", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(sessionEnds);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.type(login, R.id.username_et, AppDriver.USER);
        AppDriver.type(login, R.id.password_et, AppDriver.PASSWORD);
        login.findViewById(R.id.login_button).performClick();

        // Unlike a wrong password, this failure keeps the same login screen, which must not
        // finish, and shows the error on it.
        View decor = login.getWindow().getDecorView();
        AppDriver.waitFor(() -> decor.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Network Error", ((TextView) decor.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginScreenAsksForAnUpgradeOnlyWhenANewerVersionIsPublished() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The app's default version name is not older than the published one, so draining the
        // check must leave no dialog.
        awaitVersionCheck();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Compared number by number, so 2 is newer than the published 1.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2";
        Robolectric.buildActivity(LoginActivity.class).setup();
        awaitVersionCheck();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 0.9 against the published 1.0: the first numbers are 0 and 1, so the app is older and
        // the prompt must appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Robolectric.buildActivity(LoginActivity.class).setup();
        // When a dialog is expected, the test waits for it to appear instead of draining the
        // check.
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please download latest version of app",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void gradingFormRefusedByTheServerIsANetworkError() throws Exception {
        ModuleScreenActivity home = AppDriver.login();
        RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("AccessToken", "expired").commit();

        // sync returns the message it reports. A token the server refuses while fetching the
        // grading form is reported as "Network Error", not as an authentication error.
        assertEquals("Network Error", new SyncAll().sync(home, new ProgressDialog(home)));
    }

    /** The check is an AsyncTask on the serial executor: a task queued after it runs once its result is posted. */
    private static void awaitVersionCheck() throws Exception {
        AtomicBoolean passed = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> passed.set(true));
        AppDriver.waitFor(passed::get);
        // Idling the main looper runs the task's onPostExecute, which is where any upgrade dialog
        // would be shown.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
