/*
 * First registration step: it collects a mobile number, checks it, and asks the GET_OTP service to
 * send a one-time code. A tap on the register view validates the field and checks connectivity
 * before funcCallGetOtp posts the request. The shared listener then either opens
 * OtpRequestActivity with the number and the "NEW" mode, or shows the server's message.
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

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity = RegisterActivity.this;
    private Context context = RegisterActivity.this;
    private EditText et_mobile_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Utils.setupUI(findViewById(R.id.rl_register_main), activity);
        funcInitialise();
    }

    private void funcInitialise() {
        et_mobile_number = findViewById(R.id.et_mobile_number);
        TextView tv_register = findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.tv_register:

                // Only a number that passes funcIsMobileValid, on a device with a network
                // connection, reaches the service; otherwise no request is made.
                String mobile_no = et_mobile_number.getText().toString().trim();

                if (Utils.funcIsMobileValid(context, mobile_no)) {
                    if (Utils.isNetworkAvailable(activity)) {
                        funcCallGetOtp(mobile_no);
                    } else {
                        Utils.funcShowAlert(context, "Please check your internet connection!");
                    }
                }

                break;

            default:
                break;
        }
    }

    private void funcCallGetOtp(String mobile_no) {

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Mob", mobile_no);
        hashMap.put("Userid", "YOUR_SERVICE_USER_ID");
        hashMap.put("Password", "YOUR_SERVICE_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://ams.association.example/AMS-SERVICES.asmx/GET_OTP", webServiceListener, hashMap, true);
    }


    private WebServiceListener webServiceListener = new WebServiceListener() {
        @Override
        public void onServiceResponse(String response) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean status = jsonObject.getBoolean("status");
                String msg = jsonObject.getString("message");
                if (status) {
                    Intent intent = new Intent(activity, OtpRequestActivity.class);
                    // The number is read again from the field rather than carried through the
                    // listener, so it reflects the field's text when the reply arrives. PARAM1 and
                    // PARAM2 are the same keys PasswordActivity reads, and "NEW" is the value it
                    // treats as registration.
                    intent.putExtra("PARAM1", et_mobile_number.getText().toString().trim());
                    intent.putExtra("PARAM2", "NEW");
                    RegisterActivity.this.startActivity(intent);
                    // finish() drops this screen from the back stack once the code has been
                    // requested.
                    RegisterActivity.this.finish();
                } else {
                    Utils.funcShowAlert(context, msg.trim());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply missing status or message lands here and shows a toast rather than the
                // alert used for a false status.
                Utils.createToast(activity, "Oops! something went wrong");
            }
        }

        @Override
        public void onServiceError(VolleyError response) {

            // Network or HTTP failures are turned into text by Utils.handleVolleyError and shown
            // as a toast, and the user stays on this screen to retry.
            String errorResponse = Utils.handleVolleyError(response);
            Utils.createToast(activity, errorResponse);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
