package com.obdanix.overduereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdanix.overduereport.dbhelpers.BranchesDetailsDbHelper;
import com.obdanix.overduereport.dbhelpers.LoginDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginStoresTheUserAndOpensTheHomeScreen() throws Exception {
        AppDriver.login();
        Context app = RuntimeEnvironment.getApplication();

        JSONObject user = new LoginDbHelper(app).getCommonDbHelper().getFirstRecord().getJSONObject(0);
        assertEquals("21", user.getString("userId"));
        assertEquals("7", user.getString("officeId"));
        assertEquals("201", user.getString("staffId"));
        assertTrue(app.getSharedPreferences("main", Context.MODE_PRIVATE).getString("AccessToken", "").length() > 0);
        assertTrue(app.getSharedPreferences("main", Context.MODE_PRIVATE).getString("grading_form_object", "").contains("columnHeaderData"));
        SharedPreferences mamcm = app.getSharedPreferences("mamcm", Context.MODE_PRIVATE);
        assertEquals("AN", new JSONObject(mamcm.getString("ticketAllocation", "")).getJSONObject("data").getString("series"));
        assertEquals("{\"7\":\"\"}", mamcm.getString("officeAuthos", ""));
        JSONArray branches = new BranchesDetailsDbHelper(app).getCommonDbHelper().getAll("");
        assertEquals(2, branches.length());
    }
}
