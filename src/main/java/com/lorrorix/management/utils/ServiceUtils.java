/*
 * Sends POST requests to the web service and downloads a file to disk, reporting results through
 * WebServiceListener. Each public request entry point picks a variant by isPrgress: the dialog
 * variants show a ProgressDialog and dismiss it in both callbacks, and the NoListener variants
 * only log the outcome. Every request gets a 30-second timeout and is queued through
 * ApplicationActivity, so results arrive later in the callbacks. DownloadFilewithAsync runs
 * DownloadFromUrl, an AsyncTask that streams the URL into the given file under a cancellable
 * progress dialog and reports its status string through onServiceResponse.
 */
package com.lorrorix.management.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.lorrorix.management.R;
import com.lorrorix.management.activity.ApplicationActivity;
import com.lorrorix.management.listeners.WebServiceListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * <h1>{@link ServiceUtils}</h1>
 * This class will contain functions related to API calls and downloading file function
 */
public class ServiceUtils {

    /**
     * Returns at once; later, onServiceResponse gets the response JSON as a string, or
     * onServiceError gets the Volley error. With isPrgress true a progress dialog is shown, so the
     * context must be able to host one.
     */
    public static void makeJSONPostNewRequest(Context context, String api, final WebServiceListener mListener, HashMap<String, String> params, boolean isPrgress) {
        if (isPrgress) {
            funcJsonPOSTDialog(context, api, mListener, params);
        } else {
            funcJsonPOST(context, api, mListener, params);
        }
    }

