/*
 * Shows the signed-in user's messages in a RecyclerView and lets the user add, edit, open or
 * close, and delete them through a form that shares the screen with the list. Every change goes
 * through a web request, and all responses come back to one listener. That listener uses the
 * CALL_API field to decide how to parse each reply, so every request method sets that field before
 * it sends. Row callbacks and the form store the affected position and values in fields, and the
 * listener reads them again when the reply arrives. These fields include pos, STATUS, SUBJECT,
 * DES, DATE and the static ID.
 */
package com.lorrorix.management.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.lorrorix.management.R;
import com.lorrorix.management.activity.MainActivity;
import com.lorrorix.management.adapters.MessageListAdapter;
import com.lorrorix.management.listeners.WebServiceListener;
import com.lorrorix.management.models.MessagesModel;
import com.lorrorix.management.utils.PreferenceHelper;
import com.lorrorix.management.utils.ServiceUtils;
import com.lorrorix.management.utils.Utils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment implements View.OnClickListener {
    // Instance initialisation
    private Activity activity = MainActivity.sActivity;
    private Context context = MainActivity.sContext;
    private String TAG = MainActivity.class.getSimpleName();
    // For implementing service connection
    private static final int LOAD_MESSAGES = 103;
    private static final int UPDATE_STATUS = 104;
    private static final int SAVE_MESSAGE = 105;

    private int CALL_API;
    /**
     * ADID and MDSID are read from preferences in onViewCreated. SUBJECT, DES and DATE are
     * captured on submit so the update path can apply them locally once the save succeeds. STATUS
     * is the value sent by funUpdateStatus, and its response handler reads it again.
     */
    private String ADID = "",MDSID,SUBJECT,DES,DATE,STATUS = "";
    /**
     * "0" sends the save as a new message. Any other value is the NDID of the message being
     * edited. It is static, so every instance of this fragment shares it.
     */
    public static String ID = "0";
    /**
     * Index of the row being changed. It is set before a status, delete or edit request, and the
     * response uses it to update or remove that same row.
     */
    private int pos;
    private MessageListAdapter adapter;
    View myView;

    /**
     * Picker state. funcInitialise seeds it with today's date, funcShowCalendar overwrites it from
     * the field text, and the picker callback updates it again.
     */
    private int mYear, mMonth, mDay;
    private String month_name = "", TodayDate = "";

    /**
     * Static, so each of these refers to the views of the most recently initialised instance.
     */
    public static LinearLayout ll_addnew;
    private LinearLayout ll_submit,ll_close,ll_date;
    public static EditText et_subject,et_description;
    public static TextView tv_date;

    public static RecyclerView rv_messages;
    private ArrayList<MessagesModel> messagesModels;

    // Server response
    private WebServiceListener webServiceListener = new WebServiceListener() {
        @Override
        public void onServiceResponse(String response) {
            if(CALL_API == LOAD_MESSAGES){
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    boolean status = jsonObject.getBoolean("status");
                    String message = jsonObject.getString("message");
                    if (status) {
                        JSONArray newsArrayList = jsonObject.getJSONArray("result");
                        int size = newsArrayList.length();

                        // When the result is an empty array, neither the adapter nor the
                        // visibility changes, so any list already shown stays in place.
                        if (size > 0) {
                            messagesModels = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject1 = newsArrayList.getJSONObject(i);
                                String status1 = jsonObject1.optString("STATUS");
                                String UsID = jsonObject1.optString("MDSID");
                                // Entries whose STATUS is CLOSE (case-insensitive) are kept only
                                // if their MDSID matches the user's. For example, a CLOSE entry
                                // from another MDSID is dropped, while an OPEN entry from another
                                // MDSID is kept.
                                if(status1.equalsIgnoreCase("CLOSE")){
                                    if(UsID.equals(MDSID)) {
                                        messagesModels.add(new Gson().fromJson(newsArrayList.get(i).toString(), MessagesModel.class));
                                    }
                                }else{
                                    messagesModels.add(new Gson().fromJson(newsArrayList.get(i).toString(), MessagesModel.class));
                                }
                            }
                            // The model list is replaced, and a new adapter is built over it.
                            funcSetAdapter(messagesModels);
                        }
                    }
                    else{
                        rv_messages.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.createToast(context,"Oops! something went wrong");
                }
            }else if(CALL_API == UPDATE_STATUS){
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    boolean status = jsonObject.getBoolean("status");
                    String message = jsonObject.getString("message");
                    if (status) {
                        // STATUS is the value that was sent. OPEN and CLOSE update the row in
                        // place, DELETE removes it, and any other value changes nothing.
                        if(STATUS.equalsIgnoreCase("CLOSE") || STATUS.equalsIgnoreCase("OPEN")){
                            messagesModels.get(pos).setSTATUS(STATUS);
                            adapter.notifyItemChanged(pos);
                        }else if(STATUS.equalsIgnoreCase("DELETE")){
                            messagesModels.remove(pos);
                            adapter.notifyItemRemoved(pos);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.createToast(context,"Oops! something went wrong");
                }
            }else if(CALL_API == SAVE_MESSAGE){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    String message = jsonObject.getString("message");
                    if (status) {
                        JSONArray resultArrayList = jsonObject.getJSONArray("result");
                        int size = resultArrayList.length();
                        if (size > 0) {
                            // ID "0" means the save created a new message. In that case the list
                            // is reloaded from the server, the form closes, and a notification is
                            // sent for the new record.
                            if(ID.equals("0")){
                                funloadMessage(false);
                                funOnClose();
                                Utils.funcShowAlert(context,"Message Saved Successfully.");
                                // The new record's key is taken from the first element of
                                // "result".
                                String PKID = resultArrayList.getJSONObject(0).optString("ID");
                                funSendNotification(PKID);
                            }else{
                                // For an edit, the row is patched locally with the submitted
                                // values instead of being reloaded. The date goes from the form's
                                // "dd MMM yyyy" text back into the "MM/dd/yyyy" form the model
                                // holds.
                                messagesModels.get(pos).setSUBJECT(SUBJECT);
                                messagesModels.get(pos).setDES(DES);
                                messagesModels.get(pos).setDATE(Utils.parseDate(DATE,"dd MMM yyyy","MM/dd/yyyy"));
                                adapter.notifyItemChanged(pos);
                                funOnClose();
                                Utils.funcShowAlert(context,"Message Updated Successfully.");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.createToast(context,"Oops! something went wrong");
                }
            }

        }

        @Override
        public void onServiceError(VolleyError response) {
            // Network errors are only logged. No toast is shown and no field is reset.
            Log.d("SplashScreen","Server error");
        }
    };

    /**
     * Asks for confirmation before toggling a row's status. The dialog names the opposite of the
     * current status, so a row whose status is "close" in any case asks about "Open" and then
     * sends "OPEN".
     */
    private StatusClick statusClick = new StatusClick() {
        @Override
        public void statusClicked(final int position) {
            String status = "";
            if(messagesModels.get(position).getSTATUS().equalsIgnoreCase("CLOSE")){
                status = "Open";
            }else{
                status = "Close";
            }
            new MaterialDialog.Builder(context)
                    .title("Change Message Status")
                    .content("Do you want to change Message status to " + status + "?")
                    .positiveText("Yes")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // pos and STATUS are set only after the user confirms, so a cancelled
                            // dialog leaves the previous values untouched.
                            pos = position;
                            if(messagesModels.get(position).getSTATUS().equalsIgnoreCase("CLOSE")){
                                STATUS = "OPEN";
                            }else{
                                STATUS = "CLOSE";
                            }
                            funUpdateStatus(messagesModels.get(position).getNDID());
                        }
                    })
                    .negativeText("No")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    };

    /**
     * Switches the screen into edit mode for one row. It hides the list and the add button,
     * relabels the messages tab, and fills the form. Setting ID to the row's NDID sends the next
     * submit as an update.
     */
    private EditClick editClick = new EditClick() {
        @Override
        public void editsClicked(final int position) {
            pos = position;
            String sub = messagesModels.get(pos).getSUBJECT();
            String msg = messagesModels.get(pos).getDES();
            ID = messagesModels.get(pos).getNDID();
            // The model holds "MM/dd/yyyy", but the form shows "dd MMM yyyy". funcShowCalendar
            // parses that second form when the date field is tapped.
            String dateExp = Utils.parseDate(messagesModels.get(pos).getDATE(),"MM/dd/yyyy","dd MMM yyyy");

            ll_addnew.setVisibility(View.VISIBLE);
            rv_messages.setVisibility(View.GONE);
            MainActivity.tv_profile.setVisibility(View.GONE);
            MainActivity.tv_messages.setVisibility(View.VISIBLE);
            MainActivity.tv_downloads.setVisibility(View.GONE);
            changeColor(MainActivity.tv_messages,R.color.colorPrimary,R.color.white);
            MainActivity.tv_messages.setText("EDIT MESSAGE");
            MainActivity.fab_add.setVisibility(View.GONE);
            et_subject.setText(sub);
            et_description.setText(msg);
            tv_date.setText(dateExp);
        }
    };

    /**
     * Deletion also goes through funUpdateStatus, with STATUS set to "DELETE". The row is removed
     * locally only after the server reports success.
     */
    private DeleteClick deleteClick = new DeleteClick() {
        @Override
        public void deleteClicked(final int position) {
            new MaterialDialog.Builder(context)
                    .title("Delete Confirmation")
                    .content("Are you sure to Delete this Message?")
                    .positiveText("Yes")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            pos = position;
                            STATUS = "DELETE";
                            funUpdateStatus(messagesModels.get(position).getNDID());
                        }
                    })
                    .negativeText("No")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    };

    public interface StatusClick {
        void statusClicked(int position);
    }

    public interface EditClick {
        void editsClicked(int position);
    }

    public interface DeleteClick {
        void deleteClicked(int position);
    }

    /**
     * The adapter receives the three click callbacks, so rows report back by position into
     * messagesModels.
     */
    private void funcSetAdapter(ArrayList<MessagesModel> messagesModels) {
        adapter = new MessageListAdapter(context, messagesModels,statusClick,editClick,deleteClick);
        rv_messages.setAdapter(adapter);
        rv_messages.setVisibility(View.VISIBLE);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_messages, container, false);
        return myView;
    }

    /**
     * The preference reads must come before the load, because the request sends ADID and the
     * response filter compares against MDSID.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ADID = PreferenceHelper.getFromPreference(context,"ADID", "");
        MDSID = PreferenceHelper.getFromPreference(context,"MDSID", "");
        funcInitialise(view);
        funloadMessage(true);
    }



    /**
     * Seeds the date field with today and wires the date, submit and close buttons.
     */
    private void funcInitialise(View view) {
        /** Date */
        final Calendar mcurrentDate = Calendar.getInstance();
        mYear = mcurrentDate.get(Calendar.YEAR);
        mMonth = mcurrentDate.get(Calendar.MONTH);
        mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so index 2 maps to "Mar". The names must match the switch
        // in funcShowCalendar.
        switch (mMonth)
        {
            case 0: {
                month_name = "Jan";
                break;
            }
            case 1: {
                month_name = "Feb";
                break;
            }
            case 2: {
                month_name = "Mar";
                break;
            }
            case 3: {
                month_name = "Apr";
                break;
            }
            case 4: {
                month_name = "May";
                break;
            }
            case 5: {
                month_name = "Jun";
                break;
            }
            case 6: {
                month_name = "Jul";
                break;
            }
            case 7: {
                month_name = "Aug";
                break;
            }
            case 8: {
                month_name = "Sep";
                break;
            }
            case 9: {
                month_name = "Oct";
                break;
            }
            case 10: {
                month_name = "Nov";
                break;
            }
            case 11: {
                month_name = "Dec";
                break;
            }
        }
        ll_addnew = view.findViewById(R.id.ll_addnew);
        ll_date = view.findViewById(R.id.ll_date);
        ll_submit = view.findViewById(R.id.ll_submit);
        ll_close = view.findViewById(R.id.ll_close);
        et_subject = view.findViewById(R.id.et_subject);
        et_description = view.findViewById(R.id.et_description);
        tv_date = view.findViewById(R.id.tv_date);

        // The day is not zero-padded. For example, day 5 gives "5 Mar " followed by the year, and
        // Integer.valueOf in funcShowCalendar still parses it.
        TodayDate = mDay + " " + month_name + " " + mYear;
        tv_date.setText(TodayDate);

        rv_messages = view.findViewById(R.id.rv_messages);
        rv_messages.setLayoutManager(new LinearLayoutManager(context));

        ll_date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                funcShowCalendar(0);
            }
        });
        // Nothing is sent unless both subject and description are filled in. The date field always
        // holds text.
        ll_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(funMessageFieldValidation()){
                    SUBJECT = et_subject.getText().toString();
                    DES = et_description.getText().toString();
                    DATE = tv_date.getText().toString();
                    funSaveMessage(ID,SUBJECT,DES,DATE);
                }
            }
        });

        ll_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                funOnClose();
            }
        });
    }

    /**
     * Reverses editClick. It hides the form, shows the list, and restores the tab bar, the
     * "MESSAGES" label, its colours and the add button.
     */
    private void funOnClose() {
        ll_addnew.setVisibility(View.GONE);
        rv_messages.setVisibility(View.VISIBLE);
        MainActivity.tv_profile.setVisibility(View.VISIBLE);
        MainActivity.tv_messages.setVisibility(View.VISIBLE);
        MainActivity.tv_downloads.setVisibility(View.VISIBLE);
        changeColor(MainActivity.tv_messages,R.color.white,R.color.colorPrimary);
        MainActivity.tv_messages.setText("MESSAGES");
        MainActivity.fab_add.setVisibility(View.VISIBLE);
    }

    /**
     * getResources() needs the fragment to be attached to an activity.
     */
    private void changeColor(TextView textView,int colorBG,int colorText) {
        textView.setBackgroundColor(getResources().getColor(colorBG));
        textView.setTextColor(getResources().getColor(colorText));
    }

    /**
     * The switch has only a default branch. Clicks on this fragment's buttons go through the
     * listeners set in funcInitialise instead.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            default:

                break;

        }
    }


    /**
     * Opens a date picker preset from the date field's text. Only cal 0 reads the field. Any other
     * value leaves the date empty, and then Integer.valueOf throws NumberFormatException on the
     * blank token.
     */
    private void funcShowCalendar(final int cal)
    {
        String date = "";
        if(cal == 0){
            date = tv_date.getText().toString();
        }

        // Expects exactly three space-separated parts: the day, a short month name and the year.
        String[] dateArray = date.split(" ");
        mDay = Integer.valueOf(dateArray[0].toString());
        month_name = dateArray[1].toString();
        mYear = Integer.valueOf(dateArray[2].toString());

        // A month name that is not listed leaves mMonth at its previous value.
        switch (month_name)
        {
            case "Jan": {
                mMonth = 0;
                break;
            }
            case "Feb": {
                mMonth = 1;
                break;
            }
            case "Mar": {
                mMonth = 2;
                break;
            }
            case "Apr": {
                mMonth = 3;
                break;
            }
            case "May": {
                mMonth = 4;
                break;
            }
            case "Jun": {
                mMonth = 5;
                break;
            }
            case "Jul": {
                mMonth = 6;
                break;
            }
            case "Aug": {
                mMonth = 7;
                break;
            }
            case "Sep": {
                mMonth = 8;
                break;
            }
            case "Oct": {
                mMonth = 9;
                break;
            }
            case "Nov": {
                mMonth = 10;
                break;
            }
            case "Dec": {
                mMonth = 11;
                break;
            }
        }

        // DatePickerDialog also uses zero-based months, so mMonth can be passed to it directly.
        DatePickerDialog mDatePicker = new DatePickerDialog(activity,new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday)
            {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, selectedyear);
                myCalendar.set(Calendar.MONTH, selectedmonth);
                myCalendar.set(Calendar.DAY_OF_MONTH, selectedday);

                String myFormat = "dd MMM yyyy";
                // The English locale keeps the month abbreviations in the forms the switch above
                // matches, whatever the device language.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                if(cal == 0){
                    tv_date.setText(sdf.format(myCalendar.getTime()));
                }

                // The chosen date becomes the new default, but the next open parses the field text
                // again anyway.
                mDay = selectedday;
                mMonth = selectedmonth;
                mYear = selectedyear;
            }

        }, mYear, mMonth, mDay);
        mDatePicker.show();
    }

    /**
     * Checks the subject first and shows only the first missing field's toast.
     */
    private boolean funMessageFieldValidation() {
        boolean valid = false;
        if (Utils.isEmpty(et_subject.getText().toString()))
        {
            Utils.createToast(context,"Subject Missing!!");
        }else if (Utils.isEmpty(et_description.getText().toString()))
        {
            Utils.createToast(context,"Message Missing!!");
        }
        else
        {
            valid = true;
        }
        return valid;
    }

    /**
     * The boolean is passed through to ServiceUtils unchanged. The first load passes true, and the
     * reload after a save passes false.
     */
    private void funloadMessage(boolean load) {
        CALL_API = LOAD_MESSAGES;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ADID", ADID);
        hashMap.put("Userid", "YOUR_USER_ID");
        hashMap.put("Password", "YOUR_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://service.example/AMS-SERVICES.asmx/LOAD_MESSAGES", webServiceListener, hashMap,load);
    }

    /**
     * STATUS must already hold OPEN, CLOSE or DELETE, because the response handler applies that
     * same value.
     */
    private void funUpdateStatus(String NDID) {
        CALL_API = UPDATE_STATUS;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("NDID", NDID);
        hashMap.put("Status", STATUS);
        hashMap.put("Userid", "YOUR_USER_ID");
        hashMap.put("Password", "YOUR_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://service.example/AMS-SERVICES.asmx/UPDATE_MESSAGE_STATUS", webServiceListener, hashMap,true);
    }

    /**
     * The date is sent in the form's "dd MMM yyyy" text, exactly as it was read from tv_date.
     */
    private void funSaveMessage(String ID,String sub,String Des,String Date) {
        CALL_API = SAVE_MESSAGE;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ID", ID);
        hashMap.put("ADID", ADID);
        hashMap.put("MDSID", MDSID);
        hashMap.put("Subject", sub);
        hashMap.put("Des", Des);
        hashMap.put("Date", Date);
        hashMap.put("Userid", "YOUR_USER_ID");
        hashMap.put("Password", "YOUR_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://service.example/AMS-SERVICES.asmx/ADD_UPDATE_MESSAGE", webServiceListener, hashMap,true);
    }

    /**
     * Does not set CALL_API and uses the NoListener variant of the request. It runs right after
     * funloadMessage has set CALL_API to LOAD_MESSAGES.
     */
    private void funSendNotification(String ID) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ID", ID);
        hashMap.put("ADID", ADID);
        hashMap.put("Userid", "YOUR_USER_ID");
        hashMap.put("Password", "YOUR_PASSWORD");
        ServiceUtils.makeJSONPostNewRequestNoListener(context, "https://service.example/AMS-SERVICES.asmx/SEND_MESSAGE_NOTIFICATION", webServiceListener, hashMap,false);
    }

}
