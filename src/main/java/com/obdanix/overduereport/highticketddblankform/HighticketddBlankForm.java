/*
 * Collects a high-ticket due-diligence form for one client and uploads it. When the entered client
 * id is looked up online, background calls fetch the client's name and status, then the family,
 * identifier and latest due-diligence records, and fill the form on the UI thread. If there is no
 * connection, the form opens empty. A text watcher keeps the milk income and monthly income totals
 * current. On submit, the form is stored locally as a pending row and a follow-up row with GPS
 * coordinates is added. When a connection exists, SubmitFormAsyncTask then posts every pending row
 * from both local tables.
 */
package com.obdanix.overduereport.highticketddblankform;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdanix.overduereport.CommonFunction;
import com.obdanix.overduereport.ConnectionDetector;
import com.obdanix.overduereport.ModuleScreenActivity;
import com.obdanix.overduereport.R;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.FollowUpDbHelper;
import com.obdanix.overduereport.dbhelpers.HightTicketDDdbhelper;
import com.obdanix.overduereport.dbhelpers.LoginDbHelper;
import com.obdanix.overduereport.utils.CommonUtils;
import com.obdanix.overduereport.utils.network.UrlBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener only so getLocation can register this activity for location updates.
 * The callbacks below do nothing, and onDestroy unregisters the activity.
 */
public class HighticketddBlankForm extends AppCompatActivity implements LocationListener {
    /**
     * Field order here matters to nobody, but each of these views is read by insertIntoAcceptDb as
     * trimmed text (the last six untrimmed). The income fields are also parsed as doubles by the
     * watcher and the savings methods.
     */
    private EditText clientname, husbandname, name_of_other_mfi1, emi_of_other_mfi1, outstandin_mfi1, name_of_other_mfi2, emi_of_other_mfi2, outstanding_mfi2
            , name_of_othermfi3, emi_of_other_mfi3, outstanding_mfi3, name_of_othermfi4, emi_of_other_mfi4, outstanding_mfi4, earning_of_totalmembers, no_of_cows,
            daily_milk_quantity, avg_milk_price, monthly_milk_income, husband_income_source, husband_income, income_source_family_members, income_from_family_members,
            land_inbigha, other_income, monthly_income, eligible_loan_amount, dd_conducted_by, contact_number, remarks, Total_Members,
            Client_Income_Source, Client_Income, clientVoteridEt, clientAadharNumberEt, clientRationCardEt;
    /**
     * Filled with the current date by setDDConductedandTextchangelistener when the form opens; it
     * is shown but not stored, since the stored DD_Date is computed again at submit.
     */
    private TextView dd_conducted_Date;

    /**
     * Runs savingCalculation on demand, because the income watcher recomputes monthly income but
     * never savings.
     */
    private Button find_savings;
    /**
     * savings holds the derived value written by savingCalculation or setSavings;
     * total_emi_othersmfi is one of its two inputs and is prefilled from the server's "Total EMI
     * Other MFI" column.
     */
    private EditText savings, total_emi_othersmfi;

    private ImageView clientDetailsArrow, husbandDetailsArrow, cbdataArrow, familyIncomeArrow;
    private RelativeLayout submitForm, clientDetailsBar, husbandDetailsBar, cbDataBar, familyIncomeBar, submitClientId;
    private LinearLayout clientDetailsContainer, husbandDetailsContainer, cbDataContainer, familyIncomeContainer, containerMain;
    /**
     * Each flag means "section currently expanded". They start true only so that
     * checkforExpandCollapse in onCreate flips them to false and collapses all four sections at
     * start.
     */
    private boolean clientDetailsExpand = true;
    private boolean husbandDetailsExpand = true;
    private boolean cbDataExpand = true;
    private boolean familyIncomeExpand = true;
    /**
     * Both helpers wrap a CommonDbHelper that stores JSON rows. The high-ticket table holds
     * submitted forms and the follow-up table holds the matching follow-up records; the sync
     * methods create their own instances instead of reusing these.
     */
    private HightTicketDDdbhelper hightTicketDDdbhelper;
    private FollowUpDbHelper followUpDbHelper;
    private CommonDbHelper highticketcommondbhelper, followupCommonDbHelper;
    private EditText clientid;

    private Context context;

