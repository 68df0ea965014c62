/*
 * Drives the login screen from credential entry to the main module screen. A login runs as one
 * RxJava chain: it fetches a per-user RSA public key, encrypts the password with it, exchanges it
 * for an access token, and fetches the user's details. On success the token goes to shared
 * preferences and the user record to the login database. A fixed sequence of AsyncTasks then
 * follows: local sync, ticket allocation, office authorities (only for office "1"), and the branch
 * list, after which ModuleScreenActivity opens. The tasks share responseUser, response_string and
 * one barProgressDialog field. Login errors relaunch this activity with a "status" extra that
 * onCreate shows as a Snackbar.
 */
package com.obdanix.overduereport;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdanix.overduereport.dbhelpers.BranchesDetailsDbHelper;
import com.obdanix.overduereport.dbhelpers.CommonDbHelper;
import com.obdanix.overduereport.dbhelpers.LoginDbHelper;
import com.obdanix.overduereport.utils.CommonUtils;
import com.obdanix.overduereport.utils.network.LightNetwork;
import com.obdanix.overduereport.utils.network.NetworkProvider;
import com.obdanix.overduereport.utils.network.RequestAuth;
import com.obdanix.overduereport.utils.network.ResponseAuth;
import com.obdanix.overduereport.utils.network.ResponsePublicKey;
import com.obdanix.overduereport.utils.network.ResponseUserDetails;
import com.obdanix.overduereport.utils.network.UrlBuilder;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class LoginActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made by
     * requestPermission and by the rationale dialog.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    private EditText username_et, password_et;
    private Button login_button;


    /**
     * Built during field initialisation, before onCreate, with the activity as context. The
     * derived loginCommonDbHelper holds the logged-in user record that setupUser rewrites and
     * onResume checks.
     */
    LoginDbHelper loginDbHelper = new LoginDbHelper(this);
    CommonDbHelper loginCommonDbHelper = loginDbHelper.getCommonDbHelper();


    /**
     * Assigned in onCreate. GetBranchlistTask empties its common helper and refills it with the
     * fetched branches.
     */
    BranchesDetailsDbHelper branchesDetailsDbHelper;
    CommonDbHelper branchdetailscommondbhelper;

    /**
     * Raw body of the most recent HTTP response, overwritten by whichever task ran last; each task
     * parses it immediately after reading.
     */
    private String response_string;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        login_button = findViewById(R.id.login_button);
        username_et = findViewById(R.id.username_et);
        password_et = findViewById(R.id.password_et);

        new CommonFunction().syncVersion(this);
        // showLoginError restarts this activity with a "status" extra, so the error message is
        // shown here after the restart.
        if (getIntent().hasExtra("status")) {
            Snackbar.make(login_button, getIntent().getStringExtra("status"), Snackbar.LENGTH_LONG).show();
        }

        branchesDetailsDbHelper = new BranchesDetailsDbHelper(this);
        branchdetailscommondbhelper = branchesDetailsDbHelper.getCommonDbHelper();


        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so an offline user sees only the
                // internet message even when the fields are empty.
                if (new ConnectionDetector(LoginActivity.this).isConnectingToInternet()) {
                    if (checkValidations()) {
                        logUserIn(username_et.getText().toString(), password_et.getText().toString());
                    }
                } else {

                    Snackbar.make(login_button, "Please connect to internet.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                }
            }
        });

        // If the package lookup fails, the stack trace is printed and the version label keeps its
        // layout text.
        String versionName="";
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;

            ((TextView)findViewById(R.id.version_name)).setText("Version : "+versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs on every creation while any of the four permissions is missing; the answer arrives
        // in onRequestPermissionsResult.
        if (!checkPermission()) {
            requestPermission();
        }

    }
    /**
     * Decodes the Base64 key as an X.509 SubjectPublicKeyInfo and builds an RSA public key from
     * it. It encrypts the password's default-charset bytes with PKCS#1 v1.5 padding and returns
     * the ciphertext as Base64. With this padding the plaintext must be at least 11 bytes shorter
     * than the key: a 2048-bit (256-byte) key takes at most 245 bytes. Longer input makes doFinal
     * throw, and the exception reaches the chain's error consumer.
     */
    private static String encryptPassword(String publickKeyValue, String password) throws Exception {
        byte[] publicBytes = Base64.decode(publickKeyValue, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        byte[] encryptedBytes = cipher.doFinal(password.getBytes());
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    /**
     * The Disposable returned by subscribe is not kept, which is why the CheckResult lint warning
     * is suppressed.
     */
    @SuppressLint("CheckResult")
    private void logUserIn(final String userName, final String password) {
        final LightNetwork networkInterface = NetworkProvider.getNetworkInterface(this);
        // Made non-cancellable so a second login cannot start while the chain is still running;
        // both consumers dismiss it.
        final ProgressDialog barProgressDialog = new ProgressDialog(this);
        barProgressDialog.setCancelable(false);
        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        barProgressDialog.show();

        // the user's own access token is stored together with the user's details
        networkInterface.getPublicKey(userName)
                        .flatMap(new Function<ResponsePublicKey, SingleSource<ResponseAuth>>() {
                            @Override
                            public SingleSource<ResponseAuth> apply(ResponsePublicKey responsePublicKey) throws Exception {
                                // Runs on the io scheduler, because subscribeOn applies to the
                                // whole chain. The key is requested per username, so the
                                // encryption step must follow the key response and precede
                                // getAuthToken.
                                String encryptedPassword = encryptPassword(responsePublicKey.getKeyValue(), password);

                                return networkInterface.getAuthToken(new RequestAuth(userName ,encryptedPassword));
                            }
                        }).flatMap(new Function<ResponseAuth, SingleSource<ResponseUserDetails>>() {
                            @Override
                            public SingleSource<ResponseUserDetails> apply(ResponseAuth responseAuth) throws Exception {
                                String userAccessToken = responseAuth.getAccessToken();
                                // Zipping with Single.just(userAccessToken) carries the token into
                                // the details object. The subscriber then receives one object
                                // holding both, and setupUser reads the token from it.
                                return Single.zip(Single.just(userAccessToken),
                                        networkInterface.getUserDetails(userAccessToken),
                                        new BiFunction<String, ResponseUserDetails, ResponseUserDetails>() {
                                            @Override
                                            public ResponseUserDetails apply(String accessToken, ResponseUserDetails responseUserDetails) throws Exception {
                                                responseUserDetails.setAccessToken(accessToken);
                                                return responseUserDetails;
                                            }
                                        });
                            }
                        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseUserDetails>() {
                    @Override
                    public void accept(ResponseUserDetails responseUserDetails) throws Exception {
                        // Runs on the main thread because of observeOn. setupUser must run before
                        // LocalDataSyncTask, because later tasks read the responseUser it assigns.
                        hideProgressBar(barProgressDialog);
                        setupUser(responseUserDetails, barProgressDialog);
                        new LocalDataSyncTask().execute();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgressBar(barProgressDialog);
                        showLoginError(throwable);
                    }
                });
    }

    /**
     * Any HttpException with code 401 or 505 gives the credentials message. Every other throwable
     * gives the connection-lost message, including other HTTP codes, encryption failures and IO
     * errors. Both paths start a fresh LoginActivity and finish this one, so the message shows
     * through onCreate.
     */
    private void showLoginError(Throwable throwable) {
        if(throwable instanceof HttpException){
            HttpException e = (HttpException) throwable;
            if(e.code() == HttpURLConnection.HTTP_UNAUTHORIZED || e.code() == 505){
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("status", "Authentication Error ! Please check Username & Password.");
                startActivity(intent);
                finish();
                return;
            }
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("status", "Internet connection lost in between.");
        startActivity(intent);
        finish();
    }

    private ResponseUserDetails responseUser;
    /**
     * Stores the user in responseUser for the later tasks. commit writes the token to the "main"
     * preferences synchronously. The user is then saved as one JSON row after clearing the table,
     * so the table holds at most one record, which is the record onResume looks for.
     */
    private void setupUser(ResponseUserDetails responseUserDetails, ProgressDialog barProgressDialog) {
        responseUser = responseUserDetails;
        SharedPreferences.Editor editor = getSharedPreferences("main", MODE_PRIVATE).edit();
        editor.putString("AccessToken", responseUserDetails.getAccessToken());
        editor.commit();

        //insert user data in commondb
        loginCommonDbHelper.deleteAll();
        JSONObject login_json = new JSONObject();
        try {
            loginCommonDbHelper.deleteAll();
            login_json.put("username", responseUserDetails.getUsername());
            login_json.put("userId", responseUserDetails.getUserId());
            login_json.put("base64EncodedAuthenticationKey", responseUserDetails.getAccessToken());
            login_json.put("officeId", responseUserDetails.getOfficeId());
            login_json.put("officeName", responseUserDetails.getOfficeName());
            login_json.put("staffDisplayName", responseUserDetails.getStaffDisplayName());
            login_json.put("staffId", responseUserDetails.getStaffId());
            // "others" is always stored as an empty string.
            login_json.put("others","");
            loginCommonDbHelper.insert(login_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The null and isShowing guards make a second call, or a call after the dialog is gone, do
     * nothing.
     */
    private void hideProgressBar(ProgressDialog barProgressDialog) {
        if(barProgressDialog!=null && barProgressDialog.isShowing()){
            barProgressDialog.dismiss();
        }
    }


    /**
     * Chooses the next step by the user's office id. A null id shows a toast and stops, so no
     * screen change follows. Id "1" fetches the office mapping through GetOfficeAutho. A non-empty
     * result goes on to the branch list, and an empty one logs out completely. Any other id is
     * saved as the only authorised office before the branch list loads; for example, officeId "7"
     * is saved as {"7":""}.
     */
    private void pullAfterTicketAllocation() {
        if(responseUser.getOfficeId()==null){
            CommonUtils.showToastL(this, "Office ID not allocated");
        }else if(responseUser.getOfficeId().equals("1")){
            new GetOfficeAutho(new LoginSyncListner() {
                @Override
                public void next(Object jsonObject) {
                    JSONObject officeAuthos = (JSONObject) jsonObject;
                    // org.json's names() returns null for an object with no keys, so both checks
                    // are needed before reading its length.
                    if(officeAuthos.names()!=null && officeAuthos.names().length()>0) {
                        getBranchlistTask();
                    }else{
                        ModuleScreenActivity.docompleteLogout(LoginActivity.this);
                    }
                }
            }, responseUser).execute();
        }else{
            JSONObject officeAuthos = new JSONObject();
            try {
                officeAuthos.put(responseUser.getOfficeId(), "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveOfficeAuthos(this, officeAuthos);
            getBranchlistTask();
        }
    }

    private void getBranchlistTask() {
        // The listener does nothing; GetBranchlistTask itself opens the module screen on success.
        new GetBranchlistTask(new LoginSyncListner() {
            @Override
            public void next(Object jsonObject) {
            }
        }).execute();
    }

    /**
     * Saved in the "mamcm" preferences as a JSON string whose keys are office ids and whose values
     * are empty strings; commit writes synchronously.
     */
    public static void saveOfficeAuthos(Context context, JSONObject officeAuthos){
        SharedPreferences.Editor editor =  context.getSharedPreferences("mamcm", MODE_PRIVATE).edit();
        editor.putString("officeAuthos", officeAuthos.toString());
        editor.commit();
    }

    public static void saveTicketAllocation(Context context, JSONObject ticketAllocation){
        SharedPreferences.Editor editor = context.getSharedPreferences("mamcm", MODE_PRIVATE).edit();
        editor.putString("ticketAllocation", ticketAllocation.toString());
        editor.commit();
    }
    /**
     * commit runs even when the key was absent; in that case the editor has no changes to write.
     */
    public static void removeTicketAllocation(Context context){
        SharedPreferences preferences = context.getSharedPreferences("mamcm", MODE_PRIVATE);
        SharedPreferences.Editor editor =  preferences.edit();
        if(preferences.contains("ticketAllocation")) {
            editor.remove("ticketAllocation");
        }
        editor.commit();
    }

    /**
     * Both fields are checked separately, so each empty one gets its own error and Snackbar. Only
     * exact empty strings are rejected, so whitespace-only input passes. Any exception falls
     * through to returning true.
     */
    private boolean checkValidations() {
        try {
            if (username_et.getText().toString().equals("") || password_et.getText().toString().equals("")) {
                if (username_et.getText().toString().equals("")) {
                    username_et.setError("Username can't be Empty.");
                    Snackbar.make(login_button, "Username can't be Empty.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                if (password_et.getText().toString().equals("")) {
                    password_et.setError("Password can't be Empty.");
                    Snackbar.make(login_button, "Password can't be Empty.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty first record means setupUser has already stored a user. The activity then
        // jumps to ModuleScreenActivity, and NEW_TASK|CLEAR_TASK removes this screen from the back
        // stack.
        if(loginCommonDbHelper.getFirstRecord().length()!=0) {
            Intent intent = new Intent(this, ModuleScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }
    }


    /**
     * One dialog field is shared by the tasks below. Each onPreExecute replaces it and the
     * matching onPostExecute closes it; the tasks start one after another, so only one is on
     * screen at a time.
     */
    private ProgressDialog barProgressDialog;

    /**
     * Runs SyncAll after login. An empty status string means success and starts the ticket
     * allocation fetch. Any other status is shown as a Snackbar, and the sequence stops there.
     */
    class LocalDataSyncTask  extends AsyncTask<Void, Void, Void> {

        private String status;
        public String problemString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            barProgressDialog = new ProgressDialog(LoginActivity.this);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Logging in...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread and receives the dialog created in onPreExecute.
            status = new SyncAll().sync(LoginActivity.this, barProgressDialog);
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            super.onPostExecute(param);

            barProgressDialog.cancel();
            if (status.equals("")) {
                // The listener ignores its argument, so pullAfterTicketAllocation runs whether the
                // fetch returned JSON or "error".
                new getTicketAllocation(new LoginSyncListner() {
                    @Override
                    public void next(Object jsonObject) {
                        pullAfterTicketAllocation();
                    }
                }, responseUser).execute();
            } else {
                Snackbar.make(login_button, status, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

        }
    }


    /**
     * Called on the main thread from onPostExecute. The argument may be a JSONObject, the string
     * "error", or null, so each implementation must know which task calls it before casting.
     */
    public interface LoginSyncListner{
        public void next(Object jsonObject);
    }

    /**
     * GETs the ticket allocation for the user's staff id. Only an HTTP 200 body is parsed into
     * responseObject. Any other code, or any exception, leaves responseObject null; nothing is
     * saved in that case and the listener receives "error".
     */
    class getTicketAllocation extends AsyncTask<Void, Void, Void> {

        private String status;
        JSONObject authoOffices = new JSONObject();
        public String problemString = "";
        LoginSyncListner loginSyncListner;
        ResponseUserDetails loginResponse;
        public getTicketAllocation(LoginSyncListner loginSyncListner, ResponseUserDetails loginResponse){
            this.loginSyncListner = loginSyncListner;
            this.loginResponse = loginResponse;
        }

        JSONObject responseObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            barProgressDialog = new ProgressDialog(LoginActivity.this);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Geting office authentication...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The staff id is appended to the query string without encoding.
                String url = "https://portal.example/lmfi_portal_v2/api_search_ticket_allocation_new.php?staffId=" + loginResponse.getStaffId();
                UrlBuilder urlBuilder = new UrlBuilder(url);
                HttpURLConnection httpsURLConnection = CommonFunction.prepareHttpGetRequest(urlBuilder, LoginActivity.this);
                int responseCode = httpsURLConnection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    StringBuilder responseStrBuilder = new StringBuilder();

                    String inputStr;
                    // readLine strips line breaks, so the body is rejoined without them before
                    // JSON parsing.
                    while ((inputStr = streamReader.readLine()) != null)
                        responseStrBuilder.append(inputStr);

                    streamReader.close();
                    response_string = responseStrBuilder.toString();
                    responseObject = new JSONObject(response_string);
                }
            } catch (Exception e) {
                problemString = "Network Error";
                status = "Please enter valid username and password";
                Log.d("exception", e.toString(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            super.onPostExecute(param);
            barProgressDialog.dismiss();
            if (responseObject != null) {
                // The parsed JSON is saved under "ticketAllocation" before the listener runs, so
                // the next step can read it from preferences.
                saveTicketAllocation(LoginActivity.this, responseObject);
                loginSyncListner.next(responseObject);
            }else{
                loginSyncListner.next("error");
            }
        }
    }

    /**
     * Fetches the staff-to-office mapping report and keeps the offices linked to this user's id.
     * onPostExecute always saves and passes on authoOffices. After a failed fetch it is therefore
     * empty, which makes the listener in pullAfterTicketAllocation log out.
     */
    class GetOfficeAutho extends AsyncTask<Void, Void, Void> {

        private String status;
        JSONObject authoOffices = new JSONObject();
        public String problemString = "";
        LoginSyncListner loginSyncListner;
        ResponseUserDetails loginResponse;
        public GetOfficeAutho(LoginSyncListner loginSyncListner, ResponseUserDetails loginResponse){
            this.loginSyncListner = loginSyncListner;
            this.loginResponse = loginResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            barProgressDialog = new ProgressDialog(LoginActivity.this);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Geting office authentication...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = "https://api.lending.example/fineract-provider/api/v1/runreports/Office%20Staff%20Mapping%20-%20API?pretty=true";
                UrlBuilder urlBuilder = new UrlBuilder(url);
                HttpsURLConnection httpsURLConnection = CommonFunction.prepareGetRequest(urlBuilder, LoginActivity.this);
                int responseCode = httpsURLConnection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    StringBuilder responseStrBuilder = new StringBuilder();

                    String inputStr;
                    while ((inputStr = streamReader.readLine()) != null)
                        responseStrBuilder.append(inputStr);

                    streamReader.close();
                    response_string = responseStrBuilder.toString();
                    JSONArray response_rows = new JSONObject(response_string).getJSONArray("data");



                    String userId = loginResponse.getUserId();
                    // each row holds the user id first and an office id second
                    for (int i = 0; i < response_rows.length(); i++) {
                        JSONArray row = response_rows.getJSONObject(i).getJSONArray("row");
                        if(row.getString(0).equals(userId)){
                            authoOffices.put(row.getString(1), "");
                        }
                    }
                }
            } catch (Exception e) {
                problemString = "Network Error";
                status = "Please enter valid username and password";
                Log.d("exception", e.toString(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            super.onPostExecute(param);
            barProgressDialog.dismiss();
            saveOfficeAuthos(LoginActivity.this, authoOffices);
            loginSyncListner.next(authoOffices);
        }
    }


    /**
     * Downloads the office list, replaces the branch table with it, and then opens the module
     * screen. The response code is read but not checked before the body is read.
     */
    class GetBranchlistTask extends AsyncTask<Void, Void, Void> {

        private String status;
        public String problemString = "";
        LoginSyncListner loginSyncListner;
        public GetBranchlistTask(LoginSyncListner loginSyncListner){
            this.loginSyncListner = loginSyncListner;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            barProgressDialog = new ProgressDialog(LoginActivity.this);
            barProgressDialog.setCancelable(false);
            barProgressDialog.setTitle("Getting Branches...");
            barProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = "https://api.lending.example/fineract-provider/api/v1/offices?pretty=true";
                UrlBuilder urlBuilder = new UrlBuilder(url);
                HttpsURLConnection httpsURLConnection = CommonFunction.prepareGetRequest(urlBuilder, LoginActivity.this);
                int responseCode = httpsURLConnection.getResponseCode();

                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    StringBuilder responseStrBuilder = new StringBuilder();

                    String inputStr;
                    while ((inputStr = streamReader.readLine()) != null)
                        responseStrBuilder.append(inputStr);

                    streamReader.close();
                    response_string = responseStrBuilder.toString();
                    JSONArray response = new JSONArray(response_string);
                // The table is cleared only after the body has parsed as an array, so a body that
                // fails to parse leaves the old rows in place.
                branchdetailscommondbhelper.deleteAll();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject branchObject = response.optJSONObject(i);

                        String branchId = branchObject.optString("id");
                        String branchname = branchObject.optString("name");

                        // Offices with ids "1", "22" and "4" are not stored; every other office
                        // becomes one branch row.
                        if (branchId.equals("1") || branchId.equals("22") || branchId.equals("4") ){

                        } else {
                            JSONObject json_data = new JSONObject();

                            // These fields use getString, while the filter uses optString. An
                            // office without "nameDecorated" therefore throws here, leaving the
                            // rows inserted before it, and sets problemString.
                            json_data.put("branch_id", branchObject.getString("id"));
                            json_data.put("branch_name", branchObject.getString("name"));
                            json_data.put("branch_name_decorated", branchObject.getString("nameDecorated"));

                            branchdetailscommondbhelper.insert(json_data);
                        }
                    }

                // The table is read back only so its contents can be logged.
                JSONArray info=  branchdetailscommondbhelper.getAll("");

                Log.d("LoginActivity_infommm",info.toString());

            } catch (Exception e) {
                problemString = "Network Error";
                status = "Please enter valid username and password";
                Log.d("exception", e.toString(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            super.onPostExecute(param);
            barProgressDialog.dismiss();
            // Any exception in doInBackground keeps the user on this screen with a Snackbar. The
            // user record is already stored by then, so the next onResume goes straight to
            // ModuleScreenActivity.
            if (!problemString.equals("")) {
                Snackbar.make(login_button, problemString, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                return;
            }
            // Opened with NEW_TASK|CLEAR_TASK, so Back from the module screen does not return to
            // login.
            loginSyncListner.next(null);
            Intent intent = new Intent(LoginActivity.this, ModuleScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }
    }


    /**
     * Returns true only when storage, coarse location, fine location and phone state are all
     * granted.
     */
    private boolean checkPermission() {
        int storageResult = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        int coarseLocationResult = ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION);
        int fineLocationResult = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);
        int phoneStateResult = ContextCompat.checkSelfPermission(this, READ_PHONE_STATE);
        return storageResult == PackageManager.PERMISSION_GRANTED &&
                coarseLocationResult == PackageManager.PERMISSION_GRANTED &&
                fineLocationResult == PackageManager.PERMISSION_GRANTED &&
                phoneStateResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // The order of this array sets the order of grantResults, which onRequestPermissionsResult
        // reads by index 0 to 3; the rationale dialog repeats the same order.
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION,
                        ACCESS_FINE_LOCATION, READ_PHONE_STATE},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Android delivers empty result arrays when the request is interrupted; in that
                // case nothing is shown.
                if (grantResults.length > 0) {

                    boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean coarseLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean fineLocationAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean phoneStateAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    if (storageAccepted && coarseLocationAccepted && fineLocationAccepted && phoneStateAccepted) {
                        Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                        // The rationale is checked only for the storage permission. When it
                        // applies, the dialog asks again for all four permissions; otherwise only
                        // the "Permission Denied" toast appears.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION,
                                                                    ACCESS_FINE_LOCATION, READ_PHONE_STATE},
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
     * Cancel has no listener, so it only closes the dialog and no new request is made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
