/*
 * Exercises the downloads tab of MainActivity under Robolectric against the AMS service that
 * AppTest starts. Each test seeds downloads through the service's web functions with postDownload,
 * then logs in through the login screen and opens the tab. It then checks which rows and controls
 * show, the add form's checks, upload and push, and edit, status and delete through confirmation
 * alerts. It also checks saving a file to external storage, with permission asked, refused, or
 * already granted. BYTES is both the uploaded content and the content each saved file must equal.
 */
package com.lorrorix.management;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrorix.management.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

public class DownloadJobsTest extends AppTest {
    /**
     * Filled below with i * 7 cast to byte, so the content is not all zeros and wraps; for
     * example, i = 37 gives 259, stored as 3.
     */
    private static final byte[] BYTES = new byte[3000];

    static {
        for (int i = 0; i < BYTES.length; i++) BYTES[i] = (byte) (i * 7);
    }

    /**
     * Adds a download with ID 0 and MDSID naming the author, then sets its status with a second
     * call using the ID the first returned. MDSID 1 posts as Asha and 2 as Ravi, judging by which
     * rows Asha sees as her own below.
     */
    private String postDownload(String mdsid, String title, String fileName, String status) throws Exception {
        String id = post("ADD_UPDATE_DOWNLOAD", "ID", "0", "ADID", "1", "MDSID", mdsid, "Title", title, "Des", title + " text",
                "FileName", fileName, "base64string", Base64.getEncoder().encodeToString(BYTES));
        post("UPDATE_DOWNLOAD_STATUS", "DDID", id, "Status", status);
        return id;
    }

    /**
     * Clicks the tab, waits for its progress dialog to close, and returns the list.
     */
    private static RecyclerView downloads(MainActivity main) {
        return openTab(main, R.id.tv_downloads, R.id.rv_downloads);
    }

    /**
     * Where the app saves downloaded files, used to read back what it wrote.
     */
    private static File downloaded(String name) {
        return new File(Environment.getExternalStorageDirectory(), "SahodayaDownloads/" + name);
    }

    @Test
    public void closedDownloadsShowOnlyToTheirAuthorAndOnlyTheAuthorGetsControls() throws Exception {
        postDownload("2", "Ravi open", "a.pdf", "OPEN");
        postDownload("2", "Ravi closed", "b.pdf", "CLOSE");
        postDownload("1", "Asha closed", "c.pdf", "CLOSE");
        // Ravi's closed download is left out for Asha, so three posts give two rows, in posting
        // order.
        RecyclerView list = downloads(login("9876543210", "asha123"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ravi open", text(row(list, 0), R.id.tv_title));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_options).getVisibility());
        assertEquals("Asha closed", text(row(list, 1), R.id.tv_title));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ll_options).getVisibility());
        assertTrue(row(list, 0).findViewById(R.id.iv_download).hasOnClickListeners());

        // after a delete, Ravi's row may be bound to the holder of one of Asha's rows
        postDownload("1", "Asha open", "d.pdf", "OPEN");
        postDownload("2", "Ravi later", "e.pdf", "OPEN");
        // A fresh login opens a new list holding the four rows Asha can now see.
        RecyclerView again = downloads(login("9876543210", "asha123"));
        // Deleting row 1, Asha's closed download, leaves three rows, with Ravi's later one at
        // position 2, whose options must still be hidden.
        click(row(again, 1).findViewById(R.id.iv_delete));
        awaitAlert("Are you sure to Delete this Download?");
        await(() -> again.getAdapter().getItemCount() == 3);
        assertEquals("Ravi later", text(row(again, 2), R.id.tv_title));
        assertEquals(View.GONE, row(again, 2).findViewById(R.id.ll_options).getVisibility());
    }

