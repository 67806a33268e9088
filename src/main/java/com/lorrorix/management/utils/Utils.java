/*
 * Static helpers the screens share; none of them keeps state. Each field check toasts the first
 * problem it finds and returns false, so callers only need to test the result. Dialogs and toasts
 * are built on whatever Context or Activity is passed in.
 */
package com.lorrorix.management.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkError;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * <h1>{@link Utils}</h1>
 * Field checks, alerts, toasts and other helpers that the screens share
 */
public class Utils {

    public static void createProgressBar(ProgressDialog mProgress) {
        mProgress.setMessage("Please wait...");
        // Not cancellable, so the caller must dismiss the dialog itself when the work ends.
        mProgress.setCancelable(false);
        mProgress.show();
    }

    /** Escapes spaces and other characters that a URL may not hold, leaving its structure and escapes as they are */
    public static String funcEncodeUrl(String url) {
        // Characters in the second argument pass through and all others are percent-encoded: "a
        // b.pdf" becomes "a%20b.pdf". Because "%" is in the list, an existing "%20" stays as it is
        // instead of becoming "%2520".
        return Uri.encode(url, "@#&=*+-_.,:!?()/~'%;$[]");
    }

    /** Touching anything but an EditText hides the keyboard */
    public static void setupUI(View view, final Activity activity) {
        // Listens on every view except EditTexts. Returning false lets the touch carry on to the
        // view's own handling, such as clicks.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        // Recurses into every child, so one call on the root view covers the whole screen.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }

    private static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // When nothing has focus there is no keyboard window to hide.
        if (focus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean funcIsMobileValid(Context context, String mob) {
        if (isEmpty(mob)) {
            createToast(context, Constants.ToastMessage.ERROR_MOBILE);
            return false;
        }
        // Requires exactly ten digits, so a leading "+", a space or a country code fails.
        if (!mob.matches("\\d{10}")) {
            createToast(context, Constants.ToastMessage.ERROR_MOBILE_NOTVALID);
            return false;
        }
        return true;
    }

    public static boolean funcIsPasswordValid(Context context, String password) {
        if (isEmpty(password)) {
            createToast(context, Constants.ToastMessage.ERROR_PASSWORD);
            return false;
        }
        return true;
    }

    public static boolean funcIsOtpValid(Context context, String otp) {
        if (isEmpty(otp)) {
            createToast(context, Constants.ToastMessage.ERROR_OTP);
            return false;
        }
        // Requires exactly four digits.
        if (!otp.matches("\\d{4}")) {
            createToast(context, Constants.ToastMessage.ERROR_OTP_NOTVALID);
            return false;
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void funcShowAlert(Context context, String msg) {
        new MaterialDialog.Builder(context)
                .content(msg)
                .positiveText(Constants.ToastMessage.OK)
                .show();
    }

    /** An alert whose OK closes the activity */
    public static void funcShowAlertCallback(final Activity activity, String msg) {
        // Not cancellable, so the only way out is OK, which also finishes the activity.
        new MaterialDialog.Builder(activity)
                .content(msg)
                .cancelable(false)
                .positiveText(Constants.ToastMessage.OK)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }

    public static void createToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String handleVolleyError(VolleyError error) {
        // Only NetworkError and its subclasses, such as NoConnectionError, get the network
        // message. A timeout or a server error gets the generic one.
        if (error instanceof NetworkError) {
            return Constants.ErrorMessages.NETWORK_ERROR;
        }
        return Constants.ErrorMessages.SOMETHING_WRONG;
    }

    public static boolean isEmpty(String text) {
        // Null and whitespace-only text both count as empty.
        return text == null || text.trim().isEmpty();
    }

    /** Reformats a date; a date that does not match fromPattern comes back as it was */
    public static String parseDate(String date, String fromPattern, String toPattern) {
        // The English locale makes month and day names parse and print the same on every device.
        try {
            return new SimpleDateFormat(toPattern, Locale.ENGLISH)
                    .format(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date));
        } catch (Exception e) {
            return date;
        }
    }
}
