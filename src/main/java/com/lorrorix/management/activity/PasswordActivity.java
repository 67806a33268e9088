/*
 * Lets the user set a password for the mobile number passed in by the previous screen, both for a
 * new registration and for replacing an existing password. onCreate reads the number and a mode
 * flag from the intent, funcInitialise picks the field hint from that mode, and a tap on the
 * register view sends the password to the SET_PASSWORD service. The shared listener parses the
 * reply. On success it shows a mode-specific toast and replaces this screen with LoginActivity;
 * otherwise it shows the server message.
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

public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity = PasswordActivity.this;
    private Context context = PasswordActivity.this;
    private EditText et_password;
    /**
     * Mode flag from PARAM2. The value "NEW" (as sent by RegisterActivity) selects the
     * registration wording, and any other value selects the change-password wording.
     */
    private String param2;
    private String mob_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        Utils.setupUI(findViewById(R.id.rl_register_main), activity);
        // The extras must be read before funcInitialise, because it uses param2 to choose the
        // hint.
        mob_no = getIntent().getStringExtra("PARAM1");
        param2 = getIntent().getStringExtra("PARAM2");
        funcInitialise();
    }

    private void funcInitialise() {
        et_password = findViewById(R.id.et_password);
        TextView tv_register = findViewById(R.id.tv_register);
        if (param2.equalsIgnoreCase("NEW")) {
            et_password.setHint("CREATE PASSWORD");
        } else {
            et_password.setHint("CREATE NEW PASSWORD");
        }
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.tv_register:

                // The text is trimmed, so an empty or all-space entry sends nothing and shows no
                // message; the network check only runs for non-empty input.
                String password = et_password.getText().toString().trim();
                if (!Utils.isEmpty(password)) {
                    if (Utils.isNetworkAvailable(activity)) {
                        funcSetPswd(password);
                    } else {
                        Utils.funcShowAlert(context, "Please check your internet connection!");
                    }
                }

                break;

            default:
                break;
        }
    }


    private void funcSetPswd(String password) {

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Mob comes from the intent, so the password is tied to the number handled on earlier
        // screens. Userid and Password are the service account fields every request in these
        // screens carries, separate from the user's PSWD.
        hashMap.put("Mob", mob_no);
        hashMap.put("PSWD", password);
        hashMap.put("Userid", "YOUR_SERVICE_USER_ID");
        hashMap.put("Password", "YOUR_SERVICE_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://ams.association.example/AMS-SERVICES.asmx/SET_PASSWORD", webServiceListener, hashMap, true);
    }


    private WebServiceListener webServiceListener = new WebServiceListener() {
        @Override
        public void onServiceResponse(String response) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean status = jsonObject.getBoolean("status");
                String msg = jsonObject.getString("message");
                // A reply with status true ends the flow at login, and finish() removes this
                // screen so Back from login does not return here. A missing status or message key
                // throws JSONException and shows the generic alert instead.
                if (status) {
                    if (param2.equals("NEW")) {
                        Utils.createToast(activity, "Registered Successfully. Please Login with your Login credentials");
                    } else {
                        Utils.createToast(activity, "Password chnaged Successfully. Please Login with your Login credentials");
                    }
                    Intent intent = new Intent(activity, LoginActivity.class);
                    PasswordActivity.this.startActivity(intent);
                    PasswordActivity.this.finish();
                } else {
                    Utils.funcShowAlert(activity, msg.trim());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.funcShowAlert(activity, "Oops! something went wrong");
            }
        }

        @Override
        public void onServiceError(VolleyError response) {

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