    @Test
    public void addDownloadChecksTheFormUploadsTheFileAndNotifiesTheOthers() throws Exception {
        // Ravi logs in first so that another member exists for the save's push to reach.
        login("9876543211", "ravi123");
        MainActivity main = login("9876543210", "asha123");
        RecyclerView list = downloads(main);
        // fab_add is a static field of MainActivity; the click turns the tab into the add form,
        // titled ADD DOWNLOAD.
        click(MainActivity.fab_add);
        assertEquals("ADD DOWNLOAD", text(main.getWindow().getDecorView(), R.id.tv_downloads));
        // Each submit with one more field filled reports the next missing one, in the order title,
        // description, file.
        click(main, R.id.ll_submit);
        assertEquals("Title Missing!!", toast());
        type(main, R.id.et_title, "Annual report");
        click(main, R.id.ll_submit);
        assertEquals("Description Missing!!", toast());
        type(main, R.id.et_description, "For the year 2026");
        click(main, R.id.ll_submit);
        assertEquals("File Missing!!", toast());

        // A real file in the cache folder, with spaces in its name, serves as the picked document;
        // its bytes are what gets uploaded.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Annual Report 2026.pdf");
        Files.write(picked.toPath(), BYTES);
        click(main, R.id.tv_file);
        // tv_file starts an ACTION_GET_CONTENT request; receiveResult answers it with the file's
        // Uri, as a picker would, and the form then shows the file name.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("Annual Report 2026.pdf", text(main.getWindow().getDecorView(), R.id.tv_file));
        click(main, R.id.ll_submit);
        awaitAlert("Download Saved Successfully.");
        // Waits until the list is rebound and the service has recorded the push sent on saving.
        await(() -> list.getAdapter() != null && !service.pushes.isEmpty());
        assertEquals("Annual report", text(row(list, 0), R.id.tv_title));
        Map<String, String> push = service.pushes.get(0);
        assertEquals("Annual report", push.get("title"));
        assertEquals("DOWNLOAD", push.get("type"));

        // With the permission already granted, the download goes ahead without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(row(list, 0).findViewById(R.id.iv_download));
        // not opened here: FileProvider keeps the first storage folder that it saw, and each test has its own
        await(() -> dialogText().equals("Downloaded Successfully"));
        assertArrayEquals(BYTES, Files.readAllBytes(downloaded("Annual Report 2026.pdf").toPath()));
    }

    @Test
    public void authorEditsClosesReopensAndDeletesADownload() throws Exception {
        postDownload("1", "Minutes", "minutes.pdf", "OPEN");
        MainActivity main = login("9876543210", "asha123");
        RecyclerView list = downloads(main);
        click(row(list, 0).findViewById(R.id.iv_edit));
        assertEquals("EDIT DOWNLOAD", text(main.getWindow().getDecorView(), R.id.tv_downloads));
        assertEquals("Minutes", text(main.getWindow().getDecorView(), R.id.et_title));
        assertEquals("minutes.pdf", text(main.getWindow().getDecorView(), R.id.tv_file));
        type(main, R.id.et_title, "Minutes of May");
        click(main, R.id.ll_submit);
        awaitAlert("Download Updated Successfully.");
        assertEquals("Minutes of May", text(row(list, 0), R.id.tv_title));

        click(row(list, 0).findViewById(R.id.cv_status));
        awaitAlert("Do you want to change Download status to CLOSE?");
        await(() -> text(row(list, 0), R.id.tv_status).equals("CLOSE"));
        click(row(list, 0).findViewById(R.id.cv_status));
        awaitAlert("Do you want to change Download status to OPEN?");
        await(() -> text(row(list, 0), R.id.tv_status).equals("OPEN"));

        click(row(list, 0).findViewById(R.id.iv_delete));
        awaitAlert("Are you sure to Delete this Download?");
        await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void downloadSavesTheFileAsksBeforeReplacingAndOpensIt() throws Exception {
        postDownload("2", "Circular", "Circular No 5.pdf", "OPEN");
        MainActivity main = login("9876543210", "asha123");
        RecyclerView list = downloads(main);
        // Without the storage permission the app asks for it first; Robolectric records that
        // request as an activity started for result.
        click(row(list, 0).findViewById(R.id.iv_download));
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(ask.intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is handed straight to the fragment in fl_container, standing in for the
        // system's answer to the request.
        main.getFragmentManager().findFragmentById(R.id.fl_container)
                .onRequestPermissionsResult(ask.requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitAlert("Downloaded Successfully");
        assertArrayEquals(BYTES, Files.readAllBytes(downloaded("Circular No 5.pdf").toPath()));
        // After saving, the app opens the file with ACTION_VIEW on a content Uri from the app's
        // provider, granting read access.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.lorrorix.management.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Overwriting the file with one byte makes the second download find an existing file. It
        // must ask before replacing, then restore the full content.
        Files.write(downloaded("Circular No 5.pdf").toPath(), new byte[]{1});
        click(row(list, 0).findViewById(R.id.iv_download));
        awaitAlert("Do you want to replace?");
        awaitAlert("Downloaded Successfully");
        assertArrayEquals(BYTES, Files.readAllBytes(downloaded("Circular No 5.pdf").toPath()));
    }

    @Test
    public void refusedPermissionAndFailedDownloadAreReported() throws Exception {
        String id = postDownload("2", "Circular", "circular.pdf", "OPEN");
        MainActivity main = login("9876543210", "asha123");
        RecyclerView list = downloads(main);
        click(row(list, 0).findViewById(R.id.iv_download));
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        // A denied result must end in the Permission Denied toast and no download.
        main.getFragmentManager().findFragmentById(R.id.fl_container)
                .onRequestPermissionsResult(ask.requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", toast());

        // Marks the download DELETE through the service while its row is still on screen. With the
        // permission granted, tapping it must end in the Invalid File toast.
        post("UPDATE_DOWNLOAD_STATUS", "DDID", id, "Status", "DELETE");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(row(list, 0).findViewById(R.id.iv_download));
        awaitToast("Invalid File");
    }
}
