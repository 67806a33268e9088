/*
 * Settings screen with back, logout, change-password and about entries. onCreate loads the stored
 * member id, user id, role and working status from preferences. funcInitialise then sets the
 * toolbar title and routes every tap to onClick. Logout asks for confirmation in a MaterialDialog;
 * when confirmed, it clears the login flag and restarts the app at LoginActivity.
 */
package com.lorrorix.management.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrorix.management.R;
import com.lorrorix.management.utils.PreferenceHelper;
import com.lorrorix.management.utils.Utils;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context = SettingsActivity.this;
    private Activity activity = SettingsActivity.this;
    private TextView tv_empty;
    private LinearLayout ll_logout, ll_changepassword, ll_about;
    private String M_ID, UserID, UserRole, WorkingStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Missing preference keys default to an empty string rather than null.
        M_ID = PreferenceHelper.getFromPreference(context, "M_ID", "");
        UserID = PreferenceHelper.getFromPreference(context, "US_ID", "");
        UserRole = PreferenceHelper.getFromPreference(context, "USER_ROLE", "");
        WorkingStatus = PreferenceHelper.getFromPreference(context, "WORKING_STATUS", "");

        funcInitialise();
    }

    private void funcInitialise() {


        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_empty = findViewById(R.id.tv_empty);
        tv_toolbar_title.setText("SETTINGS");
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ll_logout = findViewById(R.id.ll_logout);
        ll_changepassword = findViewById(R.id.ll_changepassword);
        ll_about = findViewById(R.id.ll_about);

        // All three rows and the back icon share this activity as listener, and onClick tells them
        // apart by view id, so a new row needs both a listener here and a case there.
        ll_logout.setOnClickListener(this);
        ll_changepassword.setOnClickListener(this);
        ll_about.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.ll_logout:

                // The dialog is built and shown in one chain. Nothing changes until a button is
                // pressed, and Cancel only dismisses it.
                MaterialDialog dialog = new MaterialDialog.Builder(context)
                        .title("Confirmation")
                        .content("Are you sure to Logout?")
                        .positiveText("Logout")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Only the logged_in flag is cleared; other stored values such as
                                // the mobile number stay. SplashScreenActivity checks this flag
                                // before anything else about the user, so the next launch goes to
                                // LoginActivity.
                                PreferenceHelper.putToPreference(context, "logged_in", false);
                                Intent in = new Intent(SettingsActivity.this, LoginActivity.class);
                                // NEW_TASK combined with CLEAR_TASK empties the whole task before
                                // LoginActivity starts, so Back cannot reach this or any earlier
                                // logged-in screen.
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                SettingsActivity.this.startActivity(in);
                                SettingsActivity.this.finish();
                            }
                        })
                        .negativeText("Cancel")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;

            case R.id.ll_changepassword:
                Utils.funcShowAlert(context, "Coming Soon");
                break;

            case R.id.ll_about:
                Utils.funcShowAlert(context, "Coming Soon");
                break;


            case R.id.iv_back:
                // The back icon closes this screen and returns to whichever activity opened it.
                finish();
                break;

            default:
                break;
        }
    }
}
