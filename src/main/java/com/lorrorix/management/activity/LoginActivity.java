/*
 * Logs a member in with a mobile number and password, and then registers the device for push
 * messages. On open it clears every stored session preference. A valid login click posts
 * LOGIN_CHECK. A successful reply stores the first member record in preferences and copies its
 * three ids into fields. Next, an AsyncTask posts the Firebase token and the Android device id to
 * SAVE_NEW_TOKEN. Only when that second reply succeeds is logged_in set to true and MainActivity
 * started. Both requests share one listener, which uses the CALL_API field to tell which reply has
 * arrived.
 */
package com.lorrorix.management.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The two request codes stored in CALL_API. They must differ so that onServiceResponse can
     * pick the right branch.
     */
    private static final int LOGIN = 103;
    private static final int ADD_DEVICE = 104;

    private TextView tv_login;
    private TextView tv_new_member;
    private TextView tv_forgot_pswd;
    private EditText et_mobile, et_password;

    private Activity activity = this;
    private Context context = this;

    /**
     * Holds the last request started. A reply is read as the kind of call set here, so this field
     * must be set before each request goes out.
     */
    private int CALL_API;
    private String password;
    /**
     * Set on the first back press and cleared 3 seconds later. A second press inside that window
     * leaves the screen.
     */
    private Boolean exit = false;

    /**
     * Set from the login reply and then read by AddTokenAT. They stay null until a login succeeds.
     */
    private String MDID;
    private String ADID;
    private String MDSID;

    /**
     * Firebase registration token, read in funSaveDeviceDetails. It is sent to the server and
     * saved to preferences once the device is added.
     */
    private String Token;
    private String mob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Utils.setupUI(findViewById(R.id.rl_login_main), this);
        funcInitialise();
    }

    private void funcInitialise() {
        et_mobile = findViewById(R.id.et_mobile);
        et_password = findViewById(R.id.et_password);
        tv_new_member = findViewById(R.id.tv_new_member);
        tv_forgot_pswd = findViewById(R.id.tv_forgot_pswd);
        tv_login = findViewById(R.id.tv_login);

        tv_login.setOnClickListener(this);
        tv_new_member.setOnClickListener(this);
        tv_forgot_pswd.setOnClickListener(this);

        // Every time this screen starts, it wipes the stored session: it marks the user logged out
        // and blanks the stored identity fields. Any later screen that reads these keys sees an
        // empty session until a new login finishes.
        PreferenceHelper.putToPreference(context,"logged_in",false);
        PreferenceHelper.putToPreference(context,"mobile_number","");
        PreferenceHelper.putToPreference(context,"password","");
        PreferenceHelper.putToPreference(context,"Name","");
        PreferenceHelper.putToPreference(context,"ADID","");
        PreferenceHelper.putToPreference(context,"MDID","");
        PreferenceHelper.putToPreference(context,"MDSID","");
        PreferenceHelper.putToPreference(context,"USER_ROLE","");
        PreferenceHelper.putToPreference(context,"JOIN_DATE","");
    }

    @Override
    public void onBackPressed() {

        if (exit)
        {
            super.onBackPressed();
        }
        else
        {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
            // postDelayed runs on the main thread after 3 * 1000 = 3000 ms. A press at 0 s
            // followed by one at 2 s exits; a second press at 4 s only shows the toast again.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_forgot_pswd:
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login:
                // Both values are trimmed, so a password with leading or trailing spaces is sent
                // without them.
                mob = et_mobile.getText().toString().trim();
                password = et_password.getText().toString().trim();
                // Each validator is expected to show its own error. The && stops at the first
                // invalid field, so only one message appears.
                if(Utils.funcIsMobileValid(context, mob) && Utils.funcIsPasswordValid(context, password))
                {
                    if (Utils.isNetworkAvailable(activity))
                    {
                        CALL_API = LOGIN;
                        funChkLogin(mob, password);
                    }
                    else
                    {
                        Utils.funcShowAlert(context,"Please check your internet connection!");
                    }}
                break;

            case R.id.tv_new_member:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
        }
    }

    //UNIQUE TOKEN FOR DEVICE


    private void funSaveDeviceDetails() {
        // The app is initialised before the token is read. getToken can return null if no token
        // has been issued yet, and in that case null is put into the request map.
        FirebaseApp.initializeApp(context);
        Token = FirebaseInstanceId.getInstance().getToken();
        new AddTokenAT().execute();
    }





    /**
     * Builds and posts the device-registration request from doInBackground. It runs only after a
     * successful login has filled ADID, MDID, MDSID and Token.
     */
    private class AddTokenAT extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            // Switches the shared listener to the device-registration branch before the request
            // goes out.
            CALL_API = ADD_DEVICE;
            @SuppressLint("HardwareIds")
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("ADID", ADID);
            hashMap.put("MDID", MDID);
            hashMap.put("MDSID", MDSID);
            hashMap.put("OS", "ANDROID");
            hashMap.put("DeviceID", deviceId);
            hashMap.put("Token", Token);
            hashMap.put("Userid", "YOUR_SERVICE_USER_ID");
            hashMap.put("Password", "YOUR_SERVICE_PASSWORD");

            ServiceUtils.makeJSONPostNewRequest(context, "https://association-services.example/AMS-SERVICES.asmx/SAVE_NEW_TOKEN", webServiceListener, hashMap, false);

            return null;
        }
    }

    //LOGIN
    private void funChkLogin(String Mob, String password)
    {
        // Also set by the caller at the click; setting it again here makes every login request
        // route its reply to the LOGIN branch.
        CALL_API = LOGIN;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Mob", Mob);
        hashMap.put("PSWD", password);
        hashMap.put("Userid", "YOUR_SERVICE_USER_ID");
        hashMap.put("Password", "YOUR_SERVICE_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://association-services.example/AMS-SERVICES.asmx/LOGIN_CHECK", webServiceListener, hashMap, true);
    }

    private WebServiceListener webServiceListener = new WebServiceListener()
    {
        @Override
        public void onServiceResponse(String response) {

            // This branch handles the second step of login. Only a true status here finishes the
            // flow: it saves the logged-in flag and token, then replaces this screen with
            // MainActivity.
            if(CALL_API == ADD_DEVICE)
            {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");

                    if (status)
                    {
                        Log.d("SplashScreen","Addtoken Response "+response);

                        // logged_in is set to true only after the device has been registered. A
                        // login that passes LOGIN_CHECK but fails here leaves the member details
                        // stored while logged_in stays false.
                        PreferenceHelper.putToPreference(context,"logged_in",true);
                        PreferenceHelper.putToPreference(context,"notification_token",Token);

                        Intent in = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(in);
                        finish();
                    }
                    else
                    {
                        Utils.funcShowAlert(context,jsonObject.getString("message"));
                    }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                    Utils.createToast(activity,"Oops! something went wrong");
                }

            }

            else if (CALL_API == LOGIN)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    String msg = jsonObject.getString("message");
                    if(status==true)
                    {
                        // A true status with an empty "result" array is treated as a failure and
                        // shows a toast.
                        JSONArray userArray = jsonObject.getJSONArray("result");
                        int size = userArray.length();
                        if (size > 0)
                        {
                            Gson gson =new Gson();
                            // Only the first element is used, even if the array holds more. Gson
                            // maps its JSON keys onto the MemberDetailModel fields.
                            MemberDetailModel memberDetailModel = gson.fromJson(userArray.get(0).toString(), MemberDetailModel.class);

                            if(memberDetailModel != null)
                            {
                                MDSID = memberDetailModel.getMDSID();
                                ADID = memberDetailModel.getADID();
                                MDID = memberDetailModel.getMDID();
                                String MOB = memberDetailModel.getMOB();
                                String NAME = memberDetailModel.getNAME();
                                String PSWD = memberDetailModel.getPSWD();
                                String ROLE = memberDetailModel.getROLE();
                                String DATE = memberDetailModel.getDATE();

                                // The values are stored as the server returned them, including the
                                // password field, under the same keys that were cleared in
                                // funcInitialise.
                                PreferenceHelper.putToPreference(context,"mobile_number",MOB);
                                PreferenceHelper.putToPreference(context,"password",PSWD);
                                PreferenceHelper.putToPreference(context,"Name",NAME);
                                PreferenceHelper.putToPreference(context,"ADID",ADID);
                                PreferenceHelper.putToPreference(context,"MDID",MDID);
                                PreferenceHelper.putToPreference(context,"MDSID",MDSID);
                                PreferenceHelper.putToPreference(context,"USER_ROLE",ROLE);
                                PreferenceHelper.putToPreference(context,"JOIN_DATE",DATE);

                                // Chains the second request. The member ids must already be in the
                                // fields, because AddTokenAT reads them when it builds its map.
                                funSaveDeviceDetails();
                            }
                            else {
                                Utils.createToast(activity,"Oops! something went wrong");
                            }

                        }
                        else {
                            Utils.createToast(activity,"Oops! something went wrong");
                        }

                    }else {
                        // On a false status the server's message is shown as it is, and nothing is
                        // stored.
                        Utils.funcShowAlert(context,msg);
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    Utils.createToast(activity,"Oops! something went wrong");
                }

            }
        }

        @Override
        public void onServiceError(VolleyError response) {
            // Network and HTTP failures from either request end up here, turned into a toast by
            // handleVolleyError.
            Utils.createToast(activity,Utils.handleVolleyError(response));

        }
    };

}
