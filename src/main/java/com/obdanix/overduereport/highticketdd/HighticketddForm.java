/*
 * Loads one locally stored high-ticket record for the client named in the starting intent and
 * shows it in a long form of collapsible sections. As the user types, it keeps the derived milk
 * income, monthly income and savings figures in step with the inputs. On submit or reject it
 * writes the edited values back to the same local row and queues a follow-up row carrying the
 * device's last known coordinates. It then either uploads every pending record and follow-up on a
 * background task or finishes with a local-save toast. onCreate sets singleClientObj and
 * clientIdOriginal, which every later write depends on, and view binding must come before the call
 * that fills the form.
 */
package com.obdanix.overduereport.highticketdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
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
import com.obdanix.overduereport.R;
import com.obdanix.overduereport.SyncAll;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.FollowUpDbHelper;
import com.obdanix.overduereport.dbhelpers.HightTicketDDdbhelper;
import com.obdanix.overduereport.dbhelpers.LoginDbHelper;
import com.obdanix.overduereport.dbhelpers.RejectHighticketdbhelper;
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
 * Implements LocationListener only so the activity itself can be passed to requestLocationUpdates
 * in getLocation; all the listener callbacks at the end are empty, so only last-known fixes are
 * ever used.
 */
public class HighticketddForm extends AppCompatActivity implements LocationListener {

    /**
     * Set to the activity itself in onCreate and used as the Context for dialogs, intents and the
     * background upload.
     */
    private Context context;
    /**
     * Helper for the table that holds the high-ticket rows. Its CommonDbHelper
     * (highticketcommondbhelper) takes a raw where clause in getAll and returns the matching rows
     * as a JSONArray of objects keyed by column name.
     */
    private HightTicketDDdbhelper hightTicketDDdbhelper;
    private String centername_fromprevious;
    private CommonDbHelper highticketcommondbhelper;
    /**
     * Holds the row's own "id" column, not the ClientId. insertIntoAcceptDb parses it with
     * Integer.parseInt to choose the row to update, and insertIntoRejectDb uses it to re-read the
     * row. It stays null when onCreate finds no matching row.
     */
    private String clientIdOriginal;
    private EditText branchname;
    private EditText centername;
    private EditText clientid;
    private EditText clientname;
    private EditText husbandname;
    private EditText name_of_other_mfi1;
    private EditText emi_of_other_mfi1;
    private EditText outstandin_mfi1;
    private EditText name_of_other_mfi2;
    private EditText emi_of_other_mfi2;
    private EditText outstanding_mfi2;
    private EditText name_of_othermfi3;
    private EditText emi_of_other_mfi3;
    private EditText outstanding_mfi3;
    private EditText name_of_othermfi4;
    private EditText emi_of_other_mfi4;
    private EditText outstanding_mfi4;
    private EditText light_vintage_month;

    private EditText light_os;

    private EditText existing_emi_oflight;
    private EditText new_emi_of_light;
    private EditText loanfrequency;

    private EditText existing_loan_purpose;
    private EditText new_loan_purpose;

    private EditText earning_of_totalmembers;
    private EditText no_of_cows;
    private EditText daily_milk_quantity;
    private EditText avg_milk_price;

    private EditText monthly_milk_income;

    private EditText husband_income_source;
    private EditText husband_income;
    private EditText income_source_family_members;
    private EditText income_from_family_members;
    private EditText land_inbigha;
    private EditText other_income;
    private EditText monthly_income;

    private EditText savings;
    private EditText eligible_loan_amount;
    private EditText date_of_disbursal;
    private EditText dd_conducted_by;
    private EditText contact_number;
    private EditText remarks;
    private EditText newloan_amount;
    private EditText prepayment_amount;
    private EditText Total_Members;
    private EditText family_details;
    private EditText dbttransferamount;
    private EditText bank_name;
    private EditText ifsc_code;
    private EditText bank_account_number;
    private EditText Client_Income_Source;
    private EditText Client_Income;
    private RelativeLayout submit;
    private RelativeLayout reject_layout;
    /**
     * Follow-up table helper; rows inserted here with status "false" are later read, uploaded and
     * deleted by syncFollowUpDbhelper.
     */
    private FollowUpDbHelper followUpDbHelper;
    private CommonDbHelper followupCommonDbHelper;
    private Button find_savings;

    /**
     * Shows the stored DD_Date, but the value saved on submit comes from
     * CommonFunction.currentDateWithSpace, not from this view.
     */
    private TextView dd_conducted_Date;
    private String clientNameFromPrevious;
    private String clientIDFromPrevious;
    /**
     * Reject table helper; insertIntoRejectDb adds one row through its CommonDbHelper for each
     * confirmed rejection.
     */
    private RejectHighticketdbhelper rejectHTDbhelper;
    private CommonDbHelper rejectHighTicketCommondbhelper;
    /**
     * Assigned only inside getLocation, so it stays null if neither submit nor reject ran, and
     * onDestroy then skips removeUpdates.
     */
    private LocationManager locationManager;
    /**
     * Each section has a clickable bar, a container that is animated open or shut, and an arrow
     * whose background shows the current state. The six triples are matched by name only, so
     * adding a section means adding one of each, plus a flag and a click listener.
     */
    private RelativeLayout clientDetailsBar, husbandDetailsBar, cbDataBar, lightMFIBar, clientLoanBar, familyIncomeBar;
    private LinearLayout clientDetailsContainer, husbandDetailsContainer, cbDataContainer, lightMFIContainer, clientLoanContainer, familyIncomeContainer;
    private ImageView clientDetailsArrow, husbandDetailsArrow, cbdataArrow, lightMFIArrow, clientLoanArrow, familyIncomeArrow;
    /**
     * All flags start true so that checkforExpandCollapse, which flips each one, leaves every
     * section collapsed with its flag false; the first tap on a bar then expands that section.
     */
    private boolean clientDetailsExpand = true;
    private boolean husbandDetailsExpand = true;
    private boolean cbDataExpand = true;
    private boolean lightMFIExpand = true;
    private boolean clientLoanExpand = true;
    private boolean familyIncomeExpand = true;
    /**
     * total_emi_othersmfi is filled only from the stored Total_EMI_Others_MFI value and feeds both
     * savings calculations. The ID and age fields are saved to the local row but are not part of
     * the upload body built in syncHighticketDDsubmission.
     */
    private EditText clientVoteridEt, clientAadharNumberEt, clientRationCardEt, clientAgeEt, husbandAgeEt, husbandVoteridEt, husbandAdharEt, newLoanIdEt, total_emi_othersmfi;
    /**
     * In insertIntoAcceptDb the selected position of each spinner indexes into a parallel string
     * array of ids, so each spinner's entries and its ids array must have the same order and
     * length.
     */
    private Spinner yearsInBusiness, familyHealthEt, houseOwnership, stayLocation, transport, referenceCheck, centreMeetingAttendance, loanUtilization, mgtAttendance, electiricity, electiricityBill, landIrrigation;

    /**
     * Refreshed on every getLocation call; false until the first call.
     */
    boolean isGPSEnabled = false;

    boolean isNetworkEnabled = false;
    /**
     * The row as loaded in onCreate, never refreshed after saves, so checkLoanProductId and the
     * follow-up row always see the values from the start; null when no row matched.
     */
    private JSONObject singleClientObj = null;

