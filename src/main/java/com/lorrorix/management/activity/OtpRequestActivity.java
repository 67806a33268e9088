/*
 * Checks a one-time code for a mobile number received from the previous screen. It can also ask
 * the server to resend the code. A submit posts VERIFY_OTP; a true status forwards the number and
 * the PARAM2 marker to PasswordActivity and closes this screen. The resend icon posts RESEND_OTP
 * and stays on the screen. Both requests share one listener, which picks its branch by the
 * CALL_API value set just before each request.
 */
package com.lorrorix.management.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrorix.management.R;
import com.lorrorix.management.listeners.WebServiceListener;
import com.lorrorix.management.utils.ServiceUtils;
import com.lorrorix.management.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpRequestActivity extends AppCompatActivity implements View.OnClickListener
{
    private EditText et_otp;
    private Activity activity = this;
    private Context context = this;
    /**
     * PARAM1 (the mobile number) and PARAM2 (the flow marker, for example "FORGOT") are only
     * forwarded. They are null when the launching intent omitted them.
     */
    private String mob_no, param2;

    /**
     * Holds the request that is in flight. ADD_DEVICE is given a branch in the listener, but
     * nothing in this class assigns it.
     */
    private int CALL_API;
    private static final int VERIFY_OTP = 103;
    private static final int RESEND_OTP = 104;
    private static final int ADD_DEVICE = 105;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otprequest);
        Utils.setupUI(findViewById(R.id.rl_otp_request), this);
        // The intent data is read before the views are set up, so mob_no is ready before any click
        // can use it.
        funcGetIntentData();
        funcInitialise();
    }

    private void funcInitialise()
    {
        TextView tv_submit   = findViewById(R.id.tv_submit);
        ImageView ic_resend = findViewById(R.id.ic_resend);
        et_otp = findViewById(R.id.et_otp);
        tv_submit.setOnClickListener(this);
        ic_resend.setOnClickListener(this);
    }


    private void funcGetIntentData() {

        mob_no = getIntent().getStringExtra("PARAM1");
        param2 = getIntent().getStringExtra("PARAM2");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_submit:
                String otp = et_otp.getText().toString().trim();
                // funcIsOtpValid is expected to show its own message. The network check happens
                // inside funcSubmitOtp, not here.
                if (Utils.funcIsOtpValid(context,otp))
                {
                    funcSubmitOtp(otp);
                }
                break;
            case R.id.ic_resend:
                if (Utils.isNetworkAvailable(activity))
                {
                    // The resend request is queued first. The toast then shows at once, without
                    // waiting for the server's reply.
                    funcCallGetOtp(mob_no);
                    Utils.createToast(activity,"Resending OTP..Please wait.");
                    // Looks up the same views again and registers the same listeners again. The
                    // text already typed in the code field is kept.
                    funcInitialise();
                }
                else
                {
                    Utils.funcShowAlert(context,"Please check your internet connection!");
                }

                break;
        }

    }

    private void funcCallGetOtp(String mobile_no) {
        // Set before the request goes out so that the reply goes to the resend branch.
        CALL_API = RESEND_OTP;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Mob", mobile_no);
        hashMap.put("Userid", "YOUR_SERVICE_USER_ID");
        hashMap.put("Password", "YOUR_SERVICE_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://association-services.example/AMS-SERVICES.asmx/RESEND_OTP", webServiceListener, hashMap, true);
    }


    private void funcSubmitOtp(String otp)
    {
        if (Utils.isNetworkAvailable(activity))
        {
            // CALL_API is set only when the network is available, so a failed check leaves the
            // previous value in place.
            CALL_API = VERIFY_OTP;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("OTP", otp);
            hashMap.put("Mob", mob_no);
            hashMap.put("Userid", "YOUR_SERVICE_USER_ID");
            hashMap.put("Password", "YOUR_SERVICE_PASSWORD");
            ServiceUtils.makeJSONPostNewRequest(context, "https://association-services.example/AMS-SERVICES.asmx/VERIFY_OTP", webServiceListener, hashMap, true);
        }
        else
        {
            Utils.funcShowAlert(context,"Please check your internet connection!");
        }

    }

    private WebServiceListener webServiceListener = new WebServiceListener()
    {
        @Override
        public void onServiceResponse(String response)
        {
            // The three branches below are separate ifs, but CALL_API holds one value at a time,
            // so at most one of them runs for each reply.
            if(CALL_API ==VERIFY_OTP)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    String msg = jsonObject.getString("message");
                    if(status==true)
                    {
                        // A verified code with no mobile number to forward shows the server's
                        // message and stays on this screen, since PasswordActivity would have no
                        // number to work with.
                        if (mob_no != null && mob_no.length() > 0)
                        {
                            Intent intent = new Intent(activity, PasswordActivity.class);
                            intent.putExtra("PARAM1",mob_no);
                            intent.putExtra("PARAM2",param2);
                            startActivity(intent);
                            finish();
                        }
                        else {
                            Utils.funcShowAlert(context,msg.trim());
                        }

                    }else
                    {
                        Utils.funcShowAlert(context,msg.trim());
                        // A rejected code clears the field so that a new code can be typed.
                        et_otp.setText("");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Utils.createToast(activity,"Oops! something went wrong");
                }
            }

            if(CALL_API == RESEND_OTP)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // A successful resend is silent, because the toast was already shown at the
                    // click. A parse failure here is only logged.
                    if(!jsonObject.getBoolean("status"))
                    {
                        Utils.funcShowAlert(context,jsonObject.getString("message").trim());
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            if(CALL_API == ADD_DEVICE)
            {
                Log.d("SplashScreen","Device added response : "+response);
            }
        }

        @Override
        public void onServiceError(VolleyError response) {
            // Logs the error and shows a toast, whichever request failed.
            Log.d("SplashScreen","Service Error : "+ response);
            Utils.createToast(activity,Utils.handleVolleyError(response));
        }
    };


}
