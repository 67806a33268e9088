/*
 * Shows a static About screen with a back arrow and three tappable text rows. One click handler
 * routes every tap by view id. The update row only shows a fixed alert. The website row opens the
 * shown text as an http address in a browser. The company row opens a map search in the maps app.
 * The three ids read from the launching intent are stored but not used by any shown method.
 */
package com.lorrorix.management.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.management.R;
import com.lorrorix.management.utils.Utils;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView tv_empty;
    private TextView tv_update_about;
    private TextView tv_bstwebsite;
    private TextView tv_bstpvtltd;

    /**
     * Filled in onCreate from the PARAM1, PARAM2 and PARAM3 extras; each is null when the caller
     * did not supply that extra.
     */
    private String MAA_ID, M_ID, MS_ID;
    private static final int ASSIGNMENT = 103;
    private int CALL_API;
    private Context context = this;
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        MAA_ID = getIntent().getStringExtra("PARAM1");
        M_ID = getIntent().getStringExtra("PARAM2");
        MS_ID = getIntent().getStringExtra("PARAM3");
        funcInitialise();
    }

    private void funcInitialise() {
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_empty= findViewById(R.id.tv_empty);
        tv_toolbar_title.setText("ABOUT");
        ImageView iv_back = findViewById(R.id.iv_back);
        tv_update_about = findViewById(R.id.tv_update_about);
        tv_bstwebsite = findViewById(R.id.tv_bstwebsite);
        tv_bstpvtltd = findViewById(R.id.tv_bstpvtltd);
        iv_back.setOnClickListener(this);
        tv_update_about.setOnClickListener(this);
        tv_bstwebsite.setOnClickListener(this);
        tv_bstpvtltd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the four views registered in funcInitialise; a tap on any other
        // view does nothing.
        switch (v.getId())
        {
            case R.id.tv_update_about:
                Utils.funcShowAlert(context,"No new update available now!!");
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_bstwebsite:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+ tv_bstwebsite.getText().toString()));
                startActivity(browserIntent);
                break;
            case R.id.tv_bstpvtltd:
                // A geo URI with 0,0 coordinates and a q parameter asks the map app to search for
                // the query text rather than to show a fixed point.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=ACME+DEVELOPERS");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Pinning the package sends the intent only to that maps app; startActivity throws
                // if that app is not installed.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
                break;
        }
    }
}
