package com.lorrorix.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrorix.management.activity.LoginActivity;
import com.lorrorix.management.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ams.AmsService;

/** Runs the app under Robolectric against the AMS stand-in, reached through the JVM's HTTPS proxy settings. */
// The JDK's own TLS talks to the stand-in; Robolectric's Conscrypt would replace the EC parameters that it needs
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AmsService service;

    @Before
    public void startService() throws Exception {
        // Port 0 asks for any free port; the port in use is read back below for the proxy.
        service = AmsService.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(service.port()));
        // Set before any activity opens a connection, since each HttpsURLConnection takes the
        // default factory when it is created.
        HttpsURLConnection.setDefaultSSLSocketFactory(service.trustingSocketFactory());
        // A phone has an ANDROID_ID; Robolectric's settings start empty
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopService() {
        // Each test starts its own service in startService, so each one is stopped here.
        service.stop();
    }

    /** Idles the main looper until the condition holds, as the service's answers arrive on it. */
    protected static void await(BooleanSupplier condition) {
        // Idles first and checks after, so a condition that is already true still lets pending
        // main-thread work run once. It waits at most 15 seconds, in 20 ms steps that give the
        // network threads time to post their answers.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait early.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start another, checks its class and opens it as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept here, in the one
        // place it can be read.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        // Idles after the click, so toasts, dialogs and screens that the click posted are up
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    protected static void awaitToast(String text) {
        // The expected text goes on the left, so a missing toast just reads as not yet.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for an alert with this text, then answers it with its positive button. */
    protected static void awaitAlert(String text) {
        // dialogText gives "" when there is no dialog, so this never throws while it waits.
        await(() -> dialogText().equals(text));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        click(dialog.getActionButton(DialogAction.POSITIVE));
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed alert counts as empty, so an old alert with the same text cannot satisfy a
        // later wait.
        if (!(dialog instanceof MaterialDialog) || !dialog.isShowing()) return "";
        TextView content = ((MaterialDialog) dialog).getContentView();
        return content == null ? "" : content.getText().toString();
    }

    /** Waits until the progress dialog of the last call is gone. */
    protected static void awaitAnswer() {
        // Also true when no progress dialog was ever shown, so an answer that came before one
        // appeared passes at once.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Calls the stand-in directly, as another member's device would; returns the result's first ID. */
    protected String post(String function, String... params) throws Exception {
        URL url = new URL("https://ams.association.example/AMS-SERVICES.asmx/" + function);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // Parameters come as name, value pairs, and an odd count throws on the last name. Only
        // values are URL-encoded.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Null on an empty result array. optString gives "" when the first entry has no ID.
        return answer.getJSONArray("result").length() == 0 ? null : answer.getJSONArray("result").getJSONObject(0).optString("ID");
    }

    /** Opens a tab of MainActivity and waits for its list. */
    protected static RecyclerView openTab(MainActivity main, int tab, int list) {
        click(main, tab);
        awaitAnswer();
        return main.findViewById(list);
    }

    /** The view of a list's row. */
    protected static View row(RecyclerView list, int position) {
        // A RecyclerView binds no rows until it is measured and laid out; 480 by 2000 gives room
        // for the rows these tests read. An unbound position returns a null holder, which throws
        // here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Logs in through LoginActivity and returns the MainActivity it opens. */
    protected static MainActivity login(String mobile, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
        return follow(login, MainActivity.class);
    }
}
