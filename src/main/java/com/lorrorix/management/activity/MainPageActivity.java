/*
 * Shows the main page layout and wires nothing to it. funcInitialise is empty, so no views get
 * listeners. The click handler and the service listener are declared, but no shown code registers
 * the click handler or sends a request.
 */
package com.lorrorix.management.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.lorrorix.management.R;
import com.lorrorix.management.listeners.WebServiceListener;
import com.lorrorix.management.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageActivity extends AppCompatActivity implements View.OnClickListener
{
    private Activity activity = this;
    private Context context = this;
    private EditText  et_mobile_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage);
        funcInitialise();
    }

    /**
     * Binds no views, so et_mobile_number stays null.
     */
    private void funcInitialise() {

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Matches a view id, but the case does nothing.
            case R.id.tv_register:

                break;

        }
    }



    /**
     * Shows the server's message only when status is false. A true status produces no visible
     * effect.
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
                // The message is read before this check, so a reply without "message" goes to the
                // catch block even when status is true.
                if(status==false)
                {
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
        // finish() after the default back handling makes sure this page is closed.
        super.onBackPressed();
        finish();
    }
}
