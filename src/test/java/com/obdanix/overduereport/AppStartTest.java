/*
 * Resolves the launcher activity from the manifest instead of naming a class, builds it, prints
 * every visible text to standard output, then taps login with both fields blank and checks each
 * field's error message. printTexts walks the view tree depth-first and skips any subtree whose
 * root is not VISIBLE.
 */
package com.obdanix.overduereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does, prints what the screen shows, and tries an empty login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensLoginAndRefusesEmptyFields() throws Exception {
        // setPackage limits resolution to this app, so another app's launcher entry cannot be
        // chosen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull(launcher);
        // An explicit component lets Robolectric build exactly the resolved class while keeping
        // the launcher's action and category.
        Intent start = new Intent(main).setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // Loaded by name because the launcher class is known only at run time.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launcher.activityInfo.name).asSubclass(Activity.class), start).setup().get();
        printTexts(activity.getWindow().getDecorView());

        activity.findViewById(R.id.login_button).performClick();

        // Both errors are expected together, so the login screen must check both fields before
        // refusing, not stop at the first empty one.
        assertEquals("Username can't be Empty.", ((EditText) activity.findViewById(R.id.username_et)).getError().toString());
        assertEquals("Password can't be Empty.", ((EditText) activity.findViewById(R.id.password_et)).getError().toString());
    }

    private static void printTexts(View view) {
        // Invisible and gone views both end the walk, so their children are never printed even
        // when those are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in parentheses, so an empty field with hint X
            // shows as "(X)".
            System.out.println("[screen] " + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
