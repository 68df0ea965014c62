/*
 * Gives tests one-line steps over Robolectric: waitFor pumps the main looper until a condition
 * holds, next drains the application's queue of started intents and builds the activity found, and
 * login, tapRow and pickDate chain these with clicks the way the screens expect. State passes
 * between steps only through the app: its shared preferences hold the token standIn sends, and the
 * started-intent queue is what next consumes.
 */
package com.obdanix.overduereport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test helper: drives the app as a person would, through its own screens, against the stand-in
 * back ends in stubs/ (users and data in stubs/data.json), waiting for its background work.
 */
public final class AppDriver {
    /** A branch user of the stand-in's data: office 7 (Anand Branch), staff 201. */
    public static final String USER = "ravi.patel";
    public static final String PASSWORD = "Ravi@123";

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline, so background threads get real time to finish; 30000 ms is 30
        // seconds.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs every task queued on the main looper, including results that background work
            // posted back, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // A short sleep gives other threads time without a busy spin.
            Thread.sleep(20);
        }
    }

    /** Logs in through the launcher's login screen and answers the home screen it opens. */
    public static ModuleScreenActivity login(String user, String password) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_et, user);
        type(login, R.id.password_et, password);
        // The click only starts the login work; the home screen is known to be open only once next
        // finds its intent.
        login.findViewById(R.id.login_button).performClick();
        return next(ModuleScreenActivity.class);
    }

    public static ModuleScreenActivity login() throws Exception {
        return login(USER, PASSWORD);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * GETs a Fineract path (e.g. "datatables/HighTkt%20DD/1002") from the stand-in the way the app
     * asks, with the app's AccessToken, and answers the body of a 200.
     */
    public static String standIn(String path) throws Exception {
        // An empty token when no login has stored one, so the request carries an empty
        // access_token.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE).getString("AccessToken", "");
        URL url = new URL("https://lending.platform.example/fineract-provider/api/v1/" + path
                + (path.contains("?") ? "&" : "?") + "access_token=" + token);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // Any status but 200 fails with the path and code, so a test shows which request failed.
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(path + " answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Waits until the app starts an activity of the given class, passing over the others it
     * started before, and opens it from that intent.
     */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        // A one-slot array lets the lambda hand out the matching intent, because captured locals
        // must be effectively final.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Each call removes the intent from the queue, so intents of other classes passed over
            // here are gone for any later next call.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // Building from the app's own intent keeps its extras, so the screen opens with the data
        // the app passed.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Taps a list row as a person does: the row's own click where the adapter gives it one, else the list's. */
    public static void tapRow(ListView list, int position) {
        // A fresh view from the adapter, not the one on screen: a null convertView makes the
        // adapter make a new row.
        View row = list.getAdapter().getView(position, null, list);
        // performClick returns false when the row has no click listener, and only then is the
        // list's item click used.
        if (!row.performClick()) {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
    }

    /** Taps the list row whose name (R.id.name) reads the given text. */
    public static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row must have an R.id.name TextView; the first row whose text matches exactly
            // is tapped.
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.name);
            if (text.getText().toString().equals(name)) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps a date field that opens DatePickerM, picks the date there (month from 0) and hands its answer back. */
    public static void pickDate(Activity form, int fieldId, int year, int month, int day) {
        form.findViewById(fieldId).performClick();
        // The field's click must have called startActivityForResult; its intent carries any "date"
        // extra the form passed.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // Built from that intent, so it opens on the form's date; the updateDate below fires
        // onDateChanged, which sets result 1 and finishes, but a date equal to the one shown fires
        // nothing and leaves no result.
        DatePickerM picker = Robolectric.buildActivity(DatePickerM.class, request.intent).setup().get();
        ((DatePicker) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).updateDate(year, month, day);
        // Delivers the picker's code and intent to the form as its onActivityResult.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