    /**
     * Binds every field to the layout inflated in onCreate. It must run after setContentView and
     * before setValuesInForm or any listener setup, since until then every view field is null.
     */
    private void CommonInitialization() {
        branchname = findViewById(R.id.branch_name_et);
        centername = findViewById(R.id.center_name_Et);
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
        light_vintage_month = findViewById(R.id.Light_Vintage_Month);
        light_os = findViewById(R.id.Light_OS);
        existing_emi_oflight = findViewById(R.id.Existing_EMI_of_Light);
        new_emi_of_light = findViewById(R.id.New_EMI_of_Light);
        loanfrequency = findViewById(R.id.LoanFrequency);
        existing_loan_purpose = findViewById(R.id.Existing_Loan_purpose);
        new_loan_purpose = findViewById(R.id.New_Loan_purpose);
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
        date_of_disbursal = findViewById(R.id.Date_of_Disbursal);
        dd_conducted_by = findViewById(R.id.DD_conducted_by);
        dd_conducted_Date = findViewById(R.id.DD_conducted_date);
        find_savings = findViewById(R.id.find_saving);
        contact_number = findViewById(R.id.Contact_number);
        remarks = findViewById(R.id.Remarks);
        Total_Members = findViewById(R.id.Total_Members);
        family_details = findViewById(R.id.family_details);
        // The bank fields are only displayed: setValuesInForm fills them, but insertIntoAcceptDb
        // never writes them back and the upload body does not include them.
        bank_name = findViewById(R.id.bank_name);
        ifsc_code = findViewById(R.id.ifsc_code);
        bank_account_number = findViewById(R.id.bank_account_number);
        Client_Income_Source = findViewById(R.id.Client_Income_Source);
        Client_Income = findViewById(R.id.Client_Income);
        newloan_amount = findViewById(R.id.New_Loan_Amount);
        prepayment_amount = findViewById(R.id.Prepayment_amount);
        dbttransferamount = findViewById(R.id.dbt_transfer_amount);
        total_emi_othersmfi = findViewById(R.id.total_emi_othersmfi);

        clientVoteridEt = findViewById(R.id.clientVoterIdEt);
        clientAadharNumberEt = findViewById(R.id.clientAdharcardEt);
        clientRationCardEt = findViewById(R.id.clientRationCardEt);
        clientAgeEt = findViewById(R.id.clientAgeEt);
        husbandAgeEt = findViewById(R.id.husbandAgeEt);
        husbandVoteridEt = findViewById(R.id.husbandVoterIdEt);
        husbandAdharEt = findViewById(R.id.husbandAdharEt);
        newLoanIdEt = findViewById(R.id.newLoanIdEt);

        // The two action areas are plain RelativeLayouts that act as buttons through their click
        // listeners.
        submit = findViewById(R.id.submit_layout);
        reject_layout = findViewById(R.id.reject_layout);

        clientDetailsBar = findViewById(R.id.clientDetailsBar);
        husbandDetailsBar = findViewById(R.id.husbandDetailsBar);
        cbDataBar = findViewById(R.id.cbDataBar);
        lightMFIBar = findViewById(R.id.lightMFIBar);
        clientLoanBar = findViewById(R.id.clientLoanBar);
        familyIncomeBar = findViewById(R.id.familyIncomeBar);

        clientDetailsContainer = findViewById(R.id.clientDetailsContainer);
        husbandDetailsContainer = findViewById(R.id.husbandDetailsContainer);
        cbDataContainer = findViewById(R.id.cbDataContainer);
        lightMFIContainer = findViewById(R.id.lightMFIContainer);
        clientLoanContainer = findViewById(R.id.clientLoanContainer);
        familyIncomeContainer = findViewById(R.id.familyIncomeContainer);

        clientDetailsArrow = findViewById(R.id.clientDetailsArrow);
        husbandDetailsArrow = findViewById(R.id.husbandDetailsArrow);
        cbdataArrow = findViewById(R.id.cbdataArrow);
        lightMFIArrow = findViewById(R.id.lightMFIArrow);
        clientLoanArrow = findViewById(R.id.clientLoanArrow);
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
    }