    /**
     * Both callbacks forward straight to mListener, so a null mListener fails when the reply
     * arrives.
     */
    private static void funcJsonPOST(Context context, String api, final WebServiceListener mListener, HashMap param) {
        Log.d("debug", "jsonesponseUrl" + ServiceConstants.BASE_URL + api);
        Log.d("debug", "jsondata" + param.keySet());
        // Request a JSON response from the provided API.
        JsonObjectEncoding req = new JsonObjectEncoding(Request.Method.POST, api,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("debug", "jsonresponse" + response.optString("message"));
                        mListener.onServiceResponse(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", "jsonresponse" + error.toString());
                mListener.onServiceError(error);
            }
        }
        );
        // With Volley's default of one retry and a backoff multiplier of 1, the first attempt
        // waits 30000 ms and the retry waits 30000 + 30000 × 1 = 60000 ms.
        int socketTimeout = 30000;//30 seconds

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Access the RequestQueue through your singleton class.
        ApplicationActivity.getInstance().addToRequestQueue(req);
    }

    /**
     * Same request as funcJsonPOST, but a ProgressDialog is prepared before queuing and dismissed
     * in whichever callback fires.
     */
    private static void funcJsonPOSTDialog(Context context, String api, final WebServiceListener mListener, HashMap param) {
        Log.d("debug", "jsonesponseUrl" + api);
        Log.d("debug", "jsondata" + param.keySet());
        final ProgressDialog mProgress = new ProgressDialog(context);
        Utils.createProgressBar(mProgress);
        // Request a JSON response from the provided API.
        JsonObjectEncoding req = new JsonObjectEncoding(Request.Method.POST, api,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("debug", "jsonresponse" + response.optString("message"));
                        // The listener runs before dismiss, so the dialog is still showing while
                        // the response is handled.
                        mListener.onServiceResponse(response.toString());
                        mProgress.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", "jsonresponse" + error.toString());
                mListener.onServiceError(error);
                mProgress.dismiss();
            }
        }
        );
        int socketTimeout = 30000;//30 seconds

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Access the RequestQueue through your singleton class.
        ApplicationActivity.getInstance().addToRequestQueue(req);
    }

    /**
     * A variant of makeJSONPostNewRequest whose reply and any error are only logged, so mListener
     * hears nothing back whichever branch runs.
     */
    public static void makeJSONPostNewRequestNoListener(Context context, String api, WebServiceListener mListener, HashMap<String, String> params, boolean isPrgress) {
        if (isPrgress) {
            funcJsonPOSTDialogNoListener(context, api, mListener, params);
        } else {
            funcJsonPOSTNoListener(context, api, mListener, params);
        }
    }

    private static void funcJsonPOSTNoListener(Context context, String api, WebServiceListener mListener, HashMap param) {
        Log.d("debug", "jsonesponseUrl" + ServiceConstants.BASE_URL + api);
        Log.d("debug", "jsondata" + param.keySet());
        // Request a JSON response from the provided API.
        JsonObjectEncoding req = new JsonObjectEncoding(Request.Method.POST, api,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("debug", "jsonresponse" + response.optString("message"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", "jsonresponse" + error.toString());

            }
        }
        );
        int socketTimeout = 30000;//30 seconds

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Access the RequestQueue through your singleton class.
        ApplicationActivity.getInstance().addToRequestQueue(req);
    }

    /**
     * Only the progress dialog shows that the request has ended, since it is dismissed on either
     * outcome.
     */
    private static void funcJsonPOSTDialogNoListener(Context context, String api, WebServiceListener mListener, HashMap param) {
        Log.d("debug", "jsonesponseUrl" + api);
        Log.d("debug", "jsondata" + param.keySet());
        final ProgressDialog mProgress = new ProgressDialog(context);
        Utils.createProgressBar(mProgress);
        // Request a JSON response from the provided API.
        JsonObjectEncoding req = new JsonObjectEncoding(Request.Method.POST, api,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("debug", "jsonresponse" + response.optString("message"));

                        mProgress.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", "jsonresponse" + error.toString());

                mProgress.dismiss();
            }
        }
        );
        int socketTimeout = 30000;//30 seconds

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Access the RequestQueue through your singleton class.
        ApplicationActivity.getInstance().addToRequestQueue(req);
    }


    /**
     * The downloaded bytes replace any content of createdFile, because FileOutputStream opens it
     * for overwrite; the context hosts the progress dialog.
     */
    public static void DownloadFilewithAsync(Context context, String fileUrl, File createdFile, WebServiceListener webServiceListener) {
        DownloadFromUrl downloadFromUrl = new DownloadFromUrl(context, createdFile, webServiceListener);
        // AsyncTask requires execute on the main thread and runs each task object only once, which
        // holds here because a new task is built per call; the encoded URL becomes f_url[0].
        downloadFromUrl.execute(Utils.funcEncodeUrl(fileUrl));
    }

    /**
     * Params, progress and result are all Strings: one URL in, a percentage string per update, and
     * a status from Constants.AppConstants out.
     */
    private static class DownloadFromUrl extends AsyncTask<String, String, String> {

        MaterialDialog dialog;
        private WebServiceListener webServiceListener;
        /**
         * Set to this in onPreExecute, before doInBackground starts, so the dialog's Cancel
         * callback and the catch block can both cancel the task.
         */
        private AsyncTask task = null;
        Context context;
        private File createdFile;

        public DownloadFromUrl(Context context, File createdFile, WebServiceListener webServiceListener) {
            this.context = context;
            this.createdFile = createdFile;
            this.webServiceListener = webServiceListener;
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            task = this;
            // A determinate bar with a maximum of 100 matches the published percentages;
            // cancelable(false) means only the Cancel button can stop the download.
            dialog = new MaterialDialog.Builder(context)
                    .title(R.string.downloading).content(R.string.please_wait)
                    .progress(false, 100, true)
                    .negativeText("Cancel").onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // cancel(true) marks the task cancelled and interrupts its thread; the
                            // loop checks isCancelled after each chunk, and AsyncTask then calls
                            // onCancelled instead of onPostExecute.
                            if (task != null) {
                                task.cancel(true);
                            }
                        }
                    }).cancelable(false).show();
        }


        /**
         * Updating the progress dialog
         */

        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the main thread only when the task was not cancelled, so value_on_background
         * here is COMPLETED.
         */
        @Override
        protected void onPostExecute(String value_on_background) {
            dialog.dismiss();
            // dismiss the dialog after the file was downloaded

            webServiceListener.onServiceResponse(value_on_background);
        }

        /**
         * Receives whatever doInBackground returned: CANCELLED when the loop saw the cancel,
         * EXCEPTION after any failure, or COMPLETED if the cancel came after the last read.
         * Callers tell these outcomes apart by the string, because onServiceError is never called
         * for a download.
         */
        @Override
        protected void onCancelled(String value_on_background) {
            super.onCancelled(value_on_background);
            dialog.dismiss();
            webServiceListener.onServiceResponse(value_on_background);
        }


        /**
         * Downloading file in background thread
         */

        @Override
        protected String doInBackground(String... f_url) {
            // Set by the cancel path and by the catch block; the completed path returns from
            // inside the loop.
            String result;
            try {
                // A malformed URL, a failed connection or a read or write error all fall to the
                // catch block rather than propagating.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar; it is -1 when the server sends no length
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                OutputStream output = new FileOutputStream(createdFile);

                // Each read fills at most 1024 bytes of this buffer; count says how many are
                // valid, and -1 means end of stream.
                byte data[] = new byte[1024];

                long total = 0;

                // The cancel check comes after each write, so a cancel takes effect between chunks
                // and the bytes already written stay in the file.
                do {
                    int count = input.read(data);
                    if (count == -1) {
                        // flushing output
                        output.flush();

                        // closing streams
                        output.close();
                        input.close();

                        Log.e("Sam: ", "Download Complete");
                        return Constants.AppConstants.COMPLETED;
                    }
                    // total is a long, so total × 100 cannot overflow: 524288 of 1048576 bytes
                    // gives 52428800 / 1048576 = 50, published as the string 50 and parsed back in
                    // onProgressUpdate. With an unknown length of -1, nothing is published.
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                } while (!isCancelled());

                // download was cancelled
                dialog.dismiss();
                // The partly written file is flushed and closed before CANCELLED is returned.
                output.flush();
                output.close();
                input.close();
                result = Constants.AppConstants.CANCELLED;

            } catch (Exception e) {
                // String.valueOf turns a null message into the text null, so Log.e is never given
                // a null message.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                Log.e("Sam: ", "Exception");
                result = Constants.AppConstants.EXCEPTION;
                // Cancelling here routes the EXCEPTION result to onCancelled, which dismisses the
                // dialog and reports the result.
                task.cancel(true);
            }
            return result;
        }
    }

}
