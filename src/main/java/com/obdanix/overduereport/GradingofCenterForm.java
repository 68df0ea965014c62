/*
 * Builds a center grading form from a column description kept in shared preferences, scores the
 * chosen answers and stores the result against the selected center. onCreate reads the center id
 * and the form JSON, then fetchDetailsFromJson inflates one input per column and tags each input
 * with its column name. The "Calculate Score" button runs findscore, which reads those tagged
 * views back and adds up the marks from the find*Marks mappers. Submit needs Score and Grade to be
 * filled first. It then recomputes the score, has saveForminSqlite write the answers into the
 * center's existing grading row, and either starts a background sync or closes the screen.
 */
package com.obdanix.overduereport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdanix.overduereport.dbhelpers.CenterGradingDbHelper;
import com.obdanix.overduereport.dbhelpers.CenterNextDayDbHelper;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.LoginDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradingofCenterForm extends AppCompatActivity {

    /**
     * Used to create every question row; it is set in onCreate before fetchDetailsFromJson runs.
     */
    private LayoutInflater layout_inflater;
    /**
     * Parent of all question rows and both buttons; every later findViewWithTag lookup searches
     * below this layout.
     */
    private LinearLayout container_linear;
    private Context context;
    /**
     * Grading table helper; its CommonDbHelper is the one this screen reads and updates.
     */
    private CenterGradingDbHelper centergradingdbhelpr;
    private CommonDbHelper centergradingcommondbhelper;
    private EditText centerid_et;
    /**
     * Center id taken from preferences on open; it selects which grading row is updated on save.
     */
    private String centeridGlobal;
    /**
     * Holds the last "score-grade" string from findscore, for example "70-B".
     */
    private String score_grade = "";
    private TextView centerIdText;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_dd_form);

        context = this;
        pDialog = new ProgressDialog(context);
        // The grading helper has to exist before its CommonDbHelper is taken on the next line.
        centergradingdbhelpr = new CenterGradingDbHelper(context);
        centergradingcommondbhelper = centergradingdbhelpr.getCommonDbHelper();

        layout_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container_linear = findViewById(R.id.container_linear);
        centerid_et = findViewById(R.id.client_id_et);
        centerIdText = findViewById(R.id.clientid_Text);

        SharedPreferences mainSettings = context.getApplicationContext().getSharedPreferences("main", Context.MODE_PRIVATE);
        // The "form" default is what the locked Center ID field shows if no center was stored.
        centeridGlobal = mainSettings.getString("grading_centerID", "form");
        String centerGradingSavedObject = mainSettings.getString("centerGradingObject", "form");
        JSONArray centerGradingSavedObjectArray = centergradingcommondbhelper.getAll("");

        centerIdText.setText("Center ID");
        // The center id is shown but not editable, so the id read back on submit is the stored
        // one.
        centerid_et.setFocusable(false);
        centerid_et.setText(centeridGlobal);

        // The form description must be a JSON object whose "columnHeaderData" array lists the
        // questions. A parse failure leaves the form empty and only logs.
        String form_object = mainSettings.getString("grading_form_object", "form");
        try {
            JSONObject obj = new JSONObject(form_object);
            JSONArray question_array = obj.optJSONArray("columnHeaderData");
            fetchDetailsFromJson(context, question_array);
            // fetchDetailsFromJson shows the dialog itself and builds all views on this thread, so
            // it can be dismissed as soon as the call returns.
            pDialog.dismiss();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ead", "Adasd");
        }
    }

    /**
     * Copies the center id and name from the first next-day row for the current center into the
     * grading row. That row's numeric id comes from the "id" field of the given JSON.
     */
    private void updateCurrentCenterObject(String formQuestion) {
        CenterNextDayDbHelper centernextdaydbhelper = new CenterNextDayDbHelper(this);
        CommonDbHelper centernextdaycommondbhelper = centernextdaydbhelper.getCommonDbHelper();
        JSONArray centerRows = centernextdaycommondbhelper.getAll("where center_id='" + centeridGlobal + "'");


        // Only the first matching center row is used; any further rows for the same id are
        // ignored.
        JSONObject centerObject = centerRows.optJSONObject(0);

        try {
            JSONObject obj = new JSONObject(formQuestion);
            JSONObject updateObj = new JSONObject();
            updateObj.put("centerId", centerObject.optString("center_id"));
            updateObj.put("centerName", centerObject.optString("name"));
            // The row id is stored as a string in the JSON, so it is parsed to an int for the
            // update call.
            centergradingcommondbhelper.update(Integer.parseInt(obj.getString("id")), updateObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inflates one view per question in array order and tags each input with its columnName.
     * saveForminSqlite and findscore later find the inputs by that tag, so column names must be
     * unique within the form. Integer columns get a numeric field, code lookups get a spinner,
     * dates and the automatic columns get nothing, and every other column gets a text field. Both
     * buttons are added only while handling the last question, so an empty array produces no
     * buttons.
     */
    private void fetchDetailsFromJson(final Context context, final JSONArray Question_Array) {

        pDialog.setMessage("Loading...");
        pDialog.show();
        for (int i = 0; i < Question_Array.length(); i++) {
            final JSONObject question_detail = Question_Array.optJSONObject(i);
            String question_title = question_detail.optString("columnName");
            final String question_type = question_detail.optString("columnDisplayType");

            if (question_type.equals("INTEGER")) {
                // Key columns are hidden because the user does not supply them.
                if (question_title.equals("id") || question_title.equals("center_id")) {
                    // don't add id
                } else {
                    View questions_textviews = layout_inflater.inflate(R.layout.form_question_integer, null);
                    LinearLayout question_integer_linear = questions_textviews.findViewById(R.id.question_integer_linear);
                    TextView question_integer_name = questions_textviews.findViewById(R.id.question_integer_name);
                    final EditText question_integer_answer = questions_textviews.findViewById(R.id.answer_edittext);
                    // The tag is the full column name, and saving uses it to map the answer back
                    // to that column.
                    question_integer_answer.setTag(question_title);
                    question_integer_answer.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Long labels move the input below the label instead of beside it; integer
                    // rows switch after 10 characters.
                    if (question_title.length() > 10) {
                        question_integer_linear.setOrientation(LinearLayout.VERTICAL);
                    } else {
                        question_integer_linear.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    question_integer_name.setText(question_title);
                    container_linear.addView(questions_textviews);
                }
            } else if (question_type.equals("CODELOOKUP")) {
                // Lookup column names carry a prefix before "_cd_". The label shown is the part
                // after it, so "Passbook_cd_Passbook" is labelled "Passbook". A name without
                // "_cd_" has no second part for the label.
                String[] splited = question_title.split("_cd_");
                String question_name = splited[1];
                View questions_options = layout_inflater.inflate(R.layout.form_question_options, null);
                LinearLayout question_options_linear = questions_options.findViewById(R.id.question_options_linear);
                TextView question_options_name = questions_options.findViewById(R.id.question_options_name);
                Spinner answer_spinner = questions_options.findViewById(R.id.answer_spinner);
                answer_spinner.setTag(question_title);
                JSONArray sub_options = question_detail.optJSONArray("columnValues");

                // Spinner positions match the order of columnValues, and saving reads back
                // columnValues at the selected position. An entry that fails to parse is skipped
                // here, which would shift every later position by one.
                List<String> options_arrayList = new ArrayList<String>();
                for (int j = 0; j < sub_options.length(); j++) {
                    try {
                        JSONObject sub_options_detail = sub_options.getJSONObject(j);
                        // Only the display value goes into the spinner; the id is looked up again
                        // by position when the form is scored or saved.
                        String sub_option_code_id = sub_options_detail.getString("id");
                        String sub_option = sub_options_detail.getString("value");
                        options_arrayList.add(sub_option);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                        context, android.R.layout.simple_spinner_item, options_arrayList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                answer_spinner.setAdapter(dataAdapter);

                question_options_name.setText(question_name);
                container_linear.addView(questions_options);

            } else if (question_type.equals("DATE") || question_title.equals("Submitted by") || question_title.equals("Date") || question_title.equals("Time")) {
                // filled in automatically on save
            } else {
                View questions_textviews = layout_inflater.inflate(R.layout.form_question_integer, null);
                LinearLayout question_integer_linear = questions_textviews.findViewById(R.id.question_integer_linear);
                TextView question_integer_name = questions_textviews.findViewById(R.id.question_integer_name);
                final EditText question_integer_answer = questions_textviews.findViewById(R.id.answer_edittext);
                question_integer_answer.setTag(question_title);
                question_integer_answer.setInputType(InputType.TYPE_CLASS_TEXT);
                // Score and Grade cannot be typed. Only the Calculate Score button fills them.
                if (question_title.equals("Score") || question_title.equals("Grade")) {
                    question_integer_answer.setFocusable(false);
                }
                // Text rows switch to a vertical layout after 8 characters, a lower limit than the
                // integer rows use.
                if (question_title.length() > 8) {
                    question_integer_linear.setOrientation(LinearLayout.VERTICAL);
                } else {
                    question_integer_linear.setOrientation(LinearLayout.HORIZONTAL);
                }
                question_integer_name.setText(question_title);
                container_linear.addView(questions_textviews);
            }

            // The last pass adds Calculate Score and then Submit, so both buttons sit below every
            // question.
            if (i == Question_Array.length() - 1) {
                final Button submit_btn = new Button(context);
                final Button find_score_btn = new Button(context);
                submit_btn.setText("Submit");
                find_score_btn.setText("Calculate Score");
                container_linear.addView(find_score_btn);
                container_linear.addView(submit_btn);

                find_score_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // find score here

                        score_grade = findscore(Question_Array, context, centerid_et.getText().toString().trim());
                        // These lookups expect the form to contain columns named exactly "Score"
                        // and "Grade".
                        EditText score_et = container_linear.findViewWithTag("Score");
                        EditText grade_et = container_linear.findViewWithTag("Grade");
                        // findscore always joins a non-negative total and a one-letter grade with
                        // a single dash, so index 0 is the score and index 1 is the grade.
                        String score = score_grade.split("-")[0];
                        String grade = score_grade.split("-")[1];

                        grade_et.setText(grade);
                        score_et.setText(score);
                        Log.d("ASd", "ASda");
                    }
                });

                submit_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submit goes ahead only after Calculate Score has filled both fields. The
                        // score is still computed again here, so answers changed after calculating
                        // are scored as they stand now.
                        if (checkValidations(context)) {

                            score_grade = findscore(Question_Array, context, centerid_et.getText().toString().trim());
                            // save to sqlite then upload
                            saveForminSqlite(Question_Array, context, centerid_et.getText().toString().trim(), score_grade);
                            // The form is stored locally before any sync starts, so an offline
                            // submit keeps the answers in the local database.
                            CommonFunction.uploadreset(context);
                            if (new ConnectionDetector(context).isConnectingToInternet()) {
                                new SyncAll().syncApprovesInBackground(context);
                            } else {
                                // Offline, the screen closes and the toast tells the user the form
                                // was only saved locally.
                                finish();
                                Toast.makeText(context, "Form Saved in Local DB.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Collects one answer per column into a JSON object keyed by column name. Integer and text
     * columns store the typed text, lookups store the selected option's id and DATE columns store
     * today's date. The loop skips Score and Grade and adds them afterwards from score_grade,
     * along with the current Date and Time. The whole object is stored as a string in the center's
     * existing grading row, and the row is marked for upload.
     */
    private void saveForminSqlite(JSONArray Question_Array, Context context, String centidTrim, String score_grade) {
        // update sqlite database

        pDialog.setMessage("Loading...");
        pDialog.show();

        JSONObject centerObject = new JSONObject();
        JSONObject answerObject = new JSONObject();
        LoginDbHelper logindbhelper = new LoginDbHelper(context);
        CommonDbHelper logincommondbhelper = logindbhelper.getCommonDbHelper();
        // The first login row supplies the username written into "Submitted by".
        JSONArray loginRows = logincommondbhelper.getAll("");
        JSONObject loginObject = loginRows.optJSONObject(0);

        for (int i = 0; i < Question_Array.length(); i++) {

            final JSONObject question_detail = Question_Array.optJSONObject(i);
            final String question_type = question_detail.optString("columnDisplayType");

            try {
                // locale and dateFormat are written again on every pass with the same values, so
                // the object holds one copy of each.
                answerObject.put("locale", "en");
                answerObject.put("dateFormat", "dd MMMM YYYY");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (question_type.equals("INTEGER")) {
                try {
                    if (question_detail.getString("columnName").equals("id") || question_detail.getString("columnName").equals("center_id")) {

                    } else {
                        String columnName = question_detail.getString("columnName");
                        // The cast expects the tagged view to be an EditText. A missing or
                        // different view throws, the catch logs it, and that column is left out.
                        String answer = ((EditText) container_linear.findViewWithTag(question_detail.getString("columnName"))).getText().toString();
                        answerObject.put(columnName, answer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (question_type.equals("CODELOOKUP")) {
                try {
                    String columnName = question_detail.getString("columnName");
                    Spinner spinner = container_linear.findViewWithTag(question_detail.getString("columnName"));
                    // The selected position indexes columnValues directly. This relies on the
                    // spinner having been filled from the same array in the same order.
                    int position = spinner.getSelectedItemPosition();
                    JSONArray columnValuesArray = question_detail.getJSONArray("columnValues");
                    JSONObject columnValuesObject = columnValuesArray.getJSONObject(position);
                    String columnvalue = columnValuesObject.getString("id");
                    answerObject.put(columnName, columnvalue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (question_type.equals("DATE")) {
                try {
                    String columnName = question_detail.getString("columnName");
                    Calendar cal = Calendar.getInstance();
                    System.out.println("Current time => " + cal.getTime());

                    // Locale.ENGLISH keeps the month name in English whatever the device language.
                    SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                    String formattedDate = df.format(cal.getTime());

                    answerObject.put(columnName, formattedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // "Submitted by" has no input view and is filled from the logged-in username.
                    if (question_detail.getString("columnName").equals("Submitted by")) {
                        answerObject.put(question_detail.getString("columnName"), loginObject.optString("username"));
                    } else if (question_detail.getString("columnName").equals("id") || question_detail.getString("columnName").equals("client_id")) {

                    } else if (question_detail.getString("columnName").equals("Grade") || question_detail.getString("columnName").equals("Score")) {

                    } else {
                        String columnName = question_detail.getString("columnName");
                        String answer = ((EditText) container_linear.findViewWithTag(question_detail.getString("columnName"))).getText().toString();
                        answerObject.put(columnName, answer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // score_grade comes from findscore, so it splits into a numeric score and a grade
            // letter.
            String score = score_grade.split("-")[0];
            String grade = score_grade.split("-")[1];
            answerObject.put("Score", score);
            answerObject.put("Grade", grade);
            answerObject.put("Date", getCurrentdate());
            answerObject.put("Time", getCurrenttime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String answerString = answerObject.toString();
        try {
            centerObject.put("answerObject", answerString);
            // Marks the saved row as waiting to be uploaded.
            centerObject.put("upload_status", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Expects a grading row for this center to exist already; this method only updates it and
        // never inserts one.
        JSONArray alreadysubmittedobj = centergradingcommondbhelper.getAll("where centerId='" + centeridGlobal + "'");
        try {
            String id = alreadysubmittedobj.optJSONObject(0).getString("id");
            centergradingcommondbhelper.update(Integer.parseInt(id), centerObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pDialog.dismiss();
        JSONArray grading_object = centergradingcommondbhelper.getAll("");
        Log.d("login_infommm", grading_object.toString());
    }


    /**
     * Reads the same tagged views as saveForminSqlite. Only the CODELOOKUP branch affects the
     * result: each selected option's id is passed through the eight find*Marks mappers. Each
     * mapper changes its own total only when the column name matches its question. The eight
     * totals are added and the sum is placed in a grade band, and the result is returned as
     * "total-grade".
     */
    private String findscore(JSONArray Question_Array, Context context, String centidTrim) {
        // calculate scores

        JSONObject centerObject = new JSONObject();
        JSONObject answerObject = new JSONObject();
        LoginDbHelper logindbhelper = new LoginDbHelper(context);
        CommonDbHelper logincommondbhelper = logindbhelper.getCommonDbHelper();
        JSONArray loginRows = logincommondbhelper.getAll("");
        JSONObject loginObject = loginRows.optJSONObject(0);

        try {
            centerObject.put("centerId", centidTrim);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One total per scored question, each starting at 0. A question that is missing or has no
        // matching option adds nothing.
        int start_time = 0;
        int attendance = 0;
        int moneyCollection = 0;
        int passbook = 0;
        int centerMeeting = 0;
        int householdVisits = 0;
        int memberDiscipline = 0;
        int repaymentpercentage = 0;
        for (int i = 0; i < Question_Array.length(); i++) {

            final JSONObject question_detail = Question_Array.optJSONObject(i);
            final String question_type = question_detail.optString("columnDisplayType");

            try {
                answerObject.put("locale", "en");
                answerObject.put("dateFormat", "dd MMMM YYYY");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (question_type.equals("INTEGER")) {
                try {
                    if (question_detail.getString("columnName").equals("id") || question_detail.getString("columnName").equals("center_id")) {

                    } else {
                        String columnName = question_detail.getString("columnName");
                        String answer = ((EditText) container_linear.findViewWithTag(question_detail.getString("columnName"))).getText().toString();
                        answerObject.put(columnName, answer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (question_type.equals("CODELOOKUP")) {
                try {
                    String columnName = question_detail.getString("columnName");
                    Spinner spinner = container_linear.findViewWithTag(question_detail.getString("columnName"));
                    int position = spinner.getSelectedItemPosition();
                    JSONArray columnValuesArray = question_detail.getJSONArray("columnValues");
                    JSONObject columnValuesObject = columnValuesArray.getJSONObject(position);
                    String columnvalue = columnValuesObject.getString("id");
                    String columnvaluename = columnValuesObject.getString("value");
                    answerObject.put(columnName, columnvalue);
                    // Every mapper sees every lookup column. For example, a "Passbook_cd_Passbook"
                    // answer changes only passbook, and the other seven mappers return their value
                    // unchanged.
                    start_time = findstarttimemarks(start_time, columnName, columnvaluename, columnvalue);
                    attendance = findAttendanceMarks(attendance, columnName, columnvaluename, columnvalue);
                    moneyCollection = findMoneyCollectedMarks(moneyCollection, columnName, columnvaluename, columnvalue);
                    passbook = findPassbookMarks(passbook, columnName, columnvaluename, columnvalue);
                    centerMeeting = findCenterMeetingmarks(centerMeeting, columnName, columnvaluename, columnvalue);
                    householdVisits = findHouseHoldMarks(householdVisits, columnName, columnvaluename, columnvalue);
                    memberDiscipline = findMemberDisciplinemarks(memberDiscipline, columnName, columnvaluename, columnvalue);
                    repaymentpercentage = findRepaymentMarks(repaymentpercentage, columnName, columnvaluename, columnvalue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (question_type.equals("DATE")) {
                try {
                    String columnName = question_detail.getString("columnName");
                    Calendar cal = Calendar.getInstance();
                    System.out.println("Current time => " + cal.getTime());

                    SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
                    String formattedDate = df.format(cal.getTime());

                    answerObject.put(columnName, formattedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // "Surveyed By" has no input view, so its value comes from the login row
                    // instead.
                    if (question_detail.getString("columnName").equals("Surveyed By")) {
                        answerObject.put(question_detail.getString("columnName"), loginObject.optString("username"));
                    } else if (question_detail.getString("columnName").equals("id") || question_detail.getString("columnName").equals("client_id")) {

                    } else {
                        String columnName = question_detail.getString("columnName");
                        String answer = ((EditText) container_linear.findViewWithTag(question_detail.getString("columnName"))).getText().toString();
                        answerObject.put(columnName, answer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String answerString = answerObject.toString();

        // Each mapper tops out at 10, so the sum runs from 0 to 80. For example,
        // 10+7+10+8+10+5+10+10 gives 70.
        int totalScore = start_time + attendance + moneyCollection + passbook + centerMeeting + householdVisits +
                memberDiscipline + repaymentpercentage;
        String grade = "Z";

        // Bands: 71–80 is A, 64–70 is B, 51–63 is C, 38–50 is D and below 38 is E. A total outside
        // these keeps "Z". A total of 70 falls in B.
        if (totalScore > 70 && totalScore < 81) {
            grade = "A";
        } else if (totalScore > 63 && totalScore < 71) {
            grade = "B";
        } else if (totalScore > 50 && totalScore < 64) {
            grade = "C";
        } else if (totalScore > 37 && totalScore < 51) {
            grade = "D";
        } else if (totalScore < 38) {
            grade = "E";
        }

        // The dash separator is what the button handlers and saveForminSqlite split on.
        return Integer.toString(totalScore) + "-" + grade;
    }

    // Each find*Marks method maps the selected code value id of its question to marks.
    private int findRepaymentMarks(int repaymentpercentage, String columnName, String columnvaluename, String columnvalue) {
        // Matches only this column's full name. Any option id other than the two listed returns
        // the incoming value unchanged.
        if (columnName.equals("YES NO_cd_Repayment is 100 percent")) {
            if (columnvalue.equals("985")) {
                repaymentpercentage = 10;
            } else if (columnvalue.equals("986")) {
                repaymentpercentage = 0;
            }
        }
        return repaymentpercentage;
    }

    private int findMemberDisciplinemarks(int memberDiscipline, String columnName, String columnvaluename, String columnvalue) {
        // Two option ids score 10 and 5. Any other id keeps the previous discipline marks.
        if (columnName.equals("member discipline_cd_Centre Discipline")) {
            if (columnvalue.equals("1142")) {
                memberDiscipline = 10;
            } else if (columnvalue.equals("1143")) {
                memberDiscipline = 5;
            }
        }
        return memberDiscipline;
    }

    private int findHouseHoldMarks(int householdVisits, String columnName, String columnvaluename, String columnvalue) {
        // Three option ids give 10, 0 or 5. An unlisted id keeps the previous value.
        if (columnName.equals("Household visit_cd_Household visit")) {
            if (columnvalue.equals("1139")) {
                householdVisits = 10;
            } else if (columnvalue.equals("1140")) {
                householdVisits = 0;
            } else if (columnvalue.equals("1141")) {
                householdVisits = 5;
            }
        }
        return householdVisits;
    }

    private int findCenterMeetingmarks(int centerMeeting, String columnName, String columnvaluename, String columnvalue) {
        // Three option ids give 10, 5 or 0 for meeting occurrence.
        if (columnName.equals("Centre meetings occurence_cd_Center meeting occurence")) {
            if (columnvalue.equals("1136")) {
                centerMeeting = 10;
            } else if (columnvalue.equals("1137")) {
                centerMeeting = 5;
            } else if (columnvalue.equals("1138")) {
                centerMeeting = 0;
            }
        }
        return centerMeeting;
    }

    private int findPassbookMarks(int passbook, String columnName, String columnvaluename, String columnvalue) {
        // The top mark of 10 belongs to id 1132, which comes last in the chain, and 1133 gives 8.
        if (columnName.equals("Passbook_cd_Passbook")) {
            if (columnvalue.equals("1133")) {
                passbook = 8;
            } else if (columnvalue.equals("1134")) {
                passbook = 0;
            } else if (columnvalue.equals("1132")) {
                passbook = 10;
            }
        }
        return passbook;
    }

    private int findMoneyCollectedMarks(int moneyCollection, String columnName, String columnvaluename, String columnvalue) {
        // Both listed ids score something: 10 for one and 8 for the other, so answering this
        // question adds at least 8.
        if (columnName.equals("YES NO_cd_Money collected by Group volunteer")) {
            if (columnvalue.equals("985")) {
                moneyCollection = 10;
            } else if (columnvalue.equals("986")) {
                moneyCollection = 8;
            }
        }
        return moneyCollection;
    }

    private int findAttendanceMarks(int attendance, String columnName, String columnvaluename, String columnvalue) {
        // Three option ids give 10, 7 or 0 for attendance.
        if (columnName.equals("Attendance_cd_Attendance of members")) {
            if (columnvalue.equals("1129")) {
                attendance = 10;
            } else if (columnvalue.equals("1130")) {
                attendance = 7;
            } else if (columnvalue.equals("1131")) {
                attendance = 0;
            }
        }
        return attendance;
    }

    private int findstarttimemarks(int start_time, String columnName, String columnvaluename, String columnvalue) {
        // Three option ids give 10, 5 or 0 for start time.
        if (columnName.equals("Start time_cd_Start time of Centre")) {
            if (columnvalue.equals("1126")) {
                start_time = 10;
            } else if (columnvalue.equals("1127")) {
                start_time = 5;
            } else if (columnvalue.equals("1128")) {
                start_time = 0;
            }
        }
        return start_time;
    }

    /**
     * Both fields are empty until Calculate Score has run, so this check makes the user calculate
     * before submitting. Whitespace-only text counts as empty.
     */
    private boolean checkValidations(Context c) {
        EditText score_et = container_linear.findViewWithTag("Score");
        EditText grade_et = container_linear.findViewWithTag("Grade");

        // Both lookups expect tagged Score and Grade fields to exist in the form.
        if (score_et.getText().toString().trim().equals("") || grade_et.getText().toString().trim().equals("")) {
            Toast.makeText(c, "Calculate Grade first then Submit.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns today as day-month-year with dashes, using the device's default locale and time
     * zone. It is stored under "Date".
     */
    private String getCurrentdate() {
        Calendar cal = Calendar.getInstance();
        System.out.println("Current time => " + cal.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        return df.format(cal.getTime());
    }

    /**
     * Returns the current time in 24-hour hours:minutes:seconds. It is stored under "Time".
     */
    private String getCurrenttime() {
        Calendar cal = Calendar.getInstance();
        System.out.println("Current time => " + cal.getTime());

        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

        return df.format(cal.getTime());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the stored center id so the next form does not open on the previous center.
        // commit writes the change synchronously.
        getApplicationContext().getSharedPreferences("main", Context.MODE_PRIVATE).edit().remove("grading_centerID").commit();
    }


}
