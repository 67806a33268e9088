/*
 * Tells the user that a newer version is out, showing the version number read from stored
 * preferences, and offers a button that opens the app's store listing.
 */
package com.lorrorix.management.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lorrorix.management.R;
import com.lorrorix.management.utils.Constants;
import com.lorrorix.management.utils.PreferenceHelper;

public class UpdateActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // Falls back to 0 when no version code has been stored, so the message then reads "version
        // (0)".
        int version_code = PreferenceHelper.getFromPreference(this, Constants.Preference.VERSION_CODE, 0);
        TextView tv_update_message = findViewById(R.id.tv_update_message);
        tv_update_message.setText("A newer version (" + version_code + ") of the app is available. Please install it to continue.");
        findViewById(R.id.tv_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_update) {
            // Builds the store link from this app's own package name, so it opens this app's
            // listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }
    }
}