    /**
     * Wires up the helpers, reads the intent, loads the matching row, registers the action and
     * section listeners, and collapses every section. The order matters: CommonInitialization must
     * bind the views before the row is shown and before any listener is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highticket_dd_form);
        context = this;
        hightTicketDDdbhelper = new HightTicketDDdbhelper(this);
        rejectHTDbhelper = new RejectHighticketdbhelper(this);
        // Both CommonDbHelper instances come from their owning helpers, which are kept as fields
        // for the activity's lifetime.
        this.highticketcommondbhelper = hightTicketDDdbhelper.getCommonDbHelper();
        this.rejectHighTicketCommondbhelper = rejectHTDbhelper.getCommonDbHelper();

        followUpDbHelper = new FollowUpDbHelper(this);
        followupCommonDbHelper = followUpDbHelper.getCommonDbHelper();


        // getExtras is assumed to be non-null. The launcher must supply the "center_name",
        // "ClientName" and "ClientId" keys, and a missing key simply yields null here.
        Bundle extras = getIntent().getExtras();
        centername_fromprevious = extras.getString("center_name");
        clientNameFromPrevious = extras.getString("ClientName");
        clientIDFromPrevious = extras.getString("ClientId");

        CommonInitialization();
        // Both values pass through sqlLiteral, so each one is quoted and any embedded single quote
        // is doubled. A null value becomes the literal text null and matches no row rather than
        // breaking the query.
        JSONArray highticketresponseforallclient = highticketcommondbhelper.getAll(" where CenterName=" + sqlLiteral(centername_fromprevious) + " AND ClientId=" + sqlLiteral(clientIDFromPrevious));
        // If several rows share the same center and client, only the first match is used. On
        // success the row object becomes singleClientObj and its id becomes clientIdOriginal.
        if (highticketresponseforallclient.length() > 0) {
            JSONObject rowObject = highticketresponseforallclient.optJSONObject(0);
            singleClientObj = rowObject;
            clientIdOriginal = rowObject.optString("id");
            setValuesInForm(rowObject);
        } else {
            // The alert does not close the activity, so the form stays on screen with empty fields
            // while clientIdOriginal and singleClientObj remain null.
            CommonFunction cf = new CommonFunction();
            cf.showAlertDialog("No Client Available", "", HighticketddForm.this);
        }

        /**
         * submit btn  configuration
         * */

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputes savings first, so that insertIntoAcceptDb, which reads the savings
                // field, stores the current figure instead of the one shown at load time.
                savingCalculation();
                insertIntoAcceptDb();
                // The follow-up row is queued before the connection check, so it is either
                // uploaded together with the record when online or kept pending when offline.
                insertFollowuPProcess("submit");
                CommonFunction.uploadreset(context);
                ConnectionDetector cd = new ConnectionDetector(HighticketddForm.this);
                boolean isInternet = cd.isConnectingToInternet();
                if (isInternet) {
                    // Online, the upload runs off the UI thread, and
                    // SubmitFormAsyncTask.onPostExecute decides whether to open the second form
                    // and then finishes this activity.
                    new SubmitFormAsyncTask().execute();
                } else {
                    // Offline, the second form opens only for the loan products accepted by
                    // checkLoanProductId. The activity finishes either way, leaving the row and
                    // the follow-up with status "false" for a later upload.
                    if (checkLoanProductId()) {
                        Intent i = new Intent(context, HighticketddForm2.class);
                        i.putExtra("CenterName", centername.getText().toString().trim());
                        i.putExtra("ClientId", clientid.getText().toString().trim());
                        startActivity(i);
                    }
                    Toast.makeText(HighticketddForm.this, "Saved Locally.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        /**
         * reject  btn  configuration
         * */

        reject_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Savings is recomputed before the confirmation dialog appears, so the figure on
                // screen changes even if the user answers No.
                savingCalculation();
                new android.app.AlertDialog.Builder(context)
                        .setTitle("Are you sure ?")
                        .setMessage("Do you really want to Reject Loan ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The main row is saved first, still with status "false", so edits
                                // made before rejecting are kept; insertIntoRejectDb then re-reads
                                // that row by id to get its New_Loan_Id.
                                insertIntoAcceptDb();
                                insertIntoRejectDb();
                                insertFollowuPProcess("reject");
                                CommonFunction.uploadreset(context);
                                ConnectionDetector cd = new ConnectionDetector(HighticketddForm.this);
                                boolean isInternet = cd.isConnectingToInternet();
                                if (isInternet) {
                                    // Online, uploading is handed to SyncAll; this branch does not
                                    // call finish, so the form stays open.
                                    SyncAll sa = new SyncAll();
                                    sa.syncApprovesInBackground(HighticketddForm.this);
                                } else {
                                    Toast.makeText(HighticketddForm.this, "Saved Locally.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
            }
        });

        // Lets the user refresh the savings field on demand without saving anything.
        find_savings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                savingCalculation();
            }
        });

        // Runs while every flag is still true, so all six sections collapse and their flags become
        // false. No layout pass has run yet, so the measured heights are 0 and collapse gets a
        // zero duration.
        checkforExpandCollapse();

        // Each bar toggles its own flag and arrow: a collapsed section expands, an open one
        // collapses. The five listeners below repeat the same pattern for their own sections.
        clientDetailsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clientDetailsExpand) {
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
                if (!husbandDetailsExpand) {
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
                if (!cbDataExpand) {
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

        lightMFIBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lightMFIExpand) {
                    lightMFIExpand = true;
                    lightMFIArrow.setBackgroundResource(R.mipmap.up);
                    expand(lightMFIContainer);
                } else {
                    lightMFIExpand = false;
                    lightMFIArrow.setBackgroundResource(R.mipmap.down);
                    collapse(lightMFIContainer);
                }
            }
        });

        clientLoanBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clientLoanExpand) {
                    clientLoanExpand = true;
                    clientLoanArrow.setBackgroundResource(R.mipmap.up);
                    expand(clientLoanContainer);
                } else {
                    clientLoanExpand = false;
                    clientLoanArrow.setBackgroundResource(R.mipmap.down);
                    collapse(clientLoanContainer);
                }
            }
        });

        familyIncomeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!familyIncomeExpand) {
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
     * Computes savings as 0.40 of the monthly income, minus the other-MFI EMI total and the
     * existing light EMI, and takes a further 2000 off when the other-MFI total is zero. A blank
     * field or a lone "." counts as 0; any other non-numeric text makes parseDouble throw, and
     * nothing here catches it. Example: an income of 20000 gives 8000, so with other EMI 3000 and
     * light EMI 1000 savings is 4000; with other EMI 0 it is 8000 - 1000 - 2000 = 5000.
     */
    private void savingCalculation() {
        String monthly_income1 = monthly_income.getText().toString();
        String total_emi_othersmfi1 = total_emi_othersmfi.getText().toString();
        String existing_emi_of_light1 = existing_emi_oflight.getText().toString();
        if (monthly_income1.equals("") || monthly_income1.equals(".")) {
            monthly_income1 = "0";
        }

        if (total_emi_othersmfi1.equals("") || total_emi_othersmfi1.equals(".")) {
            total_emi_othersmfi1 = "0";
        }

        if (existing_emi_of_light1.equals("") || existing_emi_of_light1.equals(".")) {
            existing_emi_of_light1 = "0";
        }

        double MONTHLY_INCOME = Double.parseDouble(monthly_income1);
        double total_emi_othersmfis = Double.parseDouble(total_emi_othersmfi1);
        double existing_emi_of_lights = Double.parseDouble(existing_emi_of_light1);


        double MONTHLY_INCOME_PERCENTAGE = MONTHLY_INCOME * 0.40;

        double finalcalculation = MONTHLY_INCOME_PERCENTAGE - (total_emi_othersmfis + existing_emi_of_lights);
        // The check uses the parsed value, so a typed "0" or "0.00" triggers the extra deduction
        // just as a blank field does.
        if (total_emi_othersmfis == 0) {
            finalcalculation = finalcalculation - 2000;
        }
        // Prints at most two decimals, with no trailing zeros and no grouping, so 4000.0 shows as
        // "4000" and 1234.567 as "1234.57". A negative result keeps its minus sign, and integer
        // digits beyond five are still printed.
        DecimalFormat df = new DecimalFormat("#####.##");
        savings.setText(df.format(finalcalculation));
    }

    /**
     * Copies every editable field into a JSONObject keyed by the table's column names and updates
     * the row whose id is clientIdOriginal. Status "false" marks the row as pending, so
     * syncHighticketDDsubmission picks it up. Only JSONException is caught, so a null or
     * non-numeric clientIdOriginal makes parseInt throw out of this method.
     */
    private void insertIntoAcceptDb() {
        JSONObject acceptHTdbhelperVariable = new JSONObject();
        try {
            acceptHTdbhelperVariable.put("BranchName", branchname.getText().toString().trim());
            acceptHTdbhelperVariable.put("CenterName", centername.getText().toString().trim());
            acceptHTdbhelperVariable.put("ClientId", clientid.getText().toString().trim());
            acceptHTdbhelperVariable.put("ClientName", clientname.getText().toString().trim());
            acceptHTdbhelperVariable.put("Husband_Name", husbandname.getText().toString().trim());
            acceptHTdbhelperVariable.put("Name_of_Other_MFI1", name_of_other_mfi1.getText().toString().trim());
            acceptHTdbhelperVariable.put("EMI_of_Other_MFI1_Monthly", emi_of_other_mfi1.getText().toString().trim());
            acceptHTdbhelperVariable.put("Outstanding_MFI1", outstandin_mfi1.getText().toString().trim());
            acceptHTdbhelperVariable.put("Name_of_Other_MFI2", name_of_other_mfi2.getText().toString().trim());
            acceptHTdbhelperVariable.put("EMI_of_Other_MFI2_Monthly", emi_of_other_mfi2.getText().toString().trim());
            acceptHTdbhelperVariable.put("Outstanding_MFI2", outstanding_mfi2.getText().toString().trim());
            acceptHTdbhelperVariable.put("Name_of_Other_MFI3", name_of_othermfi3.getText().toString().trim());
            acceptHTdbhelperVariable.put("EMI_of_Other_MFI3_Monthly", emi_of_other_mfi3.getText().toString().trim());
            acceptHTdbhelperVariable.put("Outstanding_MFI3", outstanding_mfi3.getText().toString().trim());
            acceptHTdbhelperVariable.put("Name_of_Other_MFI4", name_of_othermfi4.getText().toString().trim());
            acceptHTdbhelperVariable.put("EMI_of_Other_MFI4_Monthly", emi_of_other_mfi4.getText().toString().trim());
            acceptHTdbhelperVariable.put("Outstanding_MFI4", outstanding_mfi4.getText().toString().trim());
            acceptHTdbhelperVariable.put("Light_Vintage_Month", light_vintage_month.getText().toString().trim());
            acceptHTdbhelperVariable.put("Light_OS", light_os.getText().toString().trim());
            acceptHTdbhelperVariable.put("Existing_EMI_of_Light", existing_emi_oflight.getText().toString().trim());
            acceptHTdbhelperVariable.put("New_EMI_of_Light", new_emi_of_light.getText().toString().trim());
            acceptHTdbhelperVariable.put("LoanFrequency", loanfrequency.getText().toString().trim());
            acceptHTdbhelperVariable.put("Existing_Loan_purpose", existing_loan_purpose.getText().toString().trim());
            acceptHTdbhelperVariable.put("New_Loan_purpose", new_loan_purpose.getText().toString().trim());
            acceptHTdbhelperVariable.put("Earning_or_total_members", earning_of_totalmembers.getText().toString().trim());
            acceptHTdbhelperVariable.put("No_of_cows_or_buffaloes", no_of_cows.getText().toString().trim());
            acceptHTdbhelperVariable.put("Daily_Milk_Quantity_in_lts", daily_milk_quantity.getText().toString().trim());
            acceptHTdbhelperVariable.put("Avg_Milk_Price", avg_milk_price.getText().toString().trim());
            acceptHTdbhelperVariable.put("Monthly_milk_income", monthly_milk_income.getText().toString().trim());
            acceptHTdbhelperVariable.put("Husband_Income_source", husband_income_source.getText().toString().trim());
            acceptHTdbhelperVariable.put("Husband_Income", husband_income.getText().toString().trim());
            acceptHTdbhelperVariable.put("Income_source_family_members", income_source_family_members.getText().toString().trim());
            acceptHTdbhelperVariable.put("Income_from_family_members", income_from_family_members.getText().toString().trim());
            acceptHTdbhelperVariable.put("Land_in_Bigha", land_inbigha.getText().toString().trim());
            acceptHTdbhelperVariable.put("Other_Income", other_income.getText().toString().trim());
            acceptHTdbhelperVariable.put("Monthly_Income", monthly_income.getText().toString().trim());
            acceptHTdbhelperVariable.put("Savings", savings.getText().toString().trim());
            acceptHTdbhelperVariable.put("Eligible_Loan_amount", eligible_loan_amount.getText().toString().trim());
            acceptHTdbhelperVariable.put("Date_of_Disbursal", date_of_disbursal.getText().toString().trim());
            acceptHTdbhelperVariable.put("DD_conducted_by", dd_conducted_by.getText().toString().trim());
            acceptHTdbhelperVariable.put("Contact_number", contact_number.getText().toString().trim());
            acceptHTdbhelperVariable.put("Remarks", remarks.getText().toString().trim());
            acceptHTdbhelperVariable.put("New_Loan_Amount", newloan_amount.getText().toString().trim());
            acceptHTdbhelperVariable.put("PrepaymentAmount", prepayment_amount.getText().toString().trim());
            acceptHTdbhelperVariable.put("DBT_Amount", dbttransferamount.getText().toString().trim());
            acceptHTdbhelperVariable.put("Total_EMI_Others_MFI", total_emi_othersmfi.getText().toString().trim());
            acceptHTdbhelperVariable.put("status", "false");
            // The values from here on are stored untrimmed, unlike the fields above.
            acceptHTdbhelperVariable.put("DD_Date", dd_conducted_Date.getText().toString());
            acceptHTdbhelperVariable.put("Total_Members", Total_Members.getText().toString());
            acceptHTdbhelperVariable.put("family_details", family_details.getText().toString());
            acceptHTdbhelperVariable.put("Client_Income_Source", Client_Income_Source.getText().toString());
            acceptHTdbhelperVariable.put("Client_Income", Client_Income.getText().toString());
            acceptHTdbhelperVariable.put("ClientVoterID", clientVoteridEt.getText().toString());
            acceptHTdbhelperVariable.put("ClientAdhaarCardNo", clientAadharNumberEt.getText().toString());
            acceptHTdbhelperVariable.put("ClientRationCardNo", clientRationCardEt.getText().toString());
            acceptHTdbhelperVariable.put("ClientAge", clientAgeEt.getText().toString());
            acceptHTdbhelperVariable.put("Husband_Age", husbandAgeEt.getText().toString());
            acceptHTdbhelperVariable.put("Husband_VoterID", husbandVoteridEt.getText().toString());
            acceptHTdbhelperVariable.put("Husband_Adhaar", husbandAdharEt.getText().toString());
            // This second put under "DD_Date" replaces the value taken from the date view, so the
            // stored date is always the current date supplied by CommonFunction.
            acceptHTdbhelperVariable.put("DD_Date", CommonFunction.currentDateWithSpace());
            // Each spinner's selected position picks the matching entry from its ids array, so
            // position 2 stores the third id. The three yes/no spinners share one array.
            acceptHTdbhelperVariable.put("yearsInBusiness", getResources().getStringArray(R.array.selectYearsIds)[yearsInBusiness.getSelectedItemPosition()]);
            acceptHTdbhelperVariable.put("familyHealthEt", getResources().getStringArray(R.array.selectFamilyHelalthIds)[familyHealthEt.getSelectedItemPosition()]);
            acceptHTdbhelperVariable.put("houseOwnership", getResources().getStringArray(R.array.selectHouseOwnershipIds)[houseOwnership.getSelectedItemPosition()]);
            acceptHTdbhelperVariable.put("stayLocation", getResources().getStringArray(R.array.selectLengthOfStayIds)[stayLocation.getSelectedItemPosition()]);
            acceptHTdbhelperVariable.put("transport", getResources().getStringArray(R.array.selectTransportIds)[transport.getSelectedItemPosition()]);
            acceptHTdbhelperVariable.put("referenceCheck", getResources().getStringArray(R.array.selectReferenceCheckIds)[referenceCheck.getSelectedItemPosition()]);
            acceptHTdbhelperVariable.put("centreMeetingAttendance", getResources().getStringArray(R.array.selectCMAttendanceIds)[centreMeetingAttendance.getSelectedItemPosition()]);
            acceptHTdbhelperVariable.put("loanUtilization", getResources().getStringArray(R.array.selectLoanUtilizationIds)[loanUtilization.getSelectedItemPosition()]);
            acceptHTdbhelperVariable.put("mgtAttendance", getResources().getStringArray(R.array.selectMGTAttendanceIds)[mgtAttendance.getSelectedItemPosition()]);
            acceptHTdbhelperVariable.put("landIrrigation", getResources().getStringArray(R.array.yesNoIds)[landIrrigation.getSelectedItemPosition()]);
            acceptHTdbhelperVariable.put("electiricityBill", getResources().getStringArray(R.array.yesNoIds)[electiricityBill.getSelectedItemPosition()]);
            acceptHTdbhelperVariable.put("electiricity", getResources().getStringArray(R.array.yesNoIds)[electiricity.getSelectedItemPosition()]);
            // The update targets the row's own id, so only the row loaded in onCreate changes.
            highticketcommondbhelper.update(Integer.parseInt(clientIdOriginal), acceptHTdbhelperVariable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a reject row for this client. The loan id comes from the stored row's New_Loan_Id and
     * is empty when that row is not found; the date comes from getCurrentDate, and both status
     * flags start as "false".
     */
    private void insertIntoRejectDb() {
        JSONArray responseAfterFetch = highticketcommondbhelper.getAll(" where id=" + sqlLiteral(clientIdOriginal));
        String loanId = "";
        if (responseAfterFetch.length() > 0) {
            JSONObject temp = responseAfterFetch.optJSONObject(0);
            loanId = temp.optString("New_Loan_Id");
        }
        JSONObject rejectHTdbhelperVariable = new JSONObject();
        try {
            rejectHTdbhelperVariable.put("ClientId", clientid.getText().toString().trim());
            rejectHTdbhelperVariable.put("LoanId", loanId);
            rejectHTdbhelperVariable.put("RejectedOnDate", getCurrentDate());
            rejectHTdbhelperVariable.put("UndoApprovalStatus", "false");
            rejectHTdbhelperVariable.put("RejectStatus", "false");
            rejectHighTicketCommondbhelper.insert(rejectHTdbhelperVariable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * set values in ui controls
     */
    private void setValuesInForm(JSONObject singleLoanOfClient) {
        // Fills the form from the stored row; optString turns a missing column into "". The
        // derived values are computed in a fixed order: setMonthlyMilkIncome writes the milk field
        // that setMonthlyIncome reads, and setMonthlyIncome writes the monthly income that
        // setSavings reads. Any exception jumps to the catch below, leaving the later fields and
        // the watchers unset.
        try {
            branchname.setText(singleLoanOfClient.optString("BranchName"));
            centername.setText(singleLoanOfClient.optString("CenterName"));
            clientid.setText(singleLoanOfClient.optString("ClientId"));
            clientname.setText(singleLoanOfClient.optString("ClientName"));
            husbandname.setText(singleLoanOfClient.optString("Husband_Name"));
            name_of_other_mfi1.setText(singleLoanOfClient.optString("Name_of_Other_MFI1"));
            emi_of_other_mfi1.setText(singleLoanOfClient.optString("EMI_of_Other_MFI1_Monthly"));
            outstandin_mfi1.setText(singleLoanOfClient.optString("Outstanding_MFI1"));
            name_of_other_mfi2.setText(singleLoanOfClient.optString("Name_of_Other_MFI2"));
            emi_of_other_mfi2.setText(singleLoanOfClient.optString("EMI_of_Other_MFI2_Monthly"));
            outstanding_mfi2.setText(singleLoanOfClient.optString("Outstanding_MFI2"));
            name_of_othermfi3.setText(singleLoanOfClient.optString("Name_of_Other_MFI3"));
            emi_of_other_mfi3.setText(singleLoanOfClient.optString("EMI_of_Other_MFI3_Monthly"));
            outstanding_mfi3.setText(singleLoanOfClient.optString("Outstanding_MFI3"));
            name_of_othermfi4.setText(singleLoanOfClient.optString("Name_of_Other_MFI4"));
            emi_of_other_mfi4.setText(singleLoanOfClient.optString("EMI_of_Other_MFI4_Monthly"));
            outstanding_mfi4.setText(singleLoanOfClient.optString("Outstanding_MFI4"));
            light_vintage_month.setText(singleLoanOfClient.optString("Light_Vintage_Month"));
            light_os.setText(singleLoanOfClient.optString("Light_OS"));
            loanfrequency.setText(singleLoanOfClient.optString("LoanFrequency"));
            // setEmiValues fills both light EMI fields, scaled to a monthly figure according to
            // the loan frequency; it reads the frequency from the row, not from the field set just
            // above.
            setEmiValues(singleLoanOfClient);
            total_emi_othersmfi.setText(singleLoanOfClient.optString("Total_EMI_Others_MFI"));
            existing_loan_purpose.setText(singleLoanOfClient.optString("Existing_Loan_purpose"));
            new_loan_purpose.setText(singleLoanOfClient.optString("New_Loan_purpose"));
            earning_of_totalmembers.setText(singleLoanOfClient.optString("Earning_or_total_members"));
            no_of_cows.setText(singleLoanOfClient.optString("No_of_cows_or_buffaloes"));
            daily_milk_quantity.setText(singleLoanOfClient.optString("Daily_Milk_Quantity_in_lts"));
            avg_milk_price.setText(singleLoanOfClient.optString("Avg_Milk_Price"));
            setMonthlyMilkIncome(singleLoanOfClient);
            husband_income_source.setText(singleLoanOfClient.optString("Husband_Income_source"));
            husband_income.setText(singleLoanOfClient.optString("Husband_Income"));
            income_source_family_members.setText(singleLoanOfClient.optString("Income_source_family_members"));
            income_from_family_members.setText(singleLoanOfClient.optString("Income_from_family_members"));
            land_inbigha.setText(singleLoanOfClient.optString("Land_in_Bigha"));
            other_income.setText(singleLoanOfClient.optString("Other_Income"));
            Client_Income.setText(singleLoanOfClient.optString("Client_Income"));
            Client_Income_Source.setText(singleLoanOfClient.optString("Client_Income_Source"));
            Total_Members.setText(singleLoanOfClient.optString("Total_Members"));
            family_details.setText(singleLoanOfClient.optString("family_details"));
            bank_name.setText(singleLoanOfClient.optString("bank_name"));
            ifsc_code.setText(singleLoanOfClient.optString("ifsc_code"));
            bank_account_number.setText(singleLoanOfClient.optString("bank_account_number"));
            // Shown only; on submit the saved date is replaced by the current date.
            dd_conducted_Date.setText(singleLoanOfClient.optString("DD_Date"));
            setMonthlyIncome(singleLoanOfClient);
            setSavings();
            eligible_loan_amount.setText(singleLoanOfClient.optString("Eligible_Loan_amount"));
            date_of_disbursal.setText(singleLoanOfClient.optString("Date_of_Disbursal"));
            // The staff name comes from the first row of the login table. If that table is empty,
            // optJSONObject returns null and the next call throws; the catch below absorbs it, so
            // the rest of the form and the watchers are skipped.
            LoginDbHelper staffNameDb = new LoginDbHelper(this);
            JSONArray staffRows = staffNameDb.getCommonDbHelper().getAll("");
            JSONObject staffRow = staffRows.optJSONObject(0);
            dd_conducted_by.setText(staffRow.optString("staffDisplayName"));
            contact_number.setText(singleLoanOfClient.optString("Contact_number"));
            remarks.setText(singleLoanOfClient.optString("Remarks"));
            newloan_amount.setText(singleLoanOfClient.optString("New_Loan_Amount"));
            prepayment_amount.setText(singleLoanOfClient.optString("PrepaymentAmount"));
            dbttransferamount.setText(singleLoanOfClient.optString("DBT_Amount"));
            clientVoteridEt.setText(singleLoanOfClient.optString("ClientVoterID"));
            clientAadharNumberEt.setText(singleLoanOfClient.optString("ClientAdhaarCardNo"));
            clientRationCardEt.setText(singleLoanOfClient.optString("ClientRationCardNo"));
            clientAgeEt.setText(singleLoanOfClient.optString("ClientAge"));
            husbandAgeEt.setText(singleLoanOfClient.optString("Husband_Age"));
            husbandVoteridEt.setText(singleLoanOfClient.optString("Husband_VoterID"));
            husbandAdharEt.setText(singleLoanOfClient.optString("Husband_Adhaar"));
            newLoanIdEt.setText(singleLoanOfClient.optString("New_Loan_Id"));
            // The watchers are attached only after every field is filled, so the setText calls
            // above do not trigger a recalculation. From here on, any edit to these six fields
            // recomputes milk income and monthly income.
            daily_milk_quantity.addTextChangedListener(dairyIncomeWatcher);
            avg_milk_price.addTextChangedListener(dairyIncomeWatcher);
            other_income.addTextChangedListener(dairyIncomeWatcher);
            income_from_family_members.addTextChangedListener(dairyIncomeWatcher);
            husband_income.addTextChangedListener(dairyIncomeWatcher);
            Client_Income.addTextChangedListener(dairyIncomeWatcher);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Computes the load-time savings figure as 0.40 of monthly income minus the other-MFI total
     * and the existing light EMI. It omits the extra 2000 deduction that savingCalculation applies
     * and shows the result through Double.toString, so 20000, 3000 and 1000 give "3000.0" here
     * only if the light EMI is 2000, and "4000.0" as given. If the monthly income or light EMI is
     * blank, parsing fails and the catch leaves the savings field unchanged.
     */
    private void setSavings() {
        try {
            Double monthly_income1 = Double.parseDouble(monthly_income.getText().toString().trim());
            String total_emi_othersmfi1 = total_emi_othersmfi.getText().toString().trim();
            if (total_emi_othersmfi1.equals("")) {
                total_emi_othersmfi1 = "0";
            }
            Double total_emi_othersmfi2 = Double.parseDouble(total_emi_othersmfi1);
            Double existing_emi_oflight2 = Double.parseDouble(existing_emi_oflight.getText().toString().trim());
            double MONTHLY_INCOME_PERCENTAGE = monthly_income1 * 0.40;
            double finalcalculation = MONTHLY_INCOME_PERCENTAGE - (total_emi_othersmfi2 + existing_emi_oflight2);
            savings.setText(Double.toString(finalcalculation));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Milk income is daily quantity times price times 30, and a missing, empty or "null" column
     * counts as 0. So 5 litres at 40 gives 6000.0, and a missing price gives 0.0. Non-numeric
     * stored text throws, and the catch leaves the field unchanged.
     */
    private void setMonthlyMilkIncome(JSONObject responseAfterFetch) {

        try {
            Double avg_milk_price1 = 0.0;
            Double daily_milk_quantity1 = 0.0;
            if (checknullvalidation(responseAfterFetch, "Daily_Milk_Quantity_in_lts")) {
                daily_milk_quantity1 = Double.parseDouble(responseAfterFetch.optString("Daily_Milk_Quantity_in_lts"));
            }
            if (checknullvalidation(responseAfterFetch, "Avg_Milk_Price")) {
                avg_milk_price1 = Double.parseDouble(responseAfterFetch.optString("Avg_Milk_Price"));
            }
            daily_milk_quantity1 = daily_milk_quantity1 * avg_milk_price1 * 30;
            monthly_milk_income.setText(Double.toString(daily_milk_quantity1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the stored light EMIs to monthly amounts: Fortnightly doubles them, Weekly
     * multiplies them by 4, and Monthly keeps them, with the frequency matched ignoring case. A
     * weekly EMI of 250 shows as 1000.0. For any other frequency text, the two EMI fields are not
     * written at all.
     */
    private void setEmiValues(JSONObject responseAfterFetch) {
        try {
            Double existing_emi_oflight1 = 0.0;
            Double new_emi_of_light1 = 0.0;
            if (checknullvalidation(responseAfterFetch, "Existing_EMI_of_Light")) {
                existing_emi_oflight1 = Double.parseDouble(responseAfterFetch.optString("Existing_EMI_of_Light"));
            }
            if (checknullvalidation(responseAfterFetch, "New_EMI_of_Light")) {
                new_emi_of_light1 = Double.parseDouble(responseAfterFetch.optString("New_EMI_of_Light"));
            }

            if (responseAfterFetch.optString("LoanFrequency").equalsIgnoreCase("Fortnightly")) {
                existing_emi_oflight1 = existing_emi_oflight1 * 2;
                existing_emi_oflight.setText(Double.toString(existing_emi_oflight1));
                new_emi_of_light1 = new_emi_of_light1 * 2;
                new_emi_of_light.setText(Double.toString(new_emi_of_light1));
            }

            if (responseAfterFetch.optString("LoanFrequency").equalsIgnoreCase("Weekly")) {
                existing_emi_oflight1 = existing_emi_oflight1 * 4;
                existing_emi_oflight.setText(Double.toString(existing_emi_oflight1));
                new_emi_of_light1 = new_emi_of_light1 * 4;
                new_emi_of_light.setText(Double.toString(new_emi_of_light1));
            }

            if (responseAfterFetch.optString("LoanFrequency").equalsIgnoreCase("Monthly")) {
                existing_emi_oflight.setText(Double.toString(existing_emi_oflight1));
                new_emi_of_light.setText(Double.toString(new_emi_of_light1));
            }
            Double emi_of_other_mfi11 = 0.0;
            Double emi_of_other_mfi22 = 0.0;
            Double emi_of_other_mfi33 = 0.0;
            Double emi_of_other_mfi44 = 0.0;
            if (checknullvalidation(responseAfterFetch, "EMI_of_Other_MFI1_Monthly")) {
                emi_of_other_mfi11 = Double.parseDouble(responseAfterFetch.optString("EMI_of_Other_MFI1_Monthly"));
            }
            if (checknullvalidation(responseAfterFetch, "EMI_of_Other_MFI2_Monthly")) {
                emi_of_other_mfi22 = Double.parseDouble(responseAfterFetch.optString("EMI_of_Other_MFI2_Monthly"));
            }
            if (checknullvalidation(responseAfterFetch, "EMI_of_Other_MFI3_Monthly")) {
                emi_of_other_mfi33 = Double.parseDouble(responseAfterFetch.optString("EMI_of_Other_MFI3_Monthly"));
            }
            if (checknullvalidation(responseAfterFetch, "EMI_of_Other_MFI4_Monthly")) {
                emi_of_other_mfi44 = Double.parseDouble(responseAfterFetch.optString("EMI_of_Other_MFI4_Monthly"));
            }
            Double totalEmiOfOtherMfis = emi_of_other_mfi11 + emi_of_other_mfi22 + emi_of_other_mfi33 + emi_of_other_mfi44;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Monthly income is the sum of other, husband, milk, family-member and client income, and
     * missing or "null" columns count as 0. Milk income is read back from the field that
     * setMonthlyMilkIncome has just written, so that call must come first. Example: 1000 + 5000 +
     * 6000.0 + 2000 + 3000 shows as "17000.0".
     */
    private void setMonthlyIncome(JSONObject responseAfterFetch) {
        try {
            Double Other_Income = 0.0;
            Double Husband_Income = 0.0;
            Double Monthly_milk_income = 0.0;
            Double Income_from_family_members = 0.0;
            Double Client_Income = 0.0;
            if (checknullvalidation(responseAfterFetch, "Other_Income")) {
                Other_Income = Double.parseDouble(responseAfterFetch.optString("Other_Income"));
            }
            if (checknullvalidation(responseAfterFetch, "Husband_Income")) {
                Husband_Income = Double.parseDouble(responseAfterFetch.optString("Husband_Income"));
            }
            // The milk field is skipped when it reads "0" or "NA". A blank field would make
            // parseDouble throw, and the catch would then leave monthly income unset.
            if (!monthly_milk_income.getText().toString().trim().equals("0") && !monthly_milk_income.getText().toString().trim().equals("NA")) {
                Monthly_milk_income = Double.parseDouble(monthly_milk_income.getText().toString().trim());
            }
            if (checknullvalidation(responseAfterFetch, "Income_from_family_members")) {
                Income_from_family_members = Double.parseDouble(responseAfterFetch.optString("Income_from_family_members"));
            }
            if (checknullvalidation(responseAfterFetch, "Client_Income")) {
                Client_Income = Double.parseDouble(responseAfterFetch.optString("Client_Income"));
            }
            monthly_income.setText(Double.toString(Other_Income + Husband_Income + Monthly_milk_income + Income_from_family_members + Client_Income));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Quotes a value for the raw where clauses passed to getAll: sqlEscapeString wraps it in
     * single quotes and doubles any quote inside, so ab'c becomes 'ab''c'. String.valueOf turns
     * null into the text null, which is then quoted like any other value.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * True only when the column holds actual text. optString gives "" for a missing key and "null"
     * for a JSON null, and both count as absent here.
     */
    private boolean checknullvalidation(JSONObject jobjcts, String fieldname) {
        boolean status_flag = false;
        if (!jobjcts.optString(fieldname).equals("")) {
            if (!jobjcts.optString(fieldname).equals("null")) {
                status_flag = true;
            }
        }
        return status_flag;
    }

    /**
     * Formats today's date as a two-digit day, the full month name and a four-digit year, using
     * the device's default locale for the month name; it also prints the current time to standard
     * output.
     */
    private String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        return df.format(c.getTime());
    }

    /**
     * Stops the location updates registered by getLocation; locationManager is null when neither
     * action ran, hence the check.
     */
    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Going back never saves. Yes finishes the activity and discards unsaved edits, while No keeps
     * it open.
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
     * Animates a section open. The view is measured to find its full height, shrunk to one pixel
     * and made visible, then grown in proportion to the animation time. On the last frame the
     * height becomes WRAP_CONTENT, so later content changes still resize it. The duration equals
     * the height in dp at one millisecond per dp, so 300 px at density 2.0 gives 150 ms.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs from 0 to 1, so halfway through, a 300 px target is 150 px
                // tall.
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

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Animates a section shut, from its current measured height down to 0, and sets it GONE on the
     * final frame so it takes no space. The duration follows the same one-dp-per-millisecond rule,
     * so a section never laid out, with a measured height of 0, gets a zero duration and is hidden
     * at once.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // At interpolatedTime 0.25 a 400 px section is 400 - 100 = 300 px tall.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Applies the same toggle as the bar listeners to all six sections at once. Called from
     * onCreate with every flag true, it collapses them all; a second call would expand them all.
     */
    private void checkforExpandCollapse() {
        if (!clientDetailsExpand) {
            clientDetailsExpand = true;
            clientDetailsArrow.setBackgroundResource(R.mipmap.up);
            expand(clientDetailsContainer);
        } else {
            clientDetailsExpand = false;
            clientDetailsArrow.setBackgroundResource(R.mipmap.down);
            collapse(clientDetailsContainer);
        }

        if (!husbandDetailsExpand) {
            husbandDetailsExpand = true;
            husbandDetailsArrow.setBackgroundResource(R.mipmap.up);
            expand(husbandDetailsContainer);
        } else {
            husbandDetailsExpand = false;
            husbandDetailsArrow.setBackgroundResource(R.mipmap.down);
            collapse(husbandDetailsContainer);
        }

        if (!cbDataExpand) {
            cbDataExpand = true;
            cbdataArrow.setBackgroundResource(R.mipmap.up);
            expand(cbDataContainer);
        } else {
            cbDataExpand = false;
            cbdataArrow.setBackgroundResource(R.mipmap.down);
            collapse(cbDataContainer);
        }

        if (!lightMFIExpand) {
            lightMFIExpand = true;
            lightMFIArrow.setBackgroundResource(R.mipmap.up);
            expand(lightMFIContainer);
        } else {
            lightMFIExpand = false;
            lightMFIArrow.setBackgroundResource(R.mipmap.down);
            collapse(lightMFIContainer);
        }

        if (!clientLoanExpand) {
            clientLoanExpand = true;
            clientLoanArrow.setBackgroundResource(R.mipmap.up);
            expand(clientLoanContainer);
        } else {
            clientLoanExpand = false;
            clientLoanArrow.setBackgroundResource(R.mipmap.down);
            collapse(clientLoanContainer);
        }

        if (!familyIncomeExpand) {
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
     * True only when the loaded row's New_Loan_ProductId is one of the two ids listed, and only
     * those rows go on to HighticketddForm2. It reads singleClientObj, so a row must have been
     * found in onCreate.
     */
    private boolean checkLoanProductId() {
        String productId = singleClientObj.optString("New_Loan_ProductId");

        return productId.equals("22") || productId.equals("19");
    }


    /**
     * Runs both uploads on a background thread behind a progress dialog, then decides on the UI
     * thread whether to open the second form, and finishes the activity. As an inner class it
     * reads the activity's views and singleClientObj directly.
     */
    class SubmitFormAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog barProgressDialog;
        int responseCode = 0;
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            barProgressDialog = new ProgressDialog(context);
            // Not cancelable, so the user cannot leave the form while the uploads run.
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Sending Data...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The record upload runs before the follow-up upload. Both scan their whole pending
            // table, so rows saved earlier while offline are sent too.
            responseCode = syncHighticketDDsubmission(context);
            responseCode = syncFollowUpDbhelper(context, responseCode);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            barProgressDialog.dismiss();

            // The second-form decision is the same as on the offline path and does not depend on
            // the upload results; the activity finishes in every case.
            if (checkLoanProductId()) {
                Intent i = new Intent(context, HighticketddForm2.class);
                i.putExtra("CenterName", centername.getText().toString().trim());
                i.putExtra("ClientId", clientid.getText().toString().trim());
                startActivity(i);
            }
            finish();

        }
    }

    /**
     * Uploads every local record whose status is still "false", not only the one just saved, with
     * one POST per row to a datatable URL ending in the row's ClientId. A 200 reply marks the row
     * "uploaded" and shows a toast. A 400 reply also marks it "uploaded", so a refused body is not
     * resent. Any exception, such as a missing column in getString, ends the loop and leaves the
     * remaining rows pending. It always returns 0.
     */
    int syncHighticketDDsubmission(Context cc) {
        try {
            CommonDbHelper commDb = new HightTicketDDdbhelper(cc).getCommonDbHelper();
            JSONArray responseAfterFetch = commDb.getAll("where status='false'");
            if (responseAfterFetch.length() > 0) {
                for (int i = 0; i < responseAfterFetch.length(); i++) {
                    JSONObject ddRow = responseAfterFetch.getJSONObject(i);
                    String basuurl = "https://portal.example/fineract-provider/api/v1/datatables/HighTkt DD/" + ddRow.getString("ClientId") + "?pretty=true";
                    // Every space in the URL, including any inside the ClientId, becomes %20; no
                    // other character of the ClientId is encoded.
                    basuurl = basuurl.replace(" ", "%20");

                    UrlBuilder building = new UrlBuilder(basuurl);
                    HttpsURLConnection connection = CommonFunction.preparePostRequest(building, cc);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

                    // Free-text fields go through JSONObject.quote, which adds the quotes and
                    // escapes special characters. Numeric and id fields are placed between plain
                    // quotes exactly as stored. The four vintage fields are always sent as 1, and
                    // locale and dateFormat are sent alongside the values.
                    String requestBody = "{\n"
                            + "\"locale\": \"en\",\n"
                            + "\"MFI 1\":" + JSONObject.quote(ddRow.getString("Name_of_Other_MFI1")) + ",\n"
                            + "\"MFI 1 Installment\":\"" + ddRow.getString("EMI_of_Other_MFI1_Monthly") + "\",\n"
                            + "\"Outstanding MFI 1\":\"" + ddRow.getString("Outstanding_MFI1") + "\",\n"
                            + "\"MFI 2\":" + JSONObject.quote(ddRow.getString("Name_of_Other_MFI2")) + ",\n"
                            + "\"MFI 2 Installment\":\"" + ddRow.getString("EMI_of_Other_MFI2_Monthly") + "\",\n"
                            + "\"Outstanding MFI 2\":\"" + ddRow.getString("Outstanding_MFI2") + "\",\n"
                            + "\"MFI 3\":" + JSONObject.quote(ddRow.getString("Name_of_Other_MFI3")) + ",\n"
                            + "\"MFI 3 Installment\":\"" + ddRow.getString("EMI_of_Other_MFI3_Monthly") + "\",\n"
                            + "\"Outstanding MFI 3\":\"" + ddRow.getString("Outstanding_MFI3") + "\",\n"
                            + "\"MFI 4\":" + JSONObject.quote(ddRow.getString("Name_of_Other_MFI4")) + ",\n"
                            + "\"MFI 4 Installment\":\"" + ddRow.getString("EMI_of_Other_MFI4_Monthly") + "\",\n"
                            + "\"Outstanding MFI 4\":\"" + ddRow.getString("Outstanding_MFI4") + "\",\n"
                            + "\"No of cows or buffaloes\":\"" + ddRow.getString("No_of_cows_or_buffaloes") + "\",\n"
                            + "\"Avg Milk Price\":\"" + ddRow.getString("Avg_Milk_Price") + "\",\n"
                            + "\"Monthly milk income\":\"" + ddRow.getString("Monthly_milk_income") + "\",\n"
                            + "\"Husband Income source\":" + JSONObject.quote(ddRow.getString("Husband_Income_source")) + ",\n"
                            + "\"Husband Income\":\"" + ddRow.getString("Husband_Income") + "\",\n"
                            + "\"Income source family members\":" + JSONObject.quote(ddRow.getString("Income_source_family_members")) + ",\n"
                            + "\"Income from family members\":\"" + ddRow.getString("Income_from_family_members") + "\",\n"
                            + "\"Land in Bigha\":\"" + ddRow.getString("Land_in_Bigha") + "\",\n"
                            + "\"Other Income\":\"" + ddRow.getString("Other_Income") + "\",\n"
                            + "\"Monthly Income\":\"" + ddRow.getString("Monthly_Income") + "\",\n"
                            + "\"Savings\":\"" + ddRow.getString("Savings") + "\",\n"
                            + "\"Eligible Loan amount\":\"" + ddRow.getString("Eligible_Loan_amount") + "\",\n"
                            + "\"DD conducted by\":" + JSONObject.quote(ddRow.getString("DD_conducted_by")) + ",\n"
                            + "\"Remarks\":" + JSONObject.quote(ddRow.getString("Remarks")) + ",\n"
                            + "\"Contact number\":\"" + ddRow.getString("Contact_number") + "\",\n"
                            + "\"MFI 1 Vintage\":1,\n"
                            + "\"MFI 2 Vintage\":1,\n"
                            + "\"MFI 3 Vintage\":1,\n"
                            + "\"MFI 4 Vintage\":1,\n"
                            + "\"Total EMI Other MFI\":\"" + ddRow.getString("Total_EMI_Others_MFI") + "\",\n"
                            + "\"dateFormat\": \"dd MMMM yyyy\",\n"
                            + "\"Earning or total members\":\"" + ddRow.getString("Earning_or_total_members") + "\",\n"
                            + "\"Total Members\":\"" + ddRow.getString("Total_Members") + "\",\n"
                            + "\"Family Details\":" + JSONObject.quote(ddRow.getString("family_details")) + ",\n"
                            + "\"Client Income Source\":" + JSONObject.quote(ddRow.getString("Client_Income_Source")) + ",\n"
                            + "\"Daily Milk Quantity in lts\":\"" + ddRow.getString("Daily_Milk_Quantity_in_lts") + "\",\n"
                            + "\"Business_Years_cd_Years in Business\":\"" + ddRow.getString("yearsInBusiness") + "\",\n"
                            + "\"Family_Health_cd_Family Health\":\"" + ddRow.getString("familyHealthEt") + "\",\n"
                            + "\"House_ownership_cd_House Ownership\":\"" + ddRow.getString("houseOwnership") + "\",\n"
                            + "\"stay_location_new_cd_Length of Stay\":\"" + ddRow.getString("stayLocation") + "\",\n"
                            + "\"Transport_New_cd_Transport\":\"" + ddRow.getString("transport") + "\",\n"
                            + "\"Reference_Check_cd_Reference Check\": \"" + ddRow.getString("referenceCheck") + "\",\n"
                            + "\"CM_Attendance_cd_Centre Meeting Attendance\": \"" + ddRow.getString("centreMeetingAttendance") + "\",\n"
                            + "\"LUC_NewDD_cd_Loan Utilisation\": \"" + ddRow.getString("loanUtilization") + "\",\n"
                            + "\"MGT_Attendance_cd_MGT Attendance\":\"" + ddRow.getString("mgtAttendance") + "\",\n"
                            + "\"YES NO_cd_Land Irrigation\": \"" + ddRow.getString("landIrrigation") + "\",\n"
                            + "\"YES NO_cd_Electricity Bill\": \"" + ddRow.getString("electiricityBill") + "\",\n"
                            + "\"YES NO_cd_Electricity\": \"" + ddRow.getString("electiricity") + "\",\n"
                            + "\"DD Date\":\"" + ddRow.getString("DD_Date") + "\",\n"
                            + "\"Client Income\":\"" + ddRow.getString("Client_Income") + "\"}";
                    CommonUtils.logAPIPre(basuurl, requestBody);
                    // The body is encoded as UTF-8 bytes, so non-ASCII text in names and remarks
                    // is kept intact.
                    wr.write(requestBody.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    // getResponseCode sends the request and waits for the reply; a network error
                    // here throws and ends the whole loop.
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String line;
                        while ((line = br.readLine()) != null) {
                            response.append(line);
                        }
                        br.close();
                        CommonUtils.logAPIPost(response.toString());

                        JSONObject updateobj = new JSONObject();
                        updateobj.put("status", "uploaded");
                        commDb.update(Integer.parseInt(ddRow.getString("id")), updateobj);
                        ((Activity) cc).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted through runOnUiThread because this method runs inside
                                // doInBackground; the cast above requires cc to be an Activity.
                                Toast.makeText(cc, "Submit Successfull", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (responseCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                        // Marking a 400 reply as "uploaded" removes the row from later scans just
                        // as a success does, but without the toast.
                        JSONObject updateobj = new JSONObject();
                        updateobj.put("status", "uploaded");
                        commDb.update(Integer.parseInt(ddRow.getString("id")), updateobj);
                    }
                    // any other answer leaves the row pending, so a later upload sends it again

                    if (responseCode != HttpsURLConnection.HTTP_OK) {
                        try {
                            // Failures while logging the error reply are ignored, so that one bad
                            // row does not stop the remaining uploads.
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
     * Uploads pending follow-up rows, one POST per client to the follow-up datatable for that
     * ClientId, and deletes each row after a 200 or 400 reply. Any exception ends the loop and
     * leaves the unprocessed rows in place. It always returns 0.
     */
    int syncFollowUpDbhelper(Context cc, int previousResponseCode) {
        try {
            CommonDbHelper commDb = new FollowUpDbHelper(cc).getCommonDbHelper();
            JSONArray responseAfterFetch = commDb.getAll("where status='false'");
            // Keyed by ClientId; the value is only a marker. Example: pending rows A and C for one
            // client and B for another send A and B, and C is deleted before the reply for A is
            // known.
            HashMap<String, String> seenClientIds = new HashMap<String, String>();
            if (responseAfterFetch.length() > 0) {
                for (int i = 0; i < responseAfterFetch.length(); i++) {
                    JSONObject followUpRow = responseAfterFetch.getJSONObject(i);

                    // only the first pending follow-up per client is sent, later duplicates are dropped
                    if (seenClientIds.containsKey(followUpRow.getString("ClientId"))) {
                        commDb.deleteOne(Integer.parseInt(followUpRow.getString("id")));
                        continue;
                    } else {
                        seenClientIds.put(followUpRow.getString("ClientId"), "1");
                    }

                    String basuurl = "https://portal.example/fineract-provider/api/v1/datatables/Follow Up/" + followUpRow.getString("ClientId") + "?pretty=true";
                    basuurl = basuurl.replace(" ", "%20");

                    UrlBuilder building = new UrlBuilder(basuurl);
                    HttpsURLConnection connection = CommonFunction.preparePostRequest(building, cc);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

                    // Values are inserted between plain quotes without escaping, and writeBytes
                    // below writes one byte per character, keeping only its low eight bits.
                    String requestBody = "{\n"
                            + "\"locale\": \"en\",\n"
                            + "\"dateFormat\": \"dd MMMM yyyy\",\n"
                            + "\"Remarks\":\"" + followUpRow.getString("Remarks") + "\",\n"
                            + "\"UserId\":\"" + followUpRow.getString("UserId") + "\",\n"
                            + "\"GPS Lat\":\"" + followUpRow.getString("GPSLat") + "\",\n"
                            + "\"GPS Long\":\"" + followUpRow.getString("GPSLong") + "\",\n"
                            + "\"Date\":\"" + followUpRow.getString("DatewhenSubmit") + "\"}";

                    CommonUtils.logAPIPre(basuurl, requestBody);
                    wr.writeBytes(requestBody);
                    wr.flush();
                    wr.close();
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String line;
                        while ((line = br.readLine()) != null) {
                            response.append(line);
                        }
                        br.close();
                        String res = response.toString();
                        CommonUtils.logAPIPost(res);
                        // The reply must parse as a JSON object. If it does not, the JSONException
                        // is thrown before the row is deleted, ending the loop with this row still
                        // pending.
                        JSONObject justresponse = new JSONObject(res);
                        commDb.deleteOne(Integer.parseInt(followUpRow.getString("id")));
                        // The toast appears only when the last fetched row itself succeeds. If
                        // that last row was a dropped duplicate or got another reply, no toast is
                        // shown, even though earlier rows went through.
                        if (i == responseAfterFetch.length() - 1) {
                            ((Activity) cc).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(cc, "Submit Successfull", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else if (responseCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                        // A 400 reply deletes the row just as a success does, so it is not
                        // retried.
                        commDb.deleteOne(Integer.parseInt(followUpRow.getString("id")));
                    }
                    // any other answer keeps the row, so a later upload sends it again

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
     * Queues the follow-up row with the last known coordinates, or 0 and 0 when none is available,
     * so a follow-up is written even without a fix.
     */
    private void insertFollowuPProcess(String action) {
        Location currentLocation = getLocation();
        if (currentLocation != null) {
            insertIntoFollowUpDb(currentLocation.getLatitude(), currentLocation.getLongitude(), singleClientObj, action);
        } else {
            insertIntoFollowUpDb(0, 0, singleClientObj, action);
        }
    }

    /**
     * Returns the last known location, preferring GPS and falling back to the network provider
     * only when GPS gave nothing. The fix may be stale, because no fresh reading is awaited. It
     * also registers this activity for continuous updates with no time or distance limit, and
     * these stay active until onDestroy. Any exception, such as a missing location permission, is
     * swallowed, and whatever location was found so far, possibly null, is returned.
     */
    public Location getLocation() {
        Location location = null;
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

// getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

// getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, nothing is requested and null is returned.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            0,
                            0, this);
                    Log.d("GPS Enabled", "GPS Enabled");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                        }
                    }
                }
                // fall back to the network provider when GPS gave no location
                if (isNetworkEnabled) {
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                0,
                                0, this);
                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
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
     * Builds the follow-up row from the loaded client row: the action "submit" gets the submit
     * remark, and any other action gets the reject remark. Status "false" leaves the row for
     * syncFollowUpDbhelper. The coordinates are stored as text, so a missing fix becomes "0.0". A
     * null singleClientSet throws, the catch below absorbs it, and no row is written.
     */
    private void insertIntoFollowUpDb(double latitude, double longitude, JSONObject singleClientSet, String action) {
        String remarks;
        if (action.equals("submit")) {
            remarks = getSubmitRemarkString();
        } else {
            remarks = getRejectRemarkString();
        }

        JSONObject followDbVariable;
        try {
            followDbVariable = new JSONObject();
            followDbVariable.put("ClientName", singleClientSet.optString("ClientName"));
            followDbVariable.put("ClientId", singleClientSet.optString("ClientId"));
            followDbVariable.put("LoanId", singleClientSet.optString("New_Loan_Id"));
            followDbVariable.put("Remarks", remarks);
            followDbVariable.put("UserId", CommonFunction.getLoginUserId(this));
            followDbVariable.put("DatewhenSubmit", CommonFunction.currentDateWithSlashes());
            followDbVariable.put("GPSLat", Double.toString(latitude));
            followDbVariable.put("GPSLong", Double.toString(longitude));
            followDbVariable.put("ActivityName", "HighTicket");
            followDbVariable.put("status", "false");
            // An insert rather than an update, so every submit or reject adds a new row;
            // duplicates for the same client are pruned during upload.
            followupCommonDbHelper.insert(followDbVariable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed remark text stored and uploaded for a rejection.
     */
    @NonNull
    private String getRejectRemarkString() {
        return "HighTicket Form Rejected.";
    }

    /**
     * Fixed remark text for a submission; the two literals join into one sentence.
     */
    @NonNull
    private String getSubmitRemarkString() {
        return "HighTicket form submitted " +
                "successfully.";
    }

    /**
     * Shared by six input fields. After any edit it recomputes milk income from quantity and
     * price, then the monthly total from five income fields, with a blank field or a lone "."
     * counting as 0. It is not attached to the two fields it writes, so its own setText calls do
     * not trigger it again. Example: 4 litres at 50 gives 6000.0, and with other 1000, family
     * 2000, husband 5000 and client 3000 the total is 17000.0.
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
            String daiilyMilkQuantityText = daily_milk_quantity.getText().toString();
            String avgMilkPriceText = avg_milk_price.getText().toString();
            // Text such as "1.2" passes, but "1.2.3" or a lone "-" is not caught by these checks
            // and makes parseDouble throw from within the watcher.
            daiilyMilkQuantityText = daiilyMilkQuantityText.equals("") || daiilyMilkQuantityText.equals(".") ? "0" : daiilyMilkQuantityText;
            avgMilkPriceText = avgMilkPriceText.equals("") || avgMilkPriceText.equals(".") ? "0" : avgMilkPriceText;
            Double dailyMilkQuantityValue = Double.parseDouble(daiilyMilkQuantityText);
            Double avgMilkPriceValue = Double.parseDouble(avgMilkPriceText);
            double calculated = dailyMilkQuantityValue * avgMilkPriceValue * 30;

            monthly_milk_income.setText(Double.toString(calculated));

            // calculate monthly income

            String otherIncomeText = other_income.getText().toString();
            String familyIncomeText = income_from_family_members.getText().toString();
            String husbandIncomeText = husband_income.getText().toString();
            String milkIncomeText = monthly_milk_income.getText().toString();
            String clientIncomeText = Client_Income.getText().toString();

            otherIncomeText = otherIncomeText.equals("") || otherIncomeText.equals(".") ? "0" : otherIncomeText;
            familyIncomeText = familyIncomeText.equals("") || familyIncomeText.equals(".") ? "0" : familyIncomeText;
            husbandIncomeText = husbandIncomeText.equals("") || husbandIncomeText.equals(".") ? "0" : husbandIncomeText;
            // Only the blank case is handled here, because the milk field was just written by
            // Double.toString and always holds a number.
            milkIncomeText = milkIncomeText.equals("") ? "0" : milkIncomeText;
            clientIncomeText = clientIncomeText.equals("") || clientIncomeText.equals(".") ? "0" : clientIncomeText;

            double totalMonthlyIncomeValue = Double.parseDouble(otherIncomeText) + Double.parseDouble(familyIncomeText) +
                    Double.parseDouble(husbandIncomeText) + Double.parseDouble(milkIncomeText) +
                    Double.parseDouble(clientIncomeText);

            // Savings is not refreshed here; it changes only when savingCalculation runs from the
            // savings button, submit or reject.
            monthly_income.setText(Double.toString(totalMonthlyIncomeValue));
        }
    };


    /**
     * Updates requested in getLocation arrive here and are ignored; only getLastKnownLocation
     * results are ever used.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Provider status changes are ignored as well; getLocation checks which providers are enabled
     * each time it is called.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}
