/*
 * Decides where the app starts. It first asks the GET_VERSION service for the current version, and
 * a newer version opens UpdateActivity. Otherwise a logged-in user with a stored mobile number has
 * their member details refreshed, then the push token saved if it changed, before MainActivity
 * opens; everyone else goes to LoginActivity. All three requests share one WebServiceListener, and
 * the CALL_API field records which request was sent last so the listener knows how to read each
 * reply.
 */
package com.lorrorix.management.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.lorrorix.management.R;
import com.lorrorix.management.listeners.WebServiceListener;
import com.lorrorix.management.models.MemberDetailModel;
import com.lorrorix.management.utils.PreferenceHelper;
import com.lorrorix.management.utils.ServiceUtils;
import com.lorrorix.management.utils.Utils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Delay for every postDelayed hand-off; at 0 the Runnable runs on a later pass of the main
     * looper rather than inside the response handler.
     */
    int SPLASH_TIME_OUT = 0;
    private Context context = SplashScreenActivity.this;
    /**
     * refreshedToken is the Firebase token read at startup, and token is the last one the server
     * accepted, stored under notification_token; comparing them decides whether SAVE_NEW_TOKEN is
     * called.
     */
    private String refreshedToken;
    private String token;
    private boolean loged_in;
    private String mob_no;
    /**
     * Ids read from preferences. ADID and MDID are overwritten by the member details reply before
     * the token request sends them, while MDSID is only read here.
     */
    private String ADID, MDID, MDSID;
    private static final int MEMBER_DETAILS = 103;
    private static final int ADD_DEVICE = 105;
    private static final int UPDATE = 106;
    // Which request the shared listener is currently answering
    private int CALL_API;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        // Firebase is initialised before getToken is called. getToken can return null when no
        // token has been issued yet, and that null is then sent as Token and compared below.
        FirebaseApp.initializeApp(context);
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        token = PreferenceHelper.getFromPreference(context, "notification_token", null);

        Log.d("SplashScreen", "refreshed token " + (refreshedToken != null ? "present" : "null"));
        Log.d("SplashScreen", "preference token " + (token != null ? "present" : "null"));

        loged_in = PreferenceHelper.getFromPreference(context, "logged_in", false);
        mob_no = PreferenceHelper.getFromPreference(context, "mobile_number", null);
        ADID = PreferenceHelper.getFromPreference(context, "ADID", null);
        MDID = PreferenceHelper.getFromPreference(context, "MDID", null);
        MDSID = PreferenceHelper.getFromPreference(context, "MDSID", null);


        // Every launch starts with the version check; the login and token steps only run from its
        // reply.
        funchkUpdate();
    }

    /**
     * Sends the device's ANDROID_ID and the current Firebase token together with the stored ids.
     * doInBackground only builds the map and hands it to ServiceUtils, returning null; the reply
     * arrives through the shared listener.
     */
    private class AddTokenAT extends AsyncTask<String, String, String> {

        @SuppressLint("HardwareIds")
        @Override
        protected String doInBackground(String... params) {
            // Set before the request is made so the reply is read by the ADD_DEVICE branch.
            CALL_API = ADD_DEVICE;
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("ADID", ADID);
            hashMap.put("MDID", MDID);
            hashMap.put("MDSID", MDSID);
            hashMap.put("OS", "ANDROID");
            hashMap.put("DeviceID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            hashMap.put("Token", refreshedToken);
            hashMap.put("Userid", "YOUR_SERVICE_USER_ID");
            hashMap.put("Password", "YOUR_SERVICE_PASSWORD");

            ServiceUtils.makeJSONPostNewRequest(context, "https://ams.association.example/AMS-SERVICES.asmx/SAVE_NEW_TOKEN", webServiceListener, hashMap, false);
            return null;
        }
    }

    /**
     * Looks up the member by the stored MDSID; it is only called from the version reply once a
     * login and a mobile number are known.
     */
    private void funcGetMemberDetails() {
        CALL_API = MEMBER_DETAILS;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ID", MDSID);
        hashMap.put("Userid", "YOUR_SERVICE_USER_ID");
        hashMap.put("Password", "YOUR_SERVICE_PASSWORD");

        ServiceUtils.makeJSONPostNewRequest(context, "https://ams.association.example/AMS-SERVICES.asmx/GET_MEMBER_DETAILS", webServiceListener, hashMap, true);

    }


    private WebServiceListener webServiceListener = new WebServiceListener() {
        @Override
        public void onServiceResponse(String response) {

            // Branch order matters. Each branch only starts a request whose check comes earlier in
            // this chain (UPDATE starts MEMBER_DETAILS, MEMBER_DETAILS starts ADD_DEVICE), so a
            // single reply never runs two branches even though CALL_API changes inside it.
            if (CALL_API == ADD_DEVICE) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");

                    // Only a successful save stores refreshedToken as the accepted token, so a
                    // failed save is retried on the next launch. MainActivity opens either way,
                    // even after a JSONException.
                    if (status) {

                        Log.d("SplashScreen", "Addtoken Response " + response);
                        PreferenceHelper.putToPreference(context, "notification_token", refreshedToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent in = new Intent(SplashScreenActivity.this, MainActivity.class);
                SplashScreenActivity.this.startActivity(in);
                SplashScreenActivity.this.finish();
            }
            if (CALL_API == MEMBER_DETAILS) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    String msg = jsonObject.getString("message");
                    if (status) {

                        Log.d("SplashScreen", "Member Details Api Response received");

                        // Only the first element of result is used. An empty array skips the
                        // preference update, but the token step still runs.
                        JSONArray userArray = jsonObject.getJSONArray("result");
                        int size = userArray.length();
                        if (size > 0) {
                            Gson gson = new Gson();
                            MemberDetailModel model = gson.fromJson(userArray.get(0).toString(), MemberDetailModel.class);
                            if (model != null) {
                                ADID = model.getADID();
                                MDID = model.getMDID();
                                String MOB = model.getMOB();
                                String NAME = model.getNAME();
                                String PSWD = model.getPSWD();
                                String ROLE = model.getROLE();
                                String DATE = model.getDATE();

                                // These values replace the ones stored at the last login. ADID and
                                // MDID were also copied into fields above so that AddTokenAT sends
                                // the fresh ones.
                                PreferenceHelper.putToPreference(context, "mobile_number", MOB);
                                PreferenceHelper.putToPreference(context, "password", PSWD);
                                PreferenceHelper.putToPreference(context, "Name", NAME);
                                PreferenceHelper.putToPreference(context, "ADID", ADID);
                                PreferenceHelper.putToPreference(context, "MDID", MDID);
                                PreferenceHelper.putToPreference(context, "USER_ROLE", ROLE);
                                PreferenceHelper.putToPreference(context, "JOIN_DATE", DATE);
                            }
                        }

                        Log.d("SplashScreen", "Check token not null ");
                        // Example: a stored token "abc" and a Firebase token "ABC" compare equal
                        // ignoring case, so no save is made and MainActivity opens. A null or
                        // empty stored token always triggers a save.
                        if (token != null && token.length() > 0) {

                            if (!token.equalsIgnoreCase(refreshedToken)) {
                                Log.d("SplashScreen", "Refreshed token not equal");

                                new AddTokenAT().execute();
                            } else {
                                Log.d("SplashScreen", "Refreshed token are equal");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent in = new Intent(SplashScreenActivity.this, MainActivity.class);
                                        SplashScreenActivity.this.startActivity(in);
                                        SplashScreenActivity.this.finish();
                                    }
                                }, SPLASH_TIME_OUT);
                            }
                        } else {
                            Log.d("SplashScreen", "Token is null ");
                            new AddTokenAT().execute();
                        }

                    } else {
                        // A false status from member details sends the user to LoginActivity
                        // instead of MainActivity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent in = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                SplashScreenActivity.this.startActivity(in);
                                SplashScreenActivity.this.finish();
                            }
                        }, SPLASH_TIME_OUT);
                    }
                } catch (JSONException e) {
                    Log.d("SplashScreen", "Something went wrong");
                    e.printStackTrace();
                    // A malformed member reply is handled like a network failure. Because CALL_API
                    // is MEMBER_DETAILS, onServiceError still runs the token logic and ends at
                    // MainActivity.
                    onServiceError(null);
                }
            }
            if (CALL_API == UPDATE) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    String msg = jsonObject.getString("message");
                    if (status) {
                        JSONArray updateArray = jsonObject.getJSONArray("result");
                        int size = updateArray.length();
                        if (size > 0) {
                            JSONObject jsonObject1 = updateArray.getJSONObject(0);
                            // A missing or non-numeric VERSION makes Integer.valueOf throw
                            // NumberFormatException, which is caught below. Example: VERSION "102"
                            // gives 102 > 101, so the value is stored as version_code and
                            // UpdateActivity replaces this screen; "101" or lower goes on to the
                            // login checks.
                            String value = jsonObject1.optString("VERSION");
                            Integer version_code = Integer.valueOf(value);
                            if (version_code > 101) {

                                PreferenceHelper.putToPreference(context, "version_code", version_code);
                                Intent intent = new Intent(SplashScreenActivity.this, UpdateActivity.class);
                                SplashScreenActivity.this.startActivity(intent);
                                SplashScreenActivity.this.finish();
                            } else {
                                Log.d("SplashScreen", "Check Loged In");
                                // Skipping login needs both the logged_in flag and a non-empty
                                // stored mobile number; if either is missing the user goes to
                                // LoginActivity.
                                if (loged_in) {
                                    Log.d("SplashScreen", "Already Loged In");
                                    if (mob_no != null && mob_no.length() > 0) {
                                        if (Utils.isNetworkAvailable(SplashScreenActivity.this)) {
                                            Log.d("SplashScreen", "Member Details Api called");
                                            funcGetMemberDetails();
                                        } else {
                                            // No activity is started in this method here; what
                                            // happens next is left to funcShowAlertCallback.
                                            Utils.funcShowAlertCallback(SplashScreenActivity.this, "Please check your internet connection!");
                                        }
                                    } else {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent in = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                                SplashScreenActivity.this.startActivity(in);
                                                SplashScreenActivity.this.finish();
                                            }
                                        }, SPLASH_TIME_OUT);
                                    }
                                } else {
                                    Log.d("SplashScreen", "Already Not Loged In");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent in = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                            SplashScreenActivity.this.startActivity(in);
                                            SplashScreenActivity.this.finish();
                                        }
                                    }, SPLASH_TIME_OUT);
                                }
                            }
                        } else {
                            // An empty result or a false status is handled as an error. With
                            // CALL_API still UPDATE, onServiceError opens LoginActivity.
                            onServiceError(null);
                        }
                    } else {
                        onServiceError(null);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // The toast is shown before the same fallback to LoginActivity.
                    Utils.createToast(SplashScreenActivity.this, "Oops! something went wrong");
                    onServiceError(null);
                }
            }
        }

        @Override
        public void onServiceError(VolleyError response) {
            Log.d("SplashScreen", "Server error");
            // Chooses the fallback from the request that failed. A member details failure still
            // tries the token step and reaches MainActivity, since the stored login is kept. A
            // failed token save goes to MainActivity, and a failed version check goes to
            // LoginActivity.
            if (CALL_API == MEMBER_DETAILS) {
                if (token != null && token.length() > 0) {

                    if (!token.equalsIgnoreCase(refreshedToken)) {
                        new AddTokenAT().execute();
                    } else {
                        Intent in = new Intent(SplashScreenActivity.this, MainActivity.class);
                        SplashScreenActivity.this.startActivity(in);
                        SplashScreenActivity.this.finish();
                    }
                } else {
                    new AddTokenAT().execute();
                }
            } else {
                Intent in = new Intent(SplashScreenActivity.this, CALL_API == ADD_DEVICE ? MainActivity.class : LoginActivity.class);
                SplashScreenActivity.this.startActivity(in);
                SplashScreenActivity.this.finish();
            }
        }
    };

    private void funchkUpdate() {
        // Set before the request so the reply reaches the UPDATE branch.
        CALL_API = UPDATE;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Userid", "YOUR_SERVICE_USER_ID");
        hashMap.put("Password", "YOUR_SERVICE_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://ams.association.example/AMS-SERVICES.asmx/GET_VERSION", webServiceListener, hashMap, false);
    }


}
