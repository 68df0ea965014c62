/*
 * Checks CommonDbHelper's query, update and delete rules on the real local tables, reaching them
 * through the table helpers the screens use. Rows go in as JSONObjects and come back from getAll
 * as a JSONArray, and where, group-by and delete conditions are passed as raw SQL tails exactly as
 * the screens write them.
 */
package com.obdanix.overduereport;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obdanix.overduereport.dbhelpers.CenterGradingDbHelper;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.DoorToDoorDbhelper;
import com.obdanix.overduereport.dbhelpers.LoginDbHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CommonDbHelper's rules, through the column-list helpers with the tails the screens pass. */
@RunWith(RobolectricTestRunner.class)
public class DbRulesTest {
    /**
     * One application context is shared by every helper in a test, so all helpers work on the same
     * database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void groupedTailGivesOneRowPerGroupAndUpdateChangesOnlyTheGivenColumns() throws Exception {
        CommonDbHelper loans = new DoorToDoorDbhelper(app).getCommonDbHelper();
        loans.insert(loan("Anand Centre 1", "1001", "3001"));
        loans.insert(loan("Anand Centre 1", "1002", "3002"));
        loans.insert(loan("Anand Centre 2", "1007", "3004"));

        // Three loans fall in two centres, so the grouped tail returns one row for each centre.
        assertEquals(2, loans.getAll("where BranchName='Anand Branch' group by CenterName ").length());

        // The row id comes back as a string and is parsed to an int for update, which addresses
        // the row by its primary key.
        int id = Integer.parseInt(loans.getAll(" where LoanId='3001'").getJSONObject(0).getString("id"));
        // Only amount_edited and status are supplied, and the assertions below show that ClientId,
        // CenterName and the other loan's row stay unchanged.
        loans.update(id, new JSONObject().put("amount_edited", "750").put("status", "true"));
        JSONObject updated = loans.getAll(" where LoanId='3001'").getJSONObject(0);
        assertEquals("750", updated.getString("amount_edited"));
        assertEquals("true", updated.getString("status"));
        assertEquals("1001", updated.getString("ClientId"));
        assertEquals("Anand Centre 1", updated.getString("CenterName"));
        assertEquals("false", loans.getAll(" where LoanId='3002'").getJSONObject(0).getString("status"));
    }

    @Test
    public void deleteOneWhereRemovesOnlyMatchingRowsAndDeleteAllTablesEmptiesEveryTable() throws Exception {
        CommonDbHelper grading = new CenterGradingDbHelper(app).getCommonDbHelper();
        grading.insert(new JSONObject().put("staffName", "Ravi Patel").put("branch_name", "Anand Branch"));
        grading.insert(new JSONObject().put("staffName", "Ravi Patel").put("branch_name", "Nadiad Branch"));
        grading.insert(new JSONObject().put("staffName", "Kiran Desai").put("branch_name", "Anand Branch"));
        CommonDbHelper login = new LoginDbHelper(app).getCommonDbHelper();
        login.insert(new JSONObject().put("username", "ravi.patel"));

        // deleteOneWhere takes the condition without the "where" keyword; only the row matching
        // both staff and branch goes, leaving 2 of 3.
        grading.deleteOneWhere(" staffName='Ravi Patel' AND branch_name='Anand Branch'");
        assertEquals(2, grading.getAll("").length());
        assertEquals(1, grading.getAll("where staffName='Ravi Patel'").length());

        // A bare CommonDbHelper empties every table, including the login table reached through a
        // different helper.
        new CommonDbHelper(app).deleteAllTables();
        assertEquals(0, grading.getAll("").length());
        assertEquals(0, login.getAll("").length());
    }

    private static JSONObject loan(String centre, String clientId, String loanId) throws Exception {
        return new JSONObject().put("BranchName", "Anand Branch").put("CenterName", centre)
                .put("ClientId", clientId).put("LoanId", loanId).put("status", "false");
    }
}