    /**
     * Each spinner's selected position is used as an index into a parallel string array of ids in
     * insertIntoAcceptDb, so the arrays must list ids in the same order and count as the spinner
     * entries.
     */
    private Spinner yearsInBusiness, familyHealthEt, houseOwnership, stayLocation, transport, referenceCheck, centreMeetingAttendance,
            loanUtilization, mgtAttendance, electiricity, electiricityBill, landIrrigation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highticket_dd_blank_form);
        // context is used by the async tasks and dialogs, which need an Activity because the sync
        // methods cast it to Activity to post toasts.
        context = HighticketddBlankForm.this;
        hightTicketDDdbhelper = new HightTicketDDdbhelper(this);
        highticketcommondbhelper = hightTicketDDdbhelper.getCommonDbHelper();
        followUpDbHelper = new FollowUpDbHelper(this);
        followupCommonDbHelper = followUpDbHelper.getCommonDbHelper();
        // Must run before any listener is attached below, because it assigns every view field;
        // calling a setter on an unbound field would throw a NullPointerException.
        CommonInitialization();
        submitForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is required. savingCalculation refreshes the savings field that
                // insertIntoAcceptDb reads. insertIntoAcceptDb sets singleClientObj, which
                // insertFollowuPProcess reads for the client name and id.
                savingCalculation();
                insertIntoAcceptDb();
                insertFollowuPProcess("submitForm");
                CommonFunction.uploadreset(context);
                ConnectionDetector connectionDetector = new ConnectionDetector(HighticketddBlankForm.this);
                // Both local rows are already saved with status "false" at this point. Offline,
                // they simply wait for a later sync, and the user is sent back to the module
                // screen straight away.
                if (connectionDetector.isConnectingToInternet()) {
                    new SubmitFormAsyncTask().execute();
                } else {
                    Intent intent = new Intent(context, ModuleScreenActivity.class);
                    startActivity(intent);
                    Toast.makeText(HighticketddBlankForm.this, "Saved Locally.", Toast.LENGTH_SHORT).show();
                    HighticketddBlankForm.this.finish();
                }
            }
        });
        submitClientId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before the progress dialog appears, so the dialog is not
                // partly covered.
                hidekeyboardmethod();
                // An empty id shows a field error and fetches nothing; the form stays hidden
                // because containerMain is only made visible below or by getNamewithStatus.
                if (!clientid.getText().toString().isEmpty()) {
                    ConnectionDetector connectionDetector = new ConnectionDetector(HighticketddBlankForm.this);
                    if (connectionDetector.isConnectingToInternet()) {

                        // The lookup chain runs inside doInBackground. getNamewithStatus decides
                        // whether the form is shown at all, based on the client status.
                        new GetDetailsFormAsyncTask().execute();

                    } else {
                        // Offline, the form opens unfilled. The conductor name and date are still
                        // set and the income watchers attached, so the totals work while typing.
                        containerMain.setVisibility(View.VISIBLE);
                        setDDConductedandTextchangelistener();
                        Toast.makeText(HighticketddBlankForm.this, "Internet not available, please fill the form.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    clientid.setError("Enter ClientId");
                    Toast.makeText(HighticketddBlankForm.this, "Client Id should not be blank.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        find_savings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savingCalculation();
            }
        });

        // With all flags starting true, this collapses every section once at startup and sets the
        // down arrows.
        checkforExpandCollapse();
        // Each bar toggles its own section: a collapsed section expands with an up arrow, and an
        // expanded one collapses with a down arrow. The three handlers below follow the same
        // pattern.
        clientDetailsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clientDetailsExpand == false) {
                    clientDetailsExpand = true;
                    clientDetailsArrow.setBackgroundResource(R.mipmap.up);
                    expand(clientDetailsContainer);
                } else {
                    clientDetailsExpand = false;
                    clientDetailsArrow.setBackgroundResource(R.mipmap.down);
                    collapse(clientDetailsContainer);
                }
            }
        });
        husbandDetailsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (husbandDetailsExpand == false) {
                    husbandDetailsExpand = true;
                    husbandDetailsArrow.setBackgroundResource(R.mipmap.up);
                    expand(husbandDetailsContainer);
                } else {
                    husbandDetailsExpand = false;
                    husbandDetailsArrow.setBackgroundResource(R.mipmap.down);
                    collapse(husbandDetailsContainer);
                }
            }
        });
        cbDataBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbDataExpand == false) {
                    cbDataExpand = true;
                    cbdataArrow.setBackgroundResource(R.mipmap.up);
                    expand(cbDataContainer);
                } else {
                    cbDataExpand = false;
                    cbdataArrow.setBackgroundResource(R.mipmap.down);
                    collapse(cbDataContainer);
                }
            }
        });
        familyIncomeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (familyIncomeExpand == false) {
                    familyIncomeExpand = true;
                    familyIncomeArrow.setBackgroundResource(R.mipmap.up);
                    expand(familyIncomeContainer);
                } else {
                    familyIncomeExpand = false;
                    familyIncomeArrow.setBackgroundResource(R.mipmap.down);
                    collapse(familyIncomeContainer);
                }
            }
        });

    }

    /**
     * Savings is 40% of monthly income minus the total EMI paid to other lenders. Example: income
     * 20000 and EMI 5000 give 8000 - 5000 = 3000, shown as "3000". Income 10000 with EMI 5000
     * gives -1000. Empty fields count as 0, but text that Double.parseDouble cannot read throws
     * NumberFormatException, which this method does not catch.
     */
    private void savingCalculation() {
        String monthlyIncome = monthly_income.getText().toString();
        String emi = total_emi_othersmfi.getText().toString();
        monthlyIncome = monthlyIncome.equals("") ? "0" : monthlyIncome;
        emi = emi.equals("") ? "0" : emi;
        Double monthly_income_amt = Double.parseDouble(monthlyIncome);
        Double other_emi = Double.parseDouble(emi);
        Double savings_amt = (.40 * monthly_income_amt) - other_emi;
        // The pattern drops trailing zeros and keeps at most two decimals. For example, 1234.567
        // is shown as "1234.57" and 3000.0 as "3000".
        DecimalFormat decimalFormat = new DecimalFormat("#####.##");
        savings.setText((decimalFormat.format(savings_amt)));
    }

    /**
     * Builds one pending upload row from the current form and stores it in the high-ticket table.
     * The keys here must match the keys that syncHighticketDDsubmission reads with getString,
     * because a missing key there throws and stops that sync run. Fields this blank form does not
     * collect are stored as empty strings so those keys exist.
     */
    private void insertIntoAcceptDb() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ClientId", clientid.getText().toString().trim());
            jsonObject.put("ClientName", clientname.getText().toString().trim());
            jsonObject.put("Husband_Name", husbandname.getText().toString().trim());
            jsonObject.put("Name_of_Other_MFI1", name_of_other_mfi1.getText().toString().trim());
            jsonObject.put("EMI_of_Other_MFI1_Monthly", emi_of_other_mfi1.getText().toString().trim());
            jsonObject.put("Outstanding_MFI1", outstandin_mfi1.getText().toString().trim());

            jsonObject.put("Name_of_Other_MFI2", name_of_other_mfi2.getText().toString().trim());
            jsonObject.put("EMI_of_Other_MFI2_Monthly", emi_of_other_mfi2.getText().toString().trim());
            jsonObject.put("Outstanding_MFI2", outstanding_mfi2.getText().toString().trim());

            jsonObject.put("Name_of_Other_MFI3", name_of_othermfi3.getText().toString().trim());
            jsonObject.put("EMI_of_Other_MFI3_Monthly", emi_of_other_mfi3.getText().toString().trim());
            jsonObject.put("Outstanding_MFI3", outstanding_mfi3.getText().toString().trim());

            jsonObject.put("Name_of_Other_MFI4", name_of_othermfi4.getText().toString().trim());
            jsonObject.put("EMI_of_Other_MFI4_Monthly", emi_of_other_mfi4.getText().toString().trim());
            jsonObject.put("Outstanding_MFI4", outstanding_mfi4.getText().toString().trim());

            jsonObject.put("Light_Vintage_Month", "");
            jsonObject.put("Light_OS", "");
            jsonObject.put("Existing_EMI_of_Light", "");
            jsonObject.put("New_EMI_of_Light", "");
            jsonObject.put("LoanFrequency", "");
            jsonObject.put("Existing_Loan_purpose", "");
            jsonObject.put("New_Loan_purpose", "");

            jsonObject.put("Earning_or_total_members", earning_of_totalmembers.getText().toString().trim());
            jsonObject.put("No_of_cows_or_buffaloes", no_of_cows.getText().toString().trim());
            jsonObject.put("Daily_Milk_Quantity_in_lts", daily_milk_quantity.getText().toString().trim());
            jsonObject.put("Avg_Milk_Price", avg_milk_price.getText().toString().trim());
            jsonObject.put("Monthly_milk_income", monthly_milk_income.getText().toString().trim());
            jsonObject.put("Husband_Income_source", husband_income_source.getText().toString().trim());

            jsonObject.put("Husband_Income", husband_income.getText().toString().trim());
            jsonObject.put("Income_source_family_members", income_source_family_members.getText().toString().trim());
            jsonObject.put("Income_from_family_members", income_from_family_members.getText().toString().trim());
            jsonObject.put("Land_in_Bigha", land_inbigha.getText().toString().trim());
            jsonObject.put("Other_Income", other_income.getText().toString().trim());
            jsonObject.put("Monthly_Income", monthly_income.getText().toString().trim());
            jsonObject.put("Savings", savings.getText().toString().trim());

            jsonObject.put("Eligible_Loan_amount", eligible_loan_amount.getText().toString().trim());
            jsonObject.put("Date_of_Disbursal", "");
            jsonObject.put("DD_conducted_by", dd_conducted_by.getText().toString().trim());
            jsonObject.put("Contact_number", contact_number.getText().toString().trim());
            jsonObject.put("Remarks", remarks.getText().toString().trim());
            jsonObject.put("New_Loan_Amount", "");
            jsonObject.put("PrepaymentAmount", "");
            jsonObject.put("DBT_Amount", "");
            jsonObject.put("Total_EMI_Others_MFI", total_emi_othersmfi.getText().toString().trim());

            // "false" marks the row as not yet uploaded. syncHighticketDDsubmission selects rows
            // by this value and changes it to "uploaded" after a 200 or 400 answer.
            jsonObject.put("status", "false");
            jsonObject.put("DD_Date", CommonFunction.currentDateWithSpace());
            jsonObject.put("Total_Members", Total_Members.getText().toString());
            jsonObject.put("Client_Income_Source", Client_Income_Source.getText().toString());
            jsonObject.put("Client_Income", Client_Income.getText().toString());
            jsonObject.put("ClientVoterID", clientVoteridEt.getText().toString());
            jsonObject.put("ClientAdhaarCardNo", clientAadharNumberEt.getText().toString());
            jsonObject.put("ClientRationCardNo", clientRationCardEt.getText().toString());
            jsonObject.put("ClientAge", "");
            jsonObject.put("Husband_Age", "");
            jsonObject.put("Husband_VoterID", "");
            jsonObject.put("Husband_Adhaar", "");
            jsonObject.put("DD_Date", CommonFunction.currentDateWithSpace());

            // Maps each spinner position to its id string. Example: position 2 in yearsInBusiness
            // stores element 2 of selectYearsIds. The three yes/no spinners share the same array.
            jsonObject.put("yearsInBusiness", getResources().getStringArray(R.array.selectYearsIds)[yearsInBusiness.getSelectedItemPosition()]);
            jsonObject.put("familyHealthEt", getResources().getStringArray(R.array.selectFamilyHelalthIds)[familyHealthEt.getSelectedItemPosition()]);
            jsonObject.put("houseOwnership", getResources().getStringArray(R.array.selectHouseOwnershipIds)[houseOwnership.getSelectedItemPosition()]);
            jsonObject.put("stayLocation", getResources().getStringArray(R.array.selectLengthOfStayIds)[stayLocation.getSelectedItemPosition()]);
            jsonObject.put("transport", getResources().getStringArray(R.array.selectTransportIds)[transport.getSelectedItemPosition()]);
            jsonObject.put("referenceCheck", getResources().getStringArray(R.array.selectReferenceCheckIds)[referenceCheck.getSelectedItemPosition()]);
            jsonObject.put("centreMeetingAttendance", getResources().getStringArray(R.array.selectCMAttendanceIds)[centreMeetingAttendance.getSelectedItemPosition()]);
            jsonObject.put("loanUtilization", getResources().getStringArray(R.array.selectLoanUtilizationIds)[loanUtilization.getSelectedItemPosition()]);
            jsonObject.put("mgtAttendance", getResources().getStringArray(R.array.selectMGTAttendanceIds)[mgtAttendance.getSelectedItemPosition()]);
            jsonObject.put("landIrrigation", getResources().getStringArray(R.array.yesNoIds)[landIrrigation.getSelectedItemPosition()]);
            jsonObject.put("electiricityBill", getResources().getStringArray(R.array.yesNoIds)[electiricityBill.getSelectedItemPosition()]);
            jsonObject.put("electiricity", getResources().getStringArray(R.array.yesNoIds)[electiricity.getSelectedItemPosition()]);

            highticketcommondbhelper.insert(jsonObject);
            // Stored for insertFollowuPProcess, which copies ClientName and ClientId from it into
            // the follow-up row. It is assigned only after a successful insert call.
            singleClientObj = jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the last form row built by insertIntoAcceptDb and stays null until the first submit
     * reaches that point.
     */
    private JSONObject singleClientObj = null;

    /**
     * Prefills the other-lender fields from the latest server due-diligence record. The keys are
     * the server's column names with spaces, not the local underscore keys. It is called from
     * getCBData on the background thread, so the view updates are posted to the UI thread.
     */
    private void setStaticValuesInForm(final JSONObject singleclientObj) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // optString returns an empty string when "client_id" is absent, so the id
                    // field may be cleared by this line.
                    clientid.setText(singleclientObj.optString("client_id"));
                    name_of_other_mfi1.setText(checknullvalidation(singleclientObj, "MFI 1"));
                    emi_of_other_mfi1.setText(checknullvalidation(singleclientObj, "MFI 1 Installment"));
                    outstandin_mfi1.setText(checknullvalidation(singleclientObj, "Outstanding MFI 1"));

                    name_of_other_mfi2.setText(checknullvalidation(singleclientObj, "MFI 2"));
                    emi_of_other_mfi2.setText(checknullvalidation(singleclientObj, "MFI 2 Installment"));
                    outstanding_mfi2.setText(checknullvalidation(singleclientObj, "Outstanding MFI 2"));

                    name_of_othermfi3.setText(checknullvalidation(singleclientObj, "MFI 3"));
                    emi_of_other_mfi3.setText(checknullvalidation(singleclientObj, "MFI 3 Installment"));
                    outstanding_mfi3.setText(checknullvalidation(singleclientObj, "Outstanding MFI 3"));

                    name_of_othermfi4.setText(checknullvalidation(singleclientObj, "MFI 4"));
                    emi_of_other_mfi4.setText(checknullvalidation(singleclientObj, "MFI 4 Installment"));
                    outstanding_mfi4.setText(checknullvalidation(singleclientObj, "Outstanding MFI 4"));

                    total_emi_othersmfi.setText(checknullvalidation(singleclientObj, "Total EMI Other MFI"));

                    // The order matters. setMonthlyIncome reads the milk income field written by
                    // setMonthlyMilkIncome, and setSavings reads the monthly income written by
                    // setMonthlyIncome.
                    setMonthlyMilkIncome(singleclientObj);
                    setMonthlyIncome(singleclientObj);
                    setSavings();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same formula as savingCalculation, 0.40 × monthly income − total other EMI, but
     * formats with Double.toString. Example: income 20000 and EMI 5000 give "3000.0" instead of
     * "3000". Parse errors are caught and leave savings unchanged.
     */
    private void setSavings() {
        try {
            String total_emi_others_mfi = total_emi_othersmfi.getText().toString().trim();
            String monthly_income_total = monthly_income.getText().toString().trim();
            total_emi_others_mfi = total_emi_others_mfi.equals("") ? "0" : total_emi_others_mfi;
            monthly_income_total = monthly_income_total.equals("") ? "0" : monthly_income_total;

            Double total_emi_amt = Double.parseDouble(total_emi_others_mfi);
            Double monthly_income_amt = Double.valueOf(Double.parseDouble(monthly_income_total));
            Double savings_amt = (.40 * monthly_income_amt) - (total_emi_amt);

            savings.setText(Double.toString(savings_amt));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMonthlyMilkIncome(JSONObject singleclientObj) {
        try {
            Double daily_milkquantity = Double.valueOf(0.0);
            Double avg_Milk_price = Double.valueOf(0.0);
            Double monthly_milkIncome = (daily_milkquantity * avg_Milk_price) * 30;
            monthly_milk_income.setText(Double.toString(monthly_milkIncome));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums five income parts. Only the milk income is read from its field, which is set just
     * before this call; the other four parts are 0.0 locals here. An empty milk field counts as
     * 0.0.
     */
    private void setMonthlyIncome(JSONObject singleclientObj) {
        try {
            Double other_Income = Double.valueOf(0.0);
            Double income_from_family_Members = Double.valueOf(0.0);
            Double monthly_milk_Income = monthly_milk_income.getText().toString().isEmpty() ? Double.valueOf(0.0) : Double.valueOf(Double.parseDouble(monthly_milk_income.getText().toString().trim()));
            Double husband_Income = Double.valueOf(0.0);
            Double client_Income = Double.valueOf(0.0);
            Double monthlyIncome = other_Income + income_from_family_Members + monthly_milk_Income + husband_Income + client_Income;
            monthly_income.setText(Double.toString(monthlyIncome));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value for key, or an empty string when the key is missing or holds JSON null.
     * optString renders a JSON null as the text "null", which is why that text is also mapped to
     * "". Example: {"MFI 1": null} gives "", and {"MFI 1": "X"} gives "X".
     */
    private String checknullvalidation(JSONObject singleclientObj, String key) {
        return !singleclientObj.optString(key).equals("") ?
                singleclientObj.optString(key).equals("null")
                        ? ""
                        : singleclientObj.optString(key)
                : "";
    }

    /**
     * Formats today as a two-digit day, full month name and four-digit year in the default locale.
     * This matches the "dd MMMM yyyy" dateFormat sent in the upload bodies.
     */
    private String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        return df.format(c.getTime());
    }

    /**
     * Uploads every pending local row, not only the one just submitted. The progress dialog cannot
     * be dismissed by the user, which blocks the form while the network calls run.
     */
    class SubmitFormAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog barProgressDialog;
        int responseCode = 0;
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            barProgressDialog = new ProgressDialog(context);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Sending Data...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Form rows are posted before follow-up rows. The responseCode returned by each call
            // is stored but not inspected afterwards.
            responseCode = syncHighticketDDsubmission(context);
            responseCode = syncFollowUpDbhelper(context, responseCode);
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            barProgressDialog.dismiss();
            Intent intent = new Intent(context, ModuleScreenActivity.class);
            startActivity(intent);
            Toast.makeText(HighticketddBlankForm.this, "Saved Locally.", Toast.LENGTH_SHORT).show();
            HighticketddBlankForm.this.finish();
        }
    }

    /**
     * Asks for confirmation because leaving discards unsaved form input; only the positive button
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(context)
                .setTitle("Are you sure ?")
                .setMessage("Your filled(if you filled anything) data will be lost if you will go back.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Animates a view open. It measures the target height, starts at a height of 1, and grows
     * linearly to the target. The last frame switches to WRAP_CONTENT so later content changes
     * still resize the view. Example: a target of 300 px at density 2 gives a 150 ms duration, and
     * at interpolatedTime 0.5 the height is 150 px.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Sets the starting height before the view is made visible, so the first visible frame
        // does not jump to full height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its last measured height to 0, then sets it GONE on the final frame.
     * Example: 300 px at interpolatedTime 0.25 becomes 300 - 75 = 225 px. A view that was never
     * measured has height 0, so the animation gets a duration of 0.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The view is hidden instead of set to height 0 on the last frame, and its layout
                // height is left at the last computed value; expand resets it to 1 before
                // reopening.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Applies the same toggle as the bar click handlers to all four sections at once. With the
     * initial true flags, each section is collapsed and its flag ends false.
     */
    private void checkforExpandCollapse() {
        if (clientDetailsExpand == false) {
            clientDetailsExpand = true;
            clientDetailsArrow.setBackgroundResource(R.mipmap.up);
            expand(clientDetailsContainer);
        } else {
            clientDetailsExpand = false;
            clientDetailsArrow.setBackgroundResource(R.mipmap.down);
            collapse(clientDetailsContainer);
        }

        if (husbandDetailsExpand == false) {
            husbandDetailsExpand = true;
            husbandDetailsArrow.setBackgroundResource(R.mipmap.up);
            expand(husbandDetailsContainer);
        } else {
            husbandDetailsExpand = false;
            husbandDetailsArrow.setBackgroundResource(R.mipmap.down);
            collapse(husbandDetailsContainer);
        }
        if (cbDataExpand == false) {
            cbDataExpand = true;
            cbdataArrow.setBackgroundResource(R.mipmap.up);
            expand(cbDataContainer);
        } else {
            cbDataExpand = false;
            cbdataArrow.setBackgroundResource(R.mipmap.down);
            collapse(cbDataContainer);
        }
        if (familyIncomeExpand == false) {
            familyIncomeExpand = true;
            familyIncomeArrow.setBackgroundResource(R.mipmap.up);
            expand(familyIncomeContainer);
        } else {
            familyIncomeExpand = false;
            familyIncomeArrow.setBackgroundResource(R.mipmap.down);
            collapse(familyIncomeContainer);
        }
    }

    /**
     * Posts each locally stored form row whose status is "false" to the remote due-diligence
     * datatable for that row's ClientId. It builds its own database helper from the given context
     * because it runs inside doInBackground. An exception on any row, such as a missing key or an
     * I/O error, jumps to the outer catch and ends the loop, so later rows stay pending until the
     * next sync.
     */
    int syncHighticketDDsubmission(Context context) {
        int responseCode = 0;
        try {
            HightTicketDDdbhelper hightTicketDDdbhelper = new HightTicketDDdbhelper(context);
            CommonDbHelper hightDDCommondbHelper = hightTicketDDdbhelper.getCommonDbHelper();
            JSONArray jsonArray = hightDDCommondbHelper.getAll("where " + "status" + "='false'");
            if (jsonArray.length() > 0) {
                for (int recordCount = 0; recordCount < jsonArray.length(); recordCount++) {
                    JSONObject singleRecord = jsonArray.getJSONObject(recordCount);
                    // Spaces in the table name and client id are replaced with %20. For example,
                    // "HighTkt DD" becomes "HighTkt%20DD" in the path.
                    String urlstring = ("https://app.lender.example/fineract-provider/api/v1/datatables/HighTkt DD/" + singleRecord.getString("ClientId") + "?pretty=true").replace(" ", "%20");
                    HttpsURLConnection connection = CommonFunction.preparePostRequest(new UrlBuilder(urlstring), context);
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    JSONObject body = new JSONObject();
                    // The body maps each local underscore key to the server column name. Fields
                    // stored empty by the blank form are not sent.
                    body.put("locale", "en");
                    body.put("MFI 1", singleRecord.getString("Name_of_Other_MFI1"));
                    body.put("MFI 1 Installment", singleRecord.getString("EMI_of_Other_MFI1_Monthly"));
                    body.put("Outstanding MFI 1", singleRecord.getString("Outstanding_MFI1"));
                    body.put("MFI 2", singleRecord.getString("Name_of_Other_MFI2"));
                    body.put("MFI 2 Installment", singleRecord.getString("EMI_of_Other_MFI2_Monthly"));
                    body.put("Outstanding MFI 2", singleRecord.getString("Outstanding_MFI2"));
                    body.put("MFI 3", singleRecord.getString("Name_of_Other_MFI3"));
                    body.put("MFI 3 Installment", singleRecord.getString("EMI_of_Other_MFI3_Monthly"));
                    body.put("Outstanding MFI 3", singleRecord.getString("Outstanding_MFI3"));
                    body.put("MFI 4", singleRecord.getString("Name_of_Other_MFI4"));
                    body.put("MFI 4 Installment", singleRecord.getString("EMI_of_Other_MFI4_Monthly"));
                    body.put("Outstanding MFI 4", singleRecord.getString("Outstanding_MFI4"));
                    body.put("No of cows or buffaloes", singleRecord.getString("No_of_cows_or_buffaloes"));
                    body.put("Avg Milk Price", singleRecord.getString("Avg_Milk_Price"));
                    body.put("Monthly milk income", singleRecord.getString("Monthly_milk_income"));
                    body.put("Husband Income source", singleRecord.getString("Husband_Income_source"));
                    body.put("Husband Income", singleRecord.getString("Husband_Income"));
                    body.put("Income source family members", singleRecord.getString("Income_source_family_members"));
                    body.put("Income from family members", singleRecord.getString("Income_from_family_members"));
                    body.put("Land in Bigha", singleRecord.getString("Land_in_Bigha"));
                    body.put("Other Income", singleRecord.getString("Other_Income"));
                    body.put("Monthly Income", singleRecord.getString("Monthly_Income"));
                    body.put("Savings", singleRecord.getString("Savings"));
                    body.put("Eligible Loan amount", singleRecord.getString("Eligible_Loan_amount"));
                    body.put("DD conducted by", singleRecord.getString("DD_conducted_by"));
                    body.put("Remarks", singleRecord.getString("Remarks"));
                    body.put("Contact number", singleRecord.getString("Contact_number"));
                    // The four vintage columns are sent as the number 1 for every row instead of a
                    // value from the form.
                    body.put("MFI 1 Vintage", 1);
                    body.put("MFI 2 Vintage", 1);
                    body.put("MFI 3 Vintage", 1);
                    body.put("MFI 4 Vintage", 1);
                    body.put("Total EMI Other MFI", singleRecord.getString("Total_EMI_Others_MFI"));
                    // Names the date pattern sent alongside dated values in this body, such as "DD
                    // Date".
                    body.put("dateFormat", "dd MMMM yyyy");
                    body.put("Earning or total members", singleRecord.getString("Earning_or_total_members"));
                    body.put("Total Members", singleRecord.getString("Total_Members"));
                    body.put("Client Income Source", singleRecord.getString("Client_Income_Source"));
                    body.put("Daily Milk Quantity in lts", singleRecord.getString("Daily_Milk_Quantity_in_lts"));

                    // Dropdown values go under keys made of a code-table name, "_cd_", and the
                    // column label. The value is the id string stored from the spinner's parallel
                    // array.
                    body.put("Business_Years_cd_Years in Business", singleRecord.getString("yearsInBusiness"));
                    body.put("Family_Health_cd_Family Health", singleRecord.getString("familyHealthEt"));
                    body.put("House_ownership_cd_House Ownership", singleRecord.getString("houseOwnership"));
                    body.put("stay_location_new_cd_Length of Stay", singleRecord.getString("stayLocation"));
                    body.put("Transport_New_cd_Transport", singleRecord.getString("transport"));
                    body.put("Reference_Check_cd_Reference Check", singleRecord.getString("referenceCheck"));

                    body.put("CM_Attendance_cd_Centre Meeting Attendance", singleRecord.getString("centreMeetingAttendance"));
                    body.put("LUC_NewDD_cd_Loan Utilisation", singleRecord.getString("loanUtilization"));
                    body.put("MGT_Attendance_cd_MGT Attendance", singleRecord.getString("mgtAttendance"));
                    body.put("YES NO_cd_Land Irrigation", singleRecord.getString("landIrrigation"));
                    body.put("YES NO_cd_Electricity Bill", singleRecord.getString("electiricityBill"));
                    body.put("YES NO_cd_Electricity", singleRecord.getString("electiricity"));

                    body.put("DD Date", singleRecord.getString("DD_Date"));
                    body.put("Client Income", singleRecord.getString("Client_Income"));
                    String data = body.toString();
                    CommonUtils.logAPIPre(urlstring, data);
                    // The body is written as UTF-8 bytes and the stream is closed before
                    // getResponseCode, which is when the request is actually completed.
                    dos.write(data.getBytes("UTF-8"));
                    dos.flush();
                    dos.close();
                    responseCode = connection.getResponseCode();
                    // A 200, or a 400 that refuses the row for good, marks it "uploaded". Any other
                    // answer leaves it "false" for a later upload. Only a 200 reads the body and
                    // shows a toast.
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String inputLine;
                        StringBuffer response = new StringBuffer();
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();
                        CommonUtils.logAPIPost(response.toString());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", "uploaded");
                        // Updates by the local row id, so only this row's status changes; its
                        // other stored fields are kept.
                        hightDDCommondbHelper.update(Integer.parseInt(singleRecord.getString("id")), jsonObject);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (responseCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", "uploaded");
                        hightDDCommondbHelper.update(Integer.parseInt(singleRecord.getString("id")), jsonObject);
                    }

                    // The logging call gets its own try block, so an error while logging a failed
                    // response cannot abort the remaining rows.
                    if (responseCode != HttpsURLConnection.HTTP_OK) {
                        try {
                            CommonUtils.logAPIPost(connection);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Posts pending follow-up rows to the remote follow-up datatable, one per client per run.
     * Example: pending rows A and B for client 7 and C for client 9 lead to A being posted, B
     * being deleted without being sent, and C being posted. The incoming responseCode argument is
     * overwritten by each response.
     */
    int syncFollowUpDbhelper(Context context, int responseCode) {
        try {
            FollowUpDbHelper followUpDbHelper = new FollowUpDbHelper(context);
            CommonDbHelper followupCommonDb = followUpDbHelper.getCommonDbHelper();
            JSONArray jsonArray = followupCommonDb.getAll("where " + "status" + "='false'");
            HashMap<String, String> clientIdHashMap = new HashMap<>();
            if (jsonArray.length() > 0) {
                for (int recordCount = 0; recordCount < jsonArray.length(); recordCount++) {
                    JSONObject singleRecord = jsonArray.getJSONObject(recordCount);
                    // The map is filled only on a client id's first appearance in this batch, so
                    // every later row with that id is removed locally instead of posted.
                    if (clientIdHashMap.containsKey(singleRecord.getString("ClientId"))) {
                        followupCommonDb.deleteOne(Integer.parseInt(singleRecord.getString("id")));
                    } else {
                        clientIdHashMap.put(singleRecord.getString("ClientId"), "1");
                        String urlstring = ("https://app.lender.example/fineract-provider/api/v1/datatables/Follow Up/" + singleRecord.getString("ClientId") + "?pretty=true").replace(" ", "%20");
                        HttpsURLConnection connection = CommonFunction.preparePostRequest(new UrlBuilder(urlstring), context);
                        DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                        JSONObject body = new JSONObject();
                        body.put("locale", "en");
                        body.put("dateFormat", "dd MMMM yyyy");
                        body.put("Remarks", singleRecord.getString("Remarks"));
                        // The keys read here, UserId, GPSLat, GPSLong and DatewhenSubmit, are the
                        // ones written by insertIntoFollowUpDb.
                        body.put("UserId", singleRecord.getString("UserId"));
                        body.put("GPS Lat", singleRecord.getString("GPSLat"));
                        body.put("GPS Long", singleRecord.getString("GPSLong"));
                        body.put("Date", singleRecord.getString("DatewhenSubmit"));
                        String data = body.toString();
                        CommonUtils.logAPIPre(urlstring, data);
                        dos.write(data.getBytes("UTF-8"));
                        dos.flush();
                        dos.close();
                        responseCode = connection.getResponseCode();
                        // A posted row is deleted after a 200 or a 400 that refuses it for good.
                        // Any other answer keeps it for a later upload.
                        if (responseCode == HttpsURLConnection.HTTP_OK) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                            String inputLine;
                            StringBuffer response = new StringBuffer();
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine);
                            }
                            in.close();
                            CommonUtils.logAPIPost(response.toString());
                            // A 200 body that is not a JSON object throws here, before the delete.
                            // The outer catch then ends the run, and this row and any later ones
                            // stay pending.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            followupCommonDb.deleteOne(Integer.parseInt(singleRecord.getString("id")));
                            // The toast appears only when the array's last row is the one posted
                            // successfully. If the last row is a duplicate or is refused, no toast
                            // is shown.
                            if (recordCount == jsonArray.length() - 1)
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Submit Successfull", Toast.LENGTH_SHORT).show();
                                    }
                                });
                        } else if (responseCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                            followupCommonDb.deleteOne(Integer.parseInt(singleRecord.getString("id")));
                        }
                        if (responseCode != HttpsURLConnection.HTTP_OK) {
                            try {
                                CommonUtils.logAPIPost(connection);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Looks up the client's display name and status on the background thread. An Active or Pending
     * status, compared without case, shows the form and sets the name, then runs the husband,
     * identifier and due-diligence fetches in turn on the same thread. Any other status, or an
     * error response, hides the form and shows a toast.
     */
    int getNamewithStatus(Context context) {
        int responseCode = 0;
        try {
            String urlstring = ("https://app.lender.example/fineract-provider/api/v1/clients/" + clientid.getText().toString().trim() + "?fields=displayName,status&pretty=true").replace(" ", "%20");
            HttpsURLConnection connection = CommonFunction.prepareGetRequest(new UrlBuilder(urlstring), this);
            responseCode = connection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                final JSONObject responseObj = new JSONObject(response.toString());
                // The status is a nested object; optString returns its JSON text, which is parsed
                // again to read "value". A response without "status" gives an empty string, which
                // fails to parse and ends in the catch.
                JSONObject statusObj = new JSONObject(responseObj.optString("status"));
                if (statusObj.optString("value").equalsIgnoreCase("Active") || statusObj.optString("value").equalsIgnoreCase("Pending")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            containerMain.setVisibility(View.VISIBLE);
                            try {
                                clientname.setText(responseObj.getString("displayName"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // These run one after another on the calling thread. getCBData runs last and
                    // attaches the income watchers, so totals prefilled by earlier calls are not
                    // recomputed by the watcher until the user edits a field.
                    getHusbandName(context);
                    getIDProofDetails(context);
                    getCBData(context);
                } else {
                    CommonFunction.showtoastonUIThread(HighticketddBlankForm.this, context, "Client is " + statusObj.optString("value") + " & Not able to fill Highticket DD Form.");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            containerMain.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                // For a non-200 answer, the error stream holds a JSON object whose "errors" array
                // carries a user message. The first entry's defaultUserMessage is shown. An empty
                // array leaves the form's visibility unchanged.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                JSONObject responseobj = new JSONObject(response.toString());
                final JSONArray errorobjArray = new JSONArray(responseobj.optString("errors"));
                if (errorobjArray.length() > 0) {
                    CommonFunction.showtoastonUIThread(this, context, errorobjArray.optJSONObject(0).optString("defaultUserMessage"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            containerMain.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    /**
     * Fetches the client's stored due-diligence records and prefills from the last element of the
     * returned array, which is treated as the latest record. Only a 200 answer reaches the prefill
     * and listener setup; any other code leaves the form without the income watchers.
     */
    int getCBData(Context context) {
        int responseCode = 0;
        try {
            String urlstring = ("https://app.lender.example/fineract-provider/api/v1/datatables/HighTkt DD/" + clientid.getText().toString().trim() + "?pretty=true").replace(" ", "%20");
            HttpsURLConnection connection = CommonFunction.prepareGetRequest(new UrlBuilder(urlstring), this);
            responseCode = connection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                final JSONArray responseObjJsonArray = new JSONArray(response.toString());
                if (responseObjJsonArray.length() > 0) {
                    setStaticValuesInForm(responseObjJsonArray.optJSONObject(responseObjJsonArray.length() - 1));
                }
                // Runs even when the array is empty, so a client with no earlier record still gets
                // the conductor name, date and income watchers.
                setDDConductedandTextchangelistener();
            }
        } catch (Exception e) {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Fills the husband name from the "Name" column of the first family-information row. An empty
     * array or a non-200 answer leaves the field as it was.
     */
    int getHusbandName(Context context) {
        int responseCode = 0;
        try {
            String urlstring = ("https://app.lender.example/fineract-provider/api/v1/datatables/family information/" + clientid.getText().toString().trim() + "?pretty=true").replace(" ", "%20");
            HttpsURLConnection connection = CommonFunction.prepareGetRequest(new UrlBuilder(urlstring), this);
            responseCode = connection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                JSONArray responseArrayObj = new JSONArray(response.toString());
                if (responseArrayObj.length() > 0) {
                    final JSONObject familyInfoObj = responseArrayObj.optJSONObject(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            husbandname.setText(familyInfoObj.optString("Name"));
                        }
                    });
                }

            }
        } catch (Exception e) {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Walks the client's identifier list. Each entry's documentType id is compared with three
     * literals, and a match puts the entry's documentKey into the ration card, voter id or Aadhaar
     * field. When two entries share a type, the runnable posted last wins, because posted
     * runnables run in order. An entry without documentType throws and stops the loop in the
     * catch.
     */
    int getIDProofDetails(Context context) {
        int responseCode = 0;
        try {
            String urlstring = ("https://app.lender.example/fineract-provider/api/v1/clients/" + clientid.getText().toString().trim() + "/identifiers?pretty=true").replace(" ", "%20");
            HttpsURLConnection connection = CommonFunction.prepareGetRequest(new UrlBuilder(urlstring), this);
            responseCode = connection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                JSONArray responseArrayObj = new JSONArray(response.toString());
                if (responseArrayObj.length() > 0) {
                    for (int i = 0; i < responseArrayObj.length(); i++) {
                        final JSONObject resObj = responseArrayObj.optJSONObject(i);
                        JSONObject docTypeObj = resObj.optJSONObject("documentType");
                        // Captured as final locals so the posted runnable can use them after the
                        // loop moves on.
                        final String docID = docTypeObj.optString("id");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (docID.equalsIgnoreCase("888")) {
                                    clientRationCardEt.setText(resObj.optString("documentKey"));
                                }
                                if (docID.equalsIgnoreCase("889")) {
                                    clientVoteridEt.setText(resObj.optString("documentKey"));
                                }
                                if (docID.equalsIgnoreCase("890")) {
                                    clientAadharNumberEt.setText(resObj.optString("documentKey"));
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Log.d("exce", "exce");
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs the client lookup chain behind a progress dialog the user cannot cancel; the dialog is
     * dismissed once getNamewithStatus and its follow-up fetches return, whatever their outcome.
     */
    class GetDetailsFormAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog barProgressDialog;
        int responseCode = 0;
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            barProgressDialog = new ProgressDialog(context);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Getting Data...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The stored result is not inspected; success and failure are shown to the user by
            // getNamewithStatus itself through toasts and containerMain visibility.
            responseCode = getNamewithStatus(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            barProgressDialog.dismiss();
        }
    }

    /**
     * Binds every view field to its layout id; every handler in onCreate depends on these
     * assignments.
     */
    private void CommonInitialization() {
        clientid = findViewById(R.id.clientid_et);
        clientname = findViewById(R.id.clientname_et);
        husbandname = findViewById(R.id.husband_name);
        name_of_other_mfi1 = findViewById(R.id.Name_of_Other_MFI1);
        emi_of_other_mfi1 = findViewById(R.id.EMI_of_Other_MFI1_Monthly);
        outstandin_mfi1 = findViewById(R.id.Outstanding_MFI1);
        name_of_other_mfi2 = findViewById(R.id.Name_of_Other_MFI2);
        emi_of_other_mfi2 = findViewById(R.id.EMI_of_Other_MFI2_Monthly);
        outstanding_mfi2 = findViewById(R.id.Outstanding_MFI2);
        name_of_othermfi3 = findViewById(R.id.Name_of_Other_MFI3);
        emi_of_other_mfi3 = findViewById(R.id.EMI_of_Other_MFI3_Monthly);
        outstanding_mfi3 = findViewById(R.id.Outstanding_MFI3);
        name_of_othermfi4 = findViewById(R.id.Name_of_Other_MFI4);
        emi_of_other_mfi4 = findViewById(R.id.EMI_of_Other_MFI4_Monthly);
        outstanding_mfi4 = findViewById(R.id.Outstanding_MFI4);
        clientVoteridEt = findViewById(R.id.clientVoterIdEt);
        clientAadharNumberEt = findViewById(R.id.clientAdharcardEt);
        clientRationCardEt = findViewById(R.id.clientRationCardEt);
        earning_of_totalmembers = findViewById(R.id.Earning_or_total_members);
        no_of_cows = findViewById(R.id.No_of_cows_or_buffaloes);
        daily_milk_quantity = findViewById(R.id.Daily_Milk_Quantity_in_lts);
        avg_milk_price = findViewById(R.id.Avg_Milk_Price);
        monthly_milk_income = findViewById(R.id.Monthly_milk_income);
        husband_income_source = findViewById(R.id.Husband_Income_source);
        husband_income = findViewById(R.id.Husband_Income);
        income_source_family_members = findViewById(R.id.Income_source_family_members);
        income_from_family_members = findViewById(R.id.Income_from_family_members);
        land_inbigha = findViewById(R.id.Land_in_Bigha);
        other_income = findViewById(R.id.Other_Income);
        monthly_income = findViewById(R.id.Monthly_Income);
        savings = findViewById(R.id.Savings);
        eligible_loan_amount = findViewById(R.id.Eligible_Loan_amount);
        dd_conducted_by = findViewById(R.id.DD_conducted_by);
        dd_conducted_Date = findViewById(R.id.DD_conducted_date);
        find_savings = findViewById(R.id.find_saving);
        contact_number = findViewById(R.id.Contact_number);
        remarks = findViewById(R.id.Remarks);
        Total_Members = findViewById(R.id.Total_Members);
        Client_Income_Source = findViewById(R.id.Client_Income_Source);
        Client_Income = findViewById(R.id.Client_Income);
        total_emi_othersmfi = findViewById(R.id.total_emi_othersmfi);

        submitForm = findViewById(R.id.submit_layout);
        clientDetailsBar = findViewById(R.id.clientDetailsBar);
        husbandDetailsBar = findViewById(R.id.husbandDetailsBar);
        cbDataBar = findViewById(R.id.cbDataBar);
        familyIncomeBar = findViewById(R.id.familyIncomeBar);
        submitClientId = findViewById(R.id.submitClientId);

        clientDetailsContainer = findViewById(R.id.clientDetailsContainer);
        husbandDetailsContainer = findViewById(R.id.husbandDetailsContainer);
        cbDataContainer = findViewById(R.id.cbDataContainer);
        familyIncomeContainer = findViewById(R.id.familyIncomeContainer);
        containerMain = findViewById(R.id.containerMain);

        clientDetailsArrow = findViewById(R.id.clientDetailsArrow);
        husbandDetailsArrow = findViewById(R.id.husbandDetailsArrow);
        cbdataArrow = findViewById(R.id.cbdataArrow);
        familyIncomeArrow = findViewById(R.id.familyIncomeArrow);

        yearsInBusiness = findViewById(R.id.yearsInBusiness);
        familyHealthEt = findViewById(R.id.familyHealthEt);
        houseOwnership = findViewById(R.id.houseOwnership);
        stayLocation = findViewById(R.id.stayLocation);
        transport = findViewById(R.id.transport);
        referenceCheck = findViewById(R.id.referenceCheck);
        centreMeetingAttendance = findViewById(R.id.centreMeetingAttendance);
        loanUtilization = findViewById(R.id.loanUtilization);
        mgtAttendance = findViewById(R.id.mgtAttendance);
        electiricity = findViewById(R.id.electiricity);
        electiricityBill = findViewById(R.id.electiricityBill);
        landIrrigation = findViewById(R.id.landIrrigation);

        // The form stays hidden until a client id passes the status check or the offline path in
        // the client id handler shows it.
        containerMain.setVisibility(View.GONE);
    }

    /**
     * Sets the conductor to the staffDisplayName of the first row in the login table, and the date
     * to today. Then it attaches the income watcher to the six fields that feed the totals. Each
     * call adds the same watcher again, so a repeated call makes it run more than once per edit,
     * with the same result.
     */
    private void setDDConductedandTextchangelistener() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginDbHelper loginDbHelper = new LoginDbHelper(HighticketddBlankForm.this);
                CommonDbHelper commonDbHelper = loginDbHelper.getCommonDbHelper();
                JSONArray jsonArray = commonDbHelper.getAll("");
                JSONObject singleObj = jsonArray.optJSONObject(0);
                dd_conducted_by.setText(singleObj.optString("staffDisplayName"));
                dd_conducted_Date.setText(CommonFunction.currentDateWithSpace());
            }
        });
        daily_milk_quantity.addTextChangedListener(dairyIncomeWatcher);
        avg_milk_price.addTextChangedListener(dairyIncomeWatcher);
        other_income.addTextChangedListener(dairyIncomeWatcher);
        income_from_family_members.addTextChangedListener(dairyIncomeWatcher);
        husband_income.addTextChangedListener(dairyIncomeWatcher);
        Client_Income.addTextChangedListener(dairyIncomeWatcher);
    }

    /**
     * Recomputes both derived incomes after any edit to a watched field. The watcher is not
     * attached to the milk income or monthly income fields, so writing those results does not
     * start the watcher again.
     */
    private final TextWatcher dairyIncomeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String dailymilkquantity = daily_milk_quantity.getText().toString();
            String avgmilkprice = avg_milk_price.getText().toString();
            dailymilkquantity = dailymilkquantity.equals("") ? "0" : dailymilkquantity;
            avgmilkprice = avgmilkprice.equals("") ? "0" : avgmilkprice;
            Double daily_milk_qty = Double.parseDouble(dailymilkquantity);
            Double avg_milk_prc = Double.parseDouble(avgmilkprice);
            // Monthly milk income is daily litres × average price × 30 days. Example: 10 litres at
            // 40 gives 10 × 40 × 30 = 12000.0.
            Double total = (daily_milk_qty * avg_milk_prc) * 30;
            monthly_milk_income.setText(Double.toString(total));

//For Monthly Incpme
            String other_income_str = other_income.getText().toString();
            String income_from_family_members_str = income_from_family_members.getText().toString();
            String husband_income_str = husband_income.getText().toString();
            // Read after the line above has written it, so the total uses the freshly computed
            // milk income.
            String monthly_milk_income_str = monthly_milk_income.getText().toString();
            String Client_Income_str = Client_Income.getText().toString();

            other_income_str = other_income_str.equals("") ? "0" : other_income_str;
            income_from_family_members_str = income_from_family_members_str.equals("") ? "0" : income_from_family_members_str;
            husband_income_str = husband_income_str.equals("") ? "0" : husband_income_str;
            monthly_milk_income_str = monthly_milk_income_str.equals("") ? "0" : monthly_milk_income_str;
            Client_Income_str = Client_Income_str.equals("") ? "0" : Client_Income_str;
            Double other_income_db = Double.valueOf(Double.parseDouble(other_income_str));
            Double income_from_family_members_db = Double.valueOf(Double.parseDouble(income_from_family_members_str));
            Double husband_income_db = Double.valueOf(Double.parseDouble(husband_income_str));
            Double monthly_milk_income_db = Double.valueOf(Double.parseDouble(monthly_milk_income_str));
            Double Client_Income_db = Double.valueOf(Double.parseDouble(Client_Income_str));

            // Example: other 1000, family 2000, husband 5000, milk 12000 and client 0 give
            // 20000.0. Savings is not updated here; it changes only through find_savings or at
            // submit.
            Double monthlyIncome = other_income_db + income_from_family_members_db + husband_income_db + monthly_milk_income_db + Client_Income_db;
            monthly_income.setText(Double.toString(monthlyIncome));
        }
    };

    /**
     * Records a follow-up row with the device position. The permission request is asynchronous and
     * is not awaited, so on a first submit without permission getLocation returns null and the row
     * is stored with 0.0, 0.0.
     */
    private void insertFollowuPProcess(String buttonClicked) {
        if (!checkPermissionlocal()) {
            requestPermission();
        }

        Location location = getLocation();
        double lati = 0.0;
        double longi = 0.0;
        if (location != null) {
            lati = location.getLatitude();
            longi = location.getLongitude();
            // Both branches make the same call; only the coordinates differ, staying 0.0 when no
            // location is available.
            insertIntoFollowUpDb(lati, longi, singleClientObj, buttonClicked);
        } else {
            insertIntoFollowUpDb(lati, longi, singleClientObj, buttonClicked);
        }
    }

    /**
     * Returns the GPS provider's last known location, and falls back to the network provider only
     * when GPS yields none. It also registers this activity for continuous updates (0 ms, 0 m) on
     * the provider used, until onDestroy. Any exception, including a denied permission on the
     * network path, is swallowed and gives null.
     */
    public Location getLocation() {
        Location location = null;
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {

            } else {
                if (isGPSEnabled) {
                    // Returns null only when both the fine and the coarse permission are missing;
                    // one granted permission is enough to continue.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return null;
                    }
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
                    Log.d("GPS Enabled", "GPS Enabled");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                        }
                    }
                }
                if (isNetworkEnabled) {
                    if (location == null) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);
                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                double latitude = location.getLatitude();
                                double longitude = location.getLongitude();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
        }

        return location;
    }

    /**
     * Set on every getLocation call and read only within it.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * Kept as a field so onDestroy can unregister the listener that getLocation registered.
     */
    private LocationManager locationManager;
    /**
     * Request code shared by requestPermission and the re-request in the rationale dialog, and
     * matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when getLocation was never called, as when the user never submits; otherwise this
        // stops the updates started there.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Position is read only through getLastKnownLocation, so pushed updates are not used.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * True only when both coarse and fine location are granted; with either one missing,
     * insertFollowuPProcess requests both again.
     */
    private boolean checkPermissionlocal() {
        int coarseLocationResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return coarseLocationResult == PackageManager.PERMISSION_GRANTED &&
                fineLocationResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Results arrive in the order requested: index 0 for coarse and index 1 for fine location. On
     * denial, when the system suggests a rationale, a dialog explains it and offers to ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean coarseLocationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean fineLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (coarseLocationAccepted && fineLocationAccepted) {
                        Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                showMessageOKCancel("You need to allow access to the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Both buttons lead back to a permission request: OK runs the given listener and Cancel calls
     * requestPermission.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(HighticketddBlankForm.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission();
                    }
                })
                .create()
                .show();
    }

    /**
     * Stores one pending follow-up row for the client in the last saved form. Its keys are the
     * ones syncFollowUpDbhelper reads and posts. The remark depends on the button label, and this
     * class passes only "submitForm", so the submit remark is used. Errors, including a null form
     * object, are caught and no row is stored.
     */
    private void insertIntoFollowUpDb(double lati, double longi, JSONObject singleClientObj, String buttonClicked) {
        String remarks;
        if (buttonClicked.equals("submitForm")) {
            remarks = getSubmitRemarkString();
        } else {
            remarks = getRejectRemarkString();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ClientName", singleClientObj.optString("ClientName"));
            jsonObject.put("ClientId", singleClientObj.optString("ClientId"));
            jsonObject.put("LoanId", singleClientObj.optString("New_Loan_Id"));
            jsonObject.put("Remarks", remarks);
            jsonObject.put("UserId", CommonFunction.getLoginUserId(this));
            // Uses the slash-separated date, while the form row's DD_Date uses the space-separated
            // one.
            jsonObject.put("DatewhenSubmit", CommonFunction.currentDateWithSlashes());
            jsonObject.put("GPSLat", Double.toString(lati));
            jsonObject.put("GPSLong", Double.toString(longi));
            jsonObject.put("ActivityName", "HighTicket-Blank");
            // "false" marks the row pending; syncFollowUpDbhelper deletes it after a 200 or 400
            // answer.
            jsonObject.put("status", "false");
            followupCommonDbHelper.insert(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getCurrentFocus is null when no view has focus, and then there is no window token to hide
     * the keyboard from.
     */
    private void hidekeyboardmethod() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @NonNull
    private String getRejectRemarkString() {
        return "HighTicket Form Rejected.";
    }

    @NonNull
    private String getSubmitRemarkString() {
        return "HighTicket form submitted successfully.";
    }
}
