/*
 * Hosts three tabs (profile, messages, downloads) and swaps a new fragment into the container each
 * time a tab is selected. The activity, its tab views and its add button sit in static fields,
 * which the fragments read and change directly. The add button resets the selected fragment's
 * shared form fields and opens that form through funcShowForm. Closing the form is left to the
 * fragment, which restores the tabs itself. onCreate must set sActivity and sContext before any
 * fragment is built, because DownloadFragment copies them in its field initialisers.
 */
package com.lorrorix.management.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.management.R;
import com.lorrorix.management.fragment.DownloadFragment;
import com.lorrorix.management.fragment.MessageFragment;
import com.lorrorix.management.fragment.ProfileFragment;
import com.lorrorix.management.utils.Constants;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    // The fragments read these as they are constructed
    public static Activity sActivity;
    public static Context sContext;

    public static TextView tv_profile, tv_messages, tv_downloads;
    public static FloatingActionButton fab_add;

    private TextView selectedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before funcInitialise and the first onClick, because the fragment created by that
        // first tab selection reads these as it is built.
        sActivity = this;
        sContext = this;
        setContentView(R.layout.activity_main);
        funcInitialise();

        // A notification that opened the app may name a tab. "MESSAGE" or "DOWNLOAD", in any
        // letter case, picks that tab. Anything else, including a missing extra (the
        // equalsIgnoreCase call on null gives false), opens the profile tab.
        String type = getIntent().getStringExtra(Constants.Notification.TYPE);
        if ("MESSAGE".equalsIgnoreCase(type)) {
            // Goes through onClick so the colours, the add button and the fragment are set exactly
            // as for a user's tap.
            onClick(tv_messages);
        } else if ("DOWNLOAD".equalsIgnoreCase(type)) {
            onClick(tv_downloads);
        } else {
            onClick(tv_profile);
        }
    }

    private void funcInitialise() {
        tv_profile = findViewById(R.id.tv_profile);
        tv_messages = findViewById(R.id.tv_messages);
        tv_downloads = findViewById(R.id.tv_downloads);
        fab_add = findViewById(R.id.fab_add);

        tv_profile.setOnClickListener(this);
        tv_messages.setOnClickListener(this);
        tv_downloads.setOnClickListener(this);
        fab_add.setOnClickListener(this);
        findViewById(R.id.iv_settings).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_profile:
                funcSelectTab(tv_profile, new ProfileFragment());
                break;
            case R.id.tv_messages:
                funcSelectTab(tv_messages, new MessageFragment());
                break;
            case R.id.tv_downloads:
                funcSelectTab(tv_downloads, new DownloadFragment());
                break;
            // Acts only on the messages and downloads tabs; on the profile tab the button is
            // hidden. ID "0" marks the form as adding a new record rather than editing one. The
            // fragment's static views must already exist, which holds once its view has been
            // created.
            case R.id.fab_add:
                if (selectedTab == tv_messages) {
                    MessageFragment.ID = "0";
                    MessageFragment.et_subject.setText("");
                    MessageFragment.et_description.setText("");
                    funcShowForm(MessageFragment.ll_addnew, MessageFragment.rv_messages, tv_messages, "ADD MESSAGE");
                } else if (selectedTab == tv_downloads) {
                    DownloadFragment.ID = "0";
                    // With fileUri cleared, the download form's validation asks for a file again,
                    // since a new download needs one.
                    DownloadFragment.fileUri = null;
                    DownloadFragment.et_title.setText("");
                    DownloadFragment.et_description.setText("");
                    DownloadFragment.tv_file.setText("");
                    funcShowForm(DownloadFragment.ll_addnew, DownloadFragment.rv_downloads, tv_downloads, "ADD DOWNLOAD");
                }
                break;
            case R.id.iv_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
    }

    private void funcSelectTab(TextView tab, Fragment fragment) {
        // Remembered so the add button knows which fragment's form to open.
        selectedTab = tab;
        for (TextView textView : new TextView[]{tv_profile, tv_messages, tv_downloads}) {
            // The chosen tab gets a white background with primary-coloured text. The other two get
            // the reverse: a primary background with white text.
            changeColor(textView, textView == tab ? R.color.white : R.color.colorPrimary, textView == tab ? R.color.colorPrimary : R.color.white);
        }
        // The profile tab has no add form, so the add button shows only on the other two tabs.
        fab_add.setVisibility(tab == tv_profile ? View.GONE : View.VISIBLE);
        // A fresh fragment instance on every selection means each tap reloads that tab's data.
        // DownloadFragment, for example, loads its list in onViewCreated.
        getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    /** Opens a tab's add or edit form, with the other tabs hidden */
    public static void funcShowForm(LinearLayout ll_addnew, RecyclerView list, TextView tab, String title) {
        ll_addnew.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        for (TextView textView : new TextView[]{tv_profile, tv_messages, tv_downloads}) {
            textView.setVisibility(textView == tab ? View.VISIBLE : View.GONE);
        }
        // The tab acting as the form heading gets a primary background with white text, the same
        // look an unselected tab has. Its label becomes the title, and DownloadFragment.funOnClose
        // puts back "DOWNLOADS" and shows all three tabs again.
        changeColor(tab, R.color.colorPrimary, R.color.white);
        tab.setText(title);
        fab_add.setVisibility(View.GONE);
    }

    /**
     * Static so that the static funcShowForm can call it. The colours are looked up through the
     * view's own resources because no activity instance is at hand.
     */
    private static void changeColor(TextView textView, int colorBG, int colorText) {
        textView.setBackgroundColor(textView.getResources().getColor(colorBG));
        textView.setTextColor(textView.getResources().getColor(colorText));
    }
}
