/*
 * Starts password recovery by sending a mobile number to the forgot-password OTP service. A tap on
 * the submit view checks the number and the network before the request is made. When the JSON
 * reply has status true, the screen opens OtpRequestActivity with the number and a FORGOT marker,
 * then closes itself. A false status shows the server's message. A reply that cannot be parsed, or
 * a network error, shows a toast.
 */
package com.lorrorix.management.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrorix.management.R;
import com.lorrorix.management.listeners.WebServiceListener;
import com.lorrorix.management.utils.ServiceUtils;
import com.lorrorix.management.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener
{
    private Activity activity = this;
    private Context context = this;
    private EditText  et_mobile_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Utils.setupUI(findViewById(R.id.rl_register_main), this);
        funcInitialise();
    }

    private void funcInitialise() {
        et_mobile_number = findViewById(R.id.et_mobile_number);
        TextView tv_register = findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                String mobile_no = et_mobile_number.getText().toString().trim();
                // funcIsMobileValid is given the context and is expected to report its own error,
                // so an invalid number silently ends the click here.
                if(Utils.funcIsMobileValid(context, mobile_no))
                {
                    if (Utils.isNetworkAvailable(activity))
                    {
                        funcCallGetOtp(mobile_no);
                    }
                    else
                    {
                        Utils.funcShowAlert(context,"Please check your internet connection!");
                    }
                }

                break;
        }
    }

    /**
     * Sends the number as "Mob" along with the service user id and password fields that every
     * request in these screens carries.
     */
    private void funcCallGetOtp(String mobile_no) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Mob", mobile_no);
        hashMap.put("Userid", "YOUR_SERVICE_USER_ID");
        hashMap.put("Password", "YOUR_SERVICE_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://association-services.example/AMS-SERVICES.asmx/FORGOT_PSWD_OTP", webServiceListener, hashMap, true);
    }

    /**
     * The service calls this listener back on success or failure. This screen makes only one kind
     * of request, so the listener does not need to track which call is pending.
     */
    private WebServiceListener webServiceListener = new WebServiceListener()
    {
        @Override
        public void onServiceResponse(String response) {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                boolean status = jsonObject.getBoolean("status");
                String msg = jsonObject.getString("message");
                // Both "status" and "message" are read before this branch, so a reply missing
                // either key goes to the JSONException path even when status is true.
                if(status==true)
                {
                    Intent intent = new Intent(activity, OtpRequestActivity.class);
                    // The number is read again from the field at reply time, so an edit made while
                    // the request was in flight is what gets passed on.
                    intent.putExtra("PARAM1",et_mobile_number.getText().toString().trim());
                    // The "FORGOT" marker travels through OtpRequestActivity as PARAM2 and on to
                    // PasswordActivity, which tells that screen it is resetting a password for
                    // this number.
                    intent.putExtra("PARAM2","FORGOT");
                    startActivity(intent);
                    finish();
                }else {
                    Utils.funcShowAlert(context,msg.trim());
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Utils.createToast(activity,"Oops! something went wrong");
            }
        }

        @Override
        public void onServiceError(VolleyError response) {
            Utils.createToast(activity,Utils.handleVolleyError(response));
        }
    };

    @Override
    public void onBackPressed()
    {
        // finish() after the default back handling makes sure this screen is closed.
        super.onBackPressed();
        finish();
    }
}
