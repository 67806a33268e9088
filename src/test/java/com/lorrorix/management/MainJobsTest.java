/*
 * Exercises MainActivity's tabs, the messages tab, push handling in MessagingService, logout from
 * SettingsActivity, and the About and MainPage screens under Robolectric, against the AMS service
 * that AppTest starts. Messages are seeded through the service's web functions with postMessage.
 * The tests then log in through the login screen and drive the UI with AppTest's helpers.
 * Confirmation alerts are answered with their positive button, and pushes are read from the
 * service's recorded list. Logging in also sets the logged_in preference that MessagingService
 * checks before notifying.
 */
package com.lorrorix.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrorix.management.activity.AboutActivity;
import com.lorrorix.management.activity.LoginActivity;
import com.lorrorix.management.activity.MainActivity;
import com.lorrorix.management.activity.MainPageActivity;
import com.lorrorix.management.activity.SettingsActivity;
import com.lorrorix.management.firebase.MessagingService;
import com.lorrorix.management.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class MainJobsTest extends AppTest {

    /**
     * Adds a message with ID 0 and MDSID naming the author, then sets its status in a second call
     * using the returned ID. The date is sent as "5 Jan 2026" and shown in the app as "05 Jan
     * 2026".
     */
    private String postMessage(String mdsid, String subject, String status) throws Exception {
        String id = post("ADD_UPDATE_MESSAGE", "ID", "0", "ADID", "1", "MDSID", mdsid, "Subject", subject, "Des", subject + " text", "Date", "5 Jan 2026");
        post("UPDATE_MESSAGE_STATUS", "NDID", id, "Status", status);
        return id;
    }

    /**
     * Resolves a color resource to the int that getCurrentTextColor returns, so tab highlighting
     * can be compared.
     */
    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void tabsSwapTheirFragments() {
        MainActivity main = login("9876543210", "asha123");
        // The profile tab shows first, with the association's description; the add button stays
        // hidden there.
        assertTrue(text(main.getWindow().getDecorView(), R.id.tv_description).contains("TOGETHERNESS FOR GROWTH"));
        assertEquals(View.GONE, MainActivity.fab_add.getVisibility());
        // The selected tab's text is colorPrimary and the others are white; opening messages moves
        // the highlight off profile.
        assertEquals(color(R.color.colorPrimary), main.<TextView>findViewById(R.id.tv_profile).getCurrentTextColor());
        openTab(main, R.id.tv_messages, R.id.rv_messages);
        // Each tab replaces the previous fragment rather than adding to it, so the old list's view
        // is gone.
        assertTrue(main.findViewById(R.id.rv_messages) != null && main.findViewById(R.id.tv_description) == null);
        assertEquals(View.VISIBLE, MainActivity.fab_add.getVisibility());
        assertEquals(color(R.color.colorPrimary), main.<TextView>findViewById(R.id.tv_messages).getCurrentTextColor());
        assertEquals(color(R.color.white), main.<TextView>findViewById(R.id.tv_profile).getCurrentTextColor());
        openTab(main, R.id.tv_downloads, R.id.rv_downloads);
        assertTrue(main.findViewById(R.id.rv_downloads) != null && main.findViewById(R.id.rv_messages) == null);

        // An intent carrying type DOWNLOAD, like the one a notification tap carries, opens
        // MainActivity straight on the downloads tab.
        MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", "DOWNLOAD")).setup().get();
        assertTrue(fromPush.findViewById(R.id.rv_downloads) != null);
    }

    @Test
    public void closedMessagesShowOnlyToTheirAuthorAndOnlyTheAuthorGetsControls() throws Exception {
        postMessage("2", "Ravi open", "OPEN");
        postMessage("2", "Ravi closed", "CLOSE");
        postMessage("1", "Asha closed", "CLOSE");
        RecyclerView list = openTab(login("9876543210", "asha123"), R.id.tv_messages, R.id.rv_messages);
        // Ravi's closed message is hidden from Asha, leaving two rows in posting order; tv_user
        // shows the author's full name from the service.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ravi open", text(row(list, 0), R.id.tv_subject));
        assertEquals("Ravi Kumar", text(row(list, 0), R.id.tv_user));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_options).getVisibility());
        assertEquals("Asha closed", text(row(list, 1), R.id.tv_subject));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ll_options).getVisibility());
        assertEquals("CLOSE", text(row(list, 1), R.id.tv_status));

        // after a delete, Ravi's row may be bound to the holder of one of Asha's rows
        postMessage("1", "Asha open", "OPEN");
        postMessage("2", "Ravi later", "OPEN");
        RecyclerView again = openTab(login("9876543210", "asha123"), R.id.tv_messages, R.id.rv_messages);
        // Deleting Asha's closed message at row 1 leaves three rows. Ravi's later message at
        // position 2 must still have its options hidden.
        click(row(again, 1).findViewById(R.id.iv_delete));
        awaitAlert("Are you sure to Delete this Message?");
        await(() -> again.getAdapter().getItemCount() == 3);
        assertEquals("Ravi later", text(row(again, 2), R.id.tv_subject));
        assertEquals(View.GONE, row(again, 2).findViewById(R.id.ll_options).getVisibility());
    }

    @Test
    public void addMessageChecksTheFormSavesAndNotifiesTheOthers() {
        // Ravi logs in first so that another member exists for the save's push to reach.
        login("9876543211", "ravi123");
        MainActivity main = login("9876543210", "asha123");
        RecyclerView list = openTab(main, R.id.tv_messages, R.id.rv_messages);
        click(MainActivity.fab_add);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_addnew).getVisibility());
        assertEquals("ADD MESSAGE", text(main.getWindow().getDecorView(), R.id.tv_messages));
        click(main, R.id.ll_submit);
        assertEquals("Subject Missing!!", toast());
        type(main, R.id.et_subject, "General body meeting");
        click(main, R.id.ll_submit);
        assertEquals("Message Missing!!", toast());
        type(main, R.id.et_description, "Sunday at 10 in the hall");
        // ll_date opens a DatePickerDialog. Its month is zero-based, so updateDate(2027, 0, 5) is
        // 5 January 2027, shown as "05 Jan 2027".
        click(main, R.id.ll_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, 0, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("05 Jan 2027", text(main.getWindow().getDecorView(), R.id.tv_date));
        click(main, R.id.ll_submit);
        awaitAlert("Message Saved Successfully.");
        // Waits until the list is rebound and the service has recorded the push; the form is then
        // hidden again.
        await(() -> list.getAdapter() != null && !service.pushes.isEmpty());
        assertEquals("General body meeting", text(row(list, 0), R.id.tv_subject));
        assertEquals(View.GONE, main.findViewById(R.id.ll_addnew).getVisibility());
        Map<String, String> push = service.pushes.get(0);
        assertEquals("General body meeting", push.get("title"));
        assertEquals("Sunday at 10 in the hall", push.get("message"));
        assertEquals("MESSAGE", push.get("type"));
        // Exactly one push is recorded for the save, even though two members have logged in.
        assertEquals(1, service.pushes.size());
    }

    @Test
    public void authorEditsClosesReopensAndDeletesAMessage() throws Exception {
        postMessage("1", "Dues", "OPEN");
        MainActivity main = login("9876543210", "asha123");
        RecyclerView list = openTab(main, R.id.tv_messages, R.id.rv_messages);
        // Edit fills the form from the row, including the date reformatted with a leading zero.
        click(row(list, 0).findViewById(R.id.iv_edit));
        assertEquals("EDIT MESSAGE", text(main.getWindow().getDecorView(), R.id.tv_messages));
        assertEquals("Dues", text(main.getWindow().getDecorView(), R.id.et_subject));
        assertEquals("05 Jan 2026", text(main.getWindow().getDecorView(), R.id.tv_date));
        type(main, R.id.et_subject, "Dues for 2026");
        click(main, R.id.ll_submit);
        awaitAlert("Message Updated Successfully.");
        assertEquals("Dues for 2026", text(row(list, 0), R.id.tv_subject));

        click(row(list, 0).findViewById(R.id.cv_status));
        // The prompt names the status to switch to, in mixed case, while the row shows it in
        // capitals.
        awaitAlert("Do you want to change Message status to Close?");
        await(() -> text(row(list, 0), R.id.tv_status).equals("CLOSE"));
        click(row(list, 0).findViewById(R.id.cv_status));
        awaitAlert("Do you want to change Message status to Open?");
        await(() -> text(row(list, 0), R.id.tv_status).equals("OPEN"));

        click(row(list, 0).findViewById(R.id.iv_delete));
        awaitAlert("Are you sure to Delete this Message?");
        await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void pushShowsANotificationOnlyWhileLoggedIn() throws Exception {
        login("9876543210", "asha123");
        login("9876543211", "ravi123");
        // Has the service send the notification for a new message, then copies the recorded push's
        // fields into an intent with Firebase's MESSAGING_EVENT action, as a delivery would carry
        // them.
        post("SEND_MESSAGE_NOTIFICATION", "ID", postMessage("1", "Picnic", "OPEN"), "ADID", "1");
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (Map.Entry<String, String> entry : service.pushes.get(0).entrySet()) delivery.putExtra(entry.getKey(), entry.getValue());
        // startCommand hands the delivery to MessagingService, which posts one notification while
        // logged_in is true.
        Robolectric.buildService(MessagingService.class, delivery).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Picnic", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Picnic text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens MainActivity with type MESSAGE, which selects the tab as
        // shown for DOWNLOAD above.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("MESSAGE", tap.getStringExtra("type"));

        manager.cancelAll();
        // With logged_in false, the same delivery (startId 2) must post nothing.
        PreferenceHelper.putToPreference(RuntimeEnvironment.getApplication(), "logged_in", false);
        Robolectric.buildService(MessagingService.class, delivery).create().startCommand(0, 2);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void settingsLogOutAfterConfirmation() {
        MainActivity main = login("9876543210", "asha123");
        click(main, R.id.iv_settings);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        // Change password and About in settings only show a Coming Soon alert.
        click(settings, R.id.ll_changepassword);
        awaitAlert("Coming Soon");
        click(settings, R.id.ll_about);
        awaitAlert("Coming Soon");
        click(settings, R.id.ll_logout);
        awaitAlert("Are you sure to Logout?");
        // The default of true means this passes only if logout stored false; it then starts
        // LoginActivity.
        assertFalse(PreferenceHelper.getFromPreference(settings, "logged_in", true));
        follow(settings, LoginActivity.class);
    }

    @Test
    public void aboutShowsUpdateWebsiteAndMap() {
        AboutActivity about = open(AboutActivity.class);
        click(about, R.id.tv_update_about);
        awaitAlert("No new update available now!!");
        click(about, R.id.tv_bstwebsite);
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://" + text(about.getWindow().getDecorView(), R.id.tv_bstwebsite), browser.getDataString());
        click(about, R.id.tv_bstpvtltd);
        Intent map = shadowOf(about).getNextStartedActivity();
        assertTrue(map.getDataString().startsWith("geo:"));
        click(about, R.id.iv_back);
        // Back finishes the activity instead of starting another.
        assertTrue(about.isFinishing());
    }

    @Test
    public void mainPageOpens() {
        // MainPageActivity must get through setup without finishing.
        assertFalse(open(MainPageActivity.class).isFinishing());
    }
}
