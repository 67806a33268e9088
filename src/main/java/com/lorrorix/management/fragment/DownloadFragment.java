/*
 * Lists downloads from the web service and lets the user add, edit, open, close or delete them
 * through an inline form and confirm dialogs; it can also fetch a download's file to shared
 * storage and open it. Every service reply goes to the one webServiceListener, which decides what
 * the reply means from CALL_API as it stands when the reply arrives. For that reason each request
 * method sets CALL_API just before sending. The position (pos), STATUS, TITLE, DES and BASE64 are
 * stored before a call and read back by the reply handler. The form views, ID and fileUri are
 * static so that MainActivity can reset and open the form.
 */
package com.lorrorix.management.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.lorrorix.management.R;
import com.lorrorix.management.activity.MainActivity;
import com.lorrorix.management.adapters.DownloadListAdapter;
import com.lorrorix.management.listeners.WebServiceListener;
import com.lorrorix.management.models.DownloadsModel;
import com.lorrorix.management.utils.Constants;
import com.lorrorix.management.utils.GenericFileProvider;
import com.lorrorix.management.utils.PreferenceHelper;
import com.lorrorix.management.utils.ServiceUtils;
import com.lorrorix.management.utils.Utils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFragment extends Fragment implements View.OnClickListener {
    // Instance initialisation
    private Activity activity = MainActivity.sActivity;
    private Context context = MainActivity.sContext;
    private String TAG = MainActivity.class.getSimpleName();
    // For implementing service connection
    private static final int LOAD_DOWNLOADS = 103;
    private static final int UPDATE_STATUS = 104;
    private static final int SAVE_DOWNLOAD = 105;
    private static final int PICK_FILE = 106;
    private static final int WRITE_STORAGE = 107;

    /**
     * Holds LOAD_DOWNLOADS, UPDATE_STATUS or SAVE_DOWNLOAD, whichever was sent last;
     * webServiceListener reads it for every reply.
     */
    private int CALL_API;
    /**
     * ADID and MDSID are read from preferences in onViewCreated. TITLE and DES keep the submitted
     * form text so that a successful edit can patch the row without a reload. STATUS is the status
     * last sent, where "DELETE" means remove the row. BASE64 is the encoded file of the last save
     * and is empty when no new file was sent.
     */
    private String ADID = "", MDSID, TITLE, DES, STATUS = "", BASE64 = "";
    /**
     * "0" means the form is adding a new download. Any other value is the DDID of the row being
     * edited, and it is sent as the save request's ID.
     */
    public static String ID = "0";
    /**
     * The file picked in the form. Null means no new file, which validation accepts only when
     * editing.
     */
    public static Uri fileUri;
    /**
     * Index in downloadsModels of the row last edited or confirmed; the reply handler updates that
     * row.
     */
    private int pos;
    private DownloadListAdapter adapter;
    private DownloadsModel downloadModel;
    View myView;

    public static LinearLayout ll_addnew;
    private LinearLayout ll_submit, ll_close;
    public static EditText et_title, et_description;
    public static TextView tv_file;

    public static RecyclerView rv_downloads;
    /**
     * The list the adapter shows. Any change to it is followed by a notify call on adapter so the
     * rows redraw.
     */
    private ArrayList<DownloadsModel> downloadsModels;

    // Server response
    private WebServiceListener webServiceListener = new WebServiceListener() {
        @Override
        public void onServiceResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getBoolean throws JSONException when "status" is missing, and the catch below
                // turns that into the generic error toast.
                boolean status = jsonObject.getBoolean("status");
                if (CALL_API == LOAD_DOWNLOADS) {
                    if (status) {
                        // Each load builds a new list and a new adapter instead of updating the
                        // old ones.
                        JSONArray resultArrayList = jsonObject.getJSONArray("result");
                        downloadsModels = new ArrayList<>();
                        for (int i = 0; i < resultArrayList.length(); i++) {
                            // Each array element is turned back into text and mapped onto
                            // DownloadsModel by Gson.
                            DownloadsModel model = new Gson().fromJson(resultArrayList.get(i).toString(), DownloadsModel.class);
                            // A closed download shows only to its author
                            if (!model.getSTATUS().equalsIgnoreCase("CLOSE") || model.getMDSID().equals(MDSID)) {
                                downloadsModels.add(model);
                            }
                        }
                        funcSetAdapter(downloadsModels);
                    } else {
                        // On a false status the list is hidden, while the old downloadsModels and
                        // adapter are kept.
                        rv_downloads.setVisibility(View.GONE);
                    }
                } else if (CALL_API == UPDATE_STATUS && status) {
                    // STATUS still holds the value funcConfirm stored. "DELETE" removes the row at
                    // pos; any other value changes only that row's status, so only that row
                    // redraws.
                    if (STATUS.equalsIgnoreCase("DELETE")) {
                        downloadsModels.remove(pos);
                        adapter.notifyItemRemoved(pos);
                    } else {
                        downloadsModels.get(pos).setSTATUS(STATUS);
                        adapter.notifyItemChanged(pos);
                    }
                } else if (CALL_API == SAVE_DOWNLOAD && status) {
                    // The form is closed first, which brings back the list and the tabs before the
                    // reload or the alert.
                    funOnClose();
                    // ID still holds the value the form was submitted with. For a new record
                    // ("0"), the new ID comes back as the "ID" field of the first result object
                    // and is passed to the notification call.
                    if (ID.equals("0")) {
                        funloadDownload(false);
                        Utils.funcShowAlert(context, "Download Saved Successfully.");
                        funSendNotification(jsonObject.getJSONArray("result").getJSONObject(0).optString("ID"));
                    } else {
                        // An empty BASE64 means no new file was sent, so the row is patched
                        // locally from TITLE and DES instead of reloading the list.
                        if (BASE64.isEmpty()) {
                            downloadsModels.get(pos).setTITLE(TITLE);
                            downloadsModels.get(pos).setDES(DES);
                            adapter.notifyItemChanged(pos);
                        } else {
                            // A new file gives the row a new name and path: read them again
                            funloadDownload(false);
                        }
                        Utils.funcShowAlert(context, "Download Updated Successfully.");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.createToast(context, Constants.ErrorMessages.SOMETHING_WRONG);
            }
        }

        @Override
        public void onServiceError(VolleyError response) {
            Log.d(TAG, "Server error");
            // handleVolleyError picks the network message for network failures and the generic
            // message for anything else.
            Utils.createToast(context, Utils.handleVolleyError(response));
        }
    };

    private StatusClick statusClick = new StatusClick() {
        @Override
        public void statusClicked(final int position) {
            // A "CLOSE" download, in any letter case, will become "OPEN"; any other status becomes
            // "CLOSE". Nothing is sent until the user confirms.
            final String newStatus = downloadsModels.get(position).getSTATUS().equalsIgnoreCase("CLOSE") ? "OPEN" : "CLOSE";
            funcConfirm("Change Download Status", "Do you want to change Download status to " + newStatus + "?", position, newStatus);
        }
    };

    private EditClick editClick = new EditClick() {
        @Override
        public void editsClicked(final int position) {
            // pos and ID are set here so the save reply knows which row to patch and the request
            // updates this DDID instead of adding a record.
            pos = position;
            DownloadsModel model = downloadsModels.get(pos);
            ID = model.getDDID();
            // Clearing fileUri keeps the stored file unless the user picks a new one. Validation
            // allows this because ID is no longer "0".
            fileUri = null;
            MainActivity.funcShowForm(ll_addnew, rv_downloads, MainActivity.tv_downloads, "EDIT DOWNLOAD");
            et_title.setText(model.getTITLE());
            et_description.setText(model.getDES());
            // The label only shows the current file name. If nothing new is picked,
            // funSaveDownload sends an empty FileName and base64string, because fileUri is null.
            tv_file.setText(model.getFILE_NAME());
        }
    };

    private DeleteClick deleteClick = new DeleteClick() {
        @Override
        public void deleteClicked(final int position) {
            // Delete reuses the status-update call, with "DELETE" as the status.
            funcConfirm("Delete Confirmation", "Are you sure to Delete this Download?", position, "DELETE");
        }
    };

    private DownloadClick downloadClick = new DownloadClick() {
        @Override
        public void downloadClicked(int position) {
            // Kept in a field so that funcDownload can still use it after the permission dialog
            // returns.
            downloadModel = downloadsModels.get(position);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                funcDownload();
            } else {
                // The answer comes back in onRequestPermissionsResult under WRITE_STORAGE.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE);
            }
        }
    };

    // The answer of ServiceUtils.DownloadFilewithAsync
    private WebServiceListener downloadListener = new WebServiceListener() {
        @Override
        public void onServiceResponse(String result) {
            // COMPLETED and CANCELLED are the result strings checked here; any other result is
            // reported as an invalid file.
            if (Constants.AppConstants.COMPLETED.equals(result)) {
                new MaterialDialog.Builder(context)
                        .content(Constants.ToastMessage.DOWNLOAD_SUCCESS)
                        .positiveText(Constants.ToastMessage.OPEN_FILE)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // funcDownloadFile rebuilds the path from downloadModel, so
                                // downloadModel must still be the row that was just downloaded.
                                funcOpenFile(funcDownloadFile());
                            }
                        })
                        .negativeText(Constants.ToastMessage.OK)
                        .show();
            } else if (Constants.AppConstants.CANCELLED.equals(result)) {
                Utils.createToast(context, Constants.ToastMessage.DOWNLOAD_CANCELLED);
            } else {
                Utils.createToast(context, Constants.ToastMessage.INVALID_FILE);
            }
        }

        @Override
        public void onServiceError(VolleyError error) {
            Utils.createToast(context, Constants.ToastMessage.INVALID_FILE);
        }
    };

    /**
     * The adapter calls these four callbacks with the tapped row's index in downloadsModels.
     */
    public interface StatusClick {
        void statusClicked(int position);
    }

    public interface EditClick {
        void editsClicked(int position);
    }

    public interface DeleteClick {
        void deleteClicked(int position);
    }

    public interface DownloadClick {
        void downloadClicked(int position);
    }

    private void funcSetAdapter(ArrayList<DownloadsModel> downloadsModels) {
        // The adapter receives all four click callbacks of this fragment and is rebuilt on every
        // load.
        adapter = new DownloadListAdapter(context, downloadsModels, statusClick, editClick, deleteClick, downloadClick);
        rv_downloads.setAdapter(adapter);
        // Made visible again because a failed load hides the list.
        rv_downloads.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_downloads, container, false);
        return myView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read here, before the first load, because funloadDownload sends ADID and the list filter
        // compares against MDSID. Each falls back to an empty string when nothing is stored.
        ADID = PreferenceHelper.getFromPreference(context, Constants.Preference.ADID, "");
        MDSID = PreferenceHelper.getFromPreference(context, Constants.Preference.MDSID, "");
        funcInitialise(view);
        // Reloads after a save pass false here, while this first load and the update and save
        // calls pass true.
        funloadDownload(true);
    }

    private void funcInitialise(View view) {
        ll_addnew = view.findViewById(R.id.ll_addnew);
        ll_submit = view.findViewById(R.id.ll_submit);
        ll_close = view.findViewById(R.id.ll_close);
        et_title = view.findViewById(R.id.et_title);
        et_description = view.findViewById(R.id.et_description);
        tv_file = view.findViewById(R.id.tv_file);
        rv_downloads = view.findViewById(R.id.rv_downloads);
        // A RecyclerView shows no rows until it has a layout manager.
        rv_downloads.setLayoutManager(new LinearLayoutManager(context));

        tv_file.setOnClickListener(this);
        ll_submit.setOnClickListener(this);
        ll_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_file:
                // Accepts any file type, limited to items that can be opened as a stream. The
                // choice comes back in onActivityResult under PICK_FILE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, PICK_FILE);
                break;
            case R.id.ll_submit:
                // TITLE and DES are copied only once validation passes, and before funSaveDownload
                // reads them.
                if (funDownloadFieldValidation()) {
                    TITLE = et_title.getText().toString();
                    DES = et_description.getText().toString();
                    funSaveDownload();
                }
                break;
            case R.id.ll_close:
                funOnClose();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or an empty result leaves the earlier fileUri and label unchanged.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            fileUri = data.getData();
            tv_file.setText(funcGetFileName(fileUri));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == WRITE_STORAGE) {
            // An empty grantResults, which Android sends when the request is interrupted, counts
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                funcDownload();
            } else {
                Utils.createToast(context, Constants.ErrorMessages.PERMISSION_DENIED);
            }
        }
    }

    /**
     * For a content URI, asks the provider for the display name. Otherwise, or when the query
     * gives no row, falls back to the last path segment, so a path ending in report.pdf gives
     * "report.pdf".
     */
    private String funcGetFileName(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    // The finally block closes the cursor even when the name is returned early.
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Reverses funcShowForm: hides the form, shows the list and all three tabs, and puts back the
     * downloads tab's label and its selected look (white background, primary text).
     */
    private void funOnClose() {
        ll_addnew.setVisibility(View.GONE);
        rv_downloads.setVisibility(View.VISIBLE);
        MainActivity.tv_profile.setVisibility(View.VISIBLE);
        MainActivity.tv_messages.setVisibility(View.VISIBLE);
        MainActivity.tv_downloads.setVisibility(View.VISIBLE);
        changeColor(MainActivity.tv_downloads, R.color.white, R.color.colorPrimary);
        MainActivity.tv_downloads.setText("DOWNLOADS");
        MainActivity.fab_add.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike MainActivity's version, this one uses the fragment's resources, so the fragment must
     * be attached when it is called.
     */
    private void changeColor(TextView textView, int colorBG, int colorText) {
        textView.setBackgroundColor(getResources().getColor(colorBG));
        textView.setTextColor(getResources().getColor(colorText));
    }

    /**
     * Status changes and deletes both pass through here. pos and STATUS are stored only on Yes, so
     * answering No leaves them as they were.
     */
    private void funcConfirm(String title, String content, final int position, final String newStatus) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(Constants.ToastMessage.YES)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        pos = position;
                        STATUS = newStatus;
                        // The DDID is read from the row at the moment of confirming.
                        funUpdateStatus(downloadsModels.get(position).getDDID());
                    }
                })
                .negativeText(Constants.ToastMessage.NO)
                .show();
    }

    /**
     * Checks in order and reports only the first problem. A title or description made only of
     * spaces counts as missing, because isEmpty trims. A file is required only when adding.
     */
    private boolean funDownloadFieldValidation() {
        if (Utils.isEmpty(et_title.getText().toString())) {
            Utils.createToast(context, "Title Missing!!");
        } else if (Utils.isEmpty(et_description.getText().toString())) {
            Utils.createToast(context, "Description Missing!!");
        } else if (ID.equals("0") && fileUri == null) {
            Utils.createToast(context, "File Missing!!");
        } else {
            return true;
        }
        return false;
    }

    /**
     * The file goes in a folder named by Constants.FileStorage.DOWNLOADS under the external
     * storage root, created when absent. It takes the row's FILE_NAME, so a row whose name matches
     * an earlier download leads to the replace prompt in funcDownload.
     */
    private File funcDownloadFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.FileStorage.DOWNLOADS);
        folder.mkdirs();
        return new File(folder, downloadModel.getFILE_NAME());
    }

    private void funcDownload() {
        final File file = funcDownloadFile();
        // A new file is fetched straight away; an existing file is fetched only after the user
        // agrees to replace it.
        if (!file.exists()) {
            ServiceUtils.DownloadFilewithAsync(context, downloadModel.getFILE_PATH(), file, downloadListener);
            return;
        }
        new MaterialDialog.Builder(context)
                .title(Constants.ToastMessage.FILE_ALREADY_EXISTS)
                .content(Constants.ToastMessage.REPLACE_MSG)
                .positiveText(Constants.ToastMessage.YES)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        ServiceUtils.DownloadFilewithAsync(context, downloadModel.getFILE_PATH(), file, downloadListener);
                    }
                })
                .negativeText(Constants.ToastMessage.NO)
                .show();
    }

    private void funcOpenFile(File file) {
        // Shares the file as a content URI under the authority "<package>.provider", and read
        // access is granted to the viewing app by the flag below.
        Uri uri = GenericFileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void funloadDownload(boolean load) {
        // Set before sending so that the reply is handled as a list load.
        CALL_API = LOAD_DOWNLOADS;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ADID", ADID);
        // Every request carries the Userid and Password fields alongside its own data.
        hashMap.put("Userid", "YOUR_USER_ID");
        hashMap.put("Password", "YOUR_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://service.example/AMS-SERVICES.asmx/LOAD_DOWNLOADS", webServiceListener, hashMap, load);
    }

    private void funUpdateStatus(String DDID) {
        CALL_API = UPDATE_STATUS;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("DDID", DDID);
        // STATUS is "OPEN", "CLOSE" or "DELETE", as chosen in funcConfirm.
        hashMap.put("Status", STATUS);
        hashMap.put("Userid", "YOUR_USER_ID");
        hashMap.put("Password", "YOUR_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://service.example/AMS-SERVICES.asmx/UPDATE_DOWNLOAD_STATUS", webServiceListener, hashMap, true);
    }

    private void funSaveDownload() {
        String fileName = "";
        // Reset on every save so that an edit without a new file sends an empty base64string,
        // which the reply handler reads as "no new file".
        BASE64 = "";
        if (fileUri != null) {
            // Reads the whole file into memory 8192 bytes at a time, then Base64-encodes it. The
            // text is about a third larger than the file, since 3 bytes become 4 characters, so a
            // 3 MB file becomes about 4 MB; Base64.DEFAULT also inserts line breaks.
            try (InputStream input = context.getContentResolver().openInputStream(fileUri)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int count; (count = input.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, count);
                }
                BASE64 = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
                // The file name sent is the label's text, which is the display name set when the
                // file was picked.
                fileName = tv_file.getText().toString();
            } catch (IOException | RuntimeException e) {
                // An unreadable file stops here, before CALL_API changes, so no request is sent.
                Utils.createToast(context, Constants.ToastMessage.INVALID_FILE);
                return;
            }
        }
        CALL_API = SAVE_DOWNLOAD;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ID", ID);
        hashMap.put("ADID", ADID);
        hashMap.put("MDSID", MDSID);
        hashMap.put("Title", TITLE);
        hashMap.put("Des", DES);
        hashMap.put("FileName", fileName);
        hashMap.put("base64string", BASE64);
        hashMap.put("Userid", "YOUR_USER_ID");
        hashMap.put("Password", "YOUR_PASSWORD");
        ServiceUtils.makeJSONPostNewRequest(context, "https://service.example/AMS-SERVICES.asmx/ADD_UPDATE_DOWNLOAD", webServiceListener, hashMap, true);
    }

    /**
     * Called only after a new download has been saved, with the ID from the save reply.
     */
    private void funSendNotification(String ID) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ID", ID);
        hashMap.put("ADID", ADID);
        hashMap.put("Userid", "YOUR_USER_ID");
        hashMap.put("Password", "YOUR_PASSWORD");
        ServiceUtils.makeJSONPostNewRequestNoListener(context, "https://service.example/AMS-SERVICES.asmx/SEND_DOWNLOAD_NOTIFICATION", webServiceListener, hashMap, false);
    }
}
