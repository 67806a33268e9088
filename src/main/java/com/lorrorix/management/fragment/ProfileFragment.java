/*
 * Shows a static profile screen: the two text views get fixed strings when the view is created,
 * and nothing else changes afterwards.
 */
package com.lorrorix.management.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrorix.management.R;
import com.lorrorix.management.activity.MainActivity;

/**
 * Reads activity and context from MainActivity's static fields when it is constructed, just like
 * the other fragments.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    // Instance initialisation
    private Activity activity = MainActivity.sActivity;
    private Context context = MainActivity.sContext;
    private String TAG = MainActivity.class.getSimpleName();

    View myView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_profile, container, false);
        return myView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        funcInitialise(view);
    }


    /**
     * Both strings are set in code every time the view is created, and they replace whatever the
     * layout supplies.
     */
    private void funcInitialise(View view) {
        TextView tv_description = view.findViewById(R.id.tv_description);
        TextView tv_bstmsg = view.findViewById(R.id.tv_bstmsg);

        tv_description.setText("SAMPLE SCHOOL ASSOCIATION ENVISIONS \"TOGETHERNESS FOR GROWTH AND PROSPERITY THROUGH EDUCATION\"");
        tv_bstmsg.setText("ACME LABS LTD.");

    }

    /**
     * The switch has only a default branch, so any click routed here does nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            default:

                break;

        }
    }

}
