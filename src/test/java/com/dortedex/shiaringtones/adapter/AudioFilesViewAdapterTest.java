/*
 * Robolectric tests of what a list row does when its parts are tapped: playing the file,
 * downloading it, and setting it as ring, alarm or notification tone. Before each test, openList
 * serves TestSite's two files from an ApiServer and waits for both rows; @After stops the server.
 * Downloads are expected in the download folder under external storage, and progress shows in
 * notification 1. Tone settings land in a MediaStoreProvider registered under the media authority,
 * and in Settings.System default sounds.
 */
package com.dortedex.shiaringtones.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dortedex.shiaringtones.R;
import com.dortedex.shiaringtones.TestSite;
import com.dortedex.shiaringtones.activities.AudioFilesView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import siteapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AudioFilesViewAdapterTest {

    /**
     * The second row, since the server sorts "Salam Ya Abbas.mp3" first.
     */
    private static final String NAME = "Ya Hussain.mp3";
    private static final String URL = "http://localhost:8765/files/audios/Ya%20Hussain.mp3";

    private Path site;
    private ApiServer server;
    private AudioFilesView activity;
    private ListView list;
    private View row;
    /**
     * Where a finished download of NAME must be: external storage, then download_folder_name, then
     * the file name.
     */
    private File downloaded;

    // the list loaded from the API stand-in, and the row of "Ya Hussain.mp3" (the second, by name)
    @Before
    public void openList() throws Exception {
        // Mounted storage is set before the screen opens so that downloads can go ahead; one test
        // later unmounts it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        site = TestSite.folder();
        server = TestSite.start(site);
        activity = Robolectric.buildActivity(AudioFilesView.class).setup().get();
        list = activity.findViewById(R.id.listViewAuthor);
        // Both rows must be laid out before getChildAt can return them.
        TestSite.waitUntil(() -> list.getChildCount() == 2);
        row = list.getChildAt(1);
        downloaded = new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.download_folder_name) + File.separator + NAME);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Play intents are looked up on the application's shadow, not the activity's, because that is
     * where the app records the started activity.
     */
    private void assertPlays(int id) {
        row.findViewById(id).performClick();
        Intent play = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(URL, play.getDataString());
        assertEquals("audio/mp3", play.getType());
    }

    @Test
    public void rowAndItsPlayIconPlayTheFileOnlyWhenConnected() {
        assertPlays(R.id.layoutNaat);
        assertPlays(R.id.imageView_play);

        // Once the device is offline, tapping play must only show a toast and start nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row.findViewById(R.id.imageView_play).performClick();
        assertEquals("Not connected to internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    /**
     * Returns null until the app posts a notification under id 1.
     */
    private Notification downloadNotification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    /**
     * The notification may already exist with a different title while downloading, so only the
     * completed title counts.
     */
    private boolean downloadCompleted() {
        Notification notification = downloadNotification();
        return notification != null && activity.getString(R.string.download_completed_noti_title)
                .equals(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /**
     * A download-icon tap opens an AlertDialog. Idling the main looper after the button click runs
     * whatever work the click posted.
     */
    private void answerDownloadDialog(View row, int button) {
        row.findViewById(R.id.imageViewDownload).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yesDownloadsTheFileAndNotifiesCompleted() throws Exception {
        // A yes must write the exact 260000 bytes that the server sends for the 65-second file,
        // then toast the saved path.
        answerDownloadDialog(row, DialogInterface.BUTTON_POSITIVE);
        TestSite.waitUntil(this::downloadCompleted);

        assertArrayEquals(TestSite.mp3(65), Files.readAllBytes(downloaded.toPath()));
        assertEquals(downloaded.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadKeepsItsFileWhenAnotherRowIsTappedBeforeItRuns() throws Exception {
        // Swapping the AsyncTask executor for a list holds the download task back instead of
        // running it. A second row, index 0, is tapped and declined before the first download
        // runs. Running the held task afterwards must still write "Ya Hussain.mp3" in full.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        answerDownloadDialog(row, DialogInterface.BUTTON_POSITIVE);
        answerDownloadDialog(list.getChildAt(0), DialogInterface.BUTTON_NEGATIVE);
        background.get(0).run();
        TestSite.waitUntil(this::downloadCompleted);

        assertArrayEquals(TestSite.mp3(65), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void noOrUnmountedStorageDownloadsNothing() throws Exception {
        // A no is tried first and must download nothing. Then a yes with storage unmounted must
        // give the enough_space toast instead.
        answerDownloadDialog(row, DialogInterface.BUTTON_NEGATIVE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        answerDownloadDialog(row, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.enough_space), ShadowToast.getTextOfLatestToast());

        // Neither answer may post a notification or create the file.
        assertNull(downloadNotification());
        assertFalse(downloaded.exists());
    }

    /**
     * The provider is registered before the tap, so whatever the app inserts into MediaStore lands
     * in its rows list. The method then sets the three boxes of the settings dialog as given and
     * taps done.
     */
    private MediaStoreProvider chooseTones(boolean ringTone, boolean alarmTone, boolean notificationTone) {
        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        row.findViewById(R.id.imageView_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox_ring_tone)).setChecked(ringTone);
        ((CheckBox) dialog.findViewById(R.id.checkbox_alarm_tone)).setChecked(alarmTone);
        ((CheckBox) dialog.findViewById(R.id.checkbox_notification_tone)).setChecked(notificationTone);
        dialog.findViewById(R.id.imageView_done).performClick();
        return mediaStore;
    }

    private String defaultSound(String name) {
        return Settings.System.getString(activity.getContentResolver(), name);
    }

    // one MediaStore row for the downloaded file with the chosen kinds, and just those default sounds at it
    private void assertTones(MediaStoreProvider mediaStore, boolean ringTone, boolean alarmTone, boolean notificationTone) {
        assertEquals(1, mediaStore.rows.size());
        ContentValues row = mediaStore.rows.get(0);
        assertEquals(downloaded.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(ringTone, row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(alarmTone, row.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertEquals(notificationTone, row.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        // MediaStoreProvider gives the nth insert id n, so the single row expected is at "/1"
        // under the content URI for the file's path.
        String uri = MediaStore.Audio.Media.getContentUriForPath(downloaded.getAbsolutePath()) + "/1";
        // An unchecked kind must leave its default sound unset, which reads as null.
        assertEquals(ringTone ? uri : null, defaultSound(Settings.System.RINGTONE));
        assertEquals(alarmTone ? uri : null, defaultSound(Settings.System.ALARM_ALERT));
        assertEquals(notificationTone ? uri : null, defaultSound(Settings.System.NOTIFICATION_SOUND));
    }

    @Test
    public void setToneOnADownloadedFileSetsTheCheckedKinds() throws Exception {
        // Putting the file in place beforehand means the tones are set with no download.
        Files.createDirectories(downloaded.getParentFile().toPath());
        Files.write(downloaded.toPath(), TestSite.mp3(65));

        MediaStoreProvider mediaStore = chooseTones(true, false, true);
        assertTones(mediaStore, true, false, true);
        assertEquals(activity.getString(R.string.ringtone_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setToneOnAFileNotYetDownloadedDownloadsThenSets() throws Exception {
        // When the file is missing, the app toasts that the tone will be set, downloads the file,
        // and only then sets the alarm tone.
        MediaStoreProvider mediaStore = chooseTones(false, true, false);
        assertEquals(activity.getString(R.string.ringtone_willbe_set), ShadowToast.getTextOfLatestToast());

        TestSite.waitUntil(this::downloadCompleted);
        assertArrayEquals(TestSite.mp3(65), Files.readAllBytes(downloaded.toPath()));
        assertTones(mediaStore, false, true, false);
    }

    @Test
    public void setToneOnAFileGoneFromTheSiteReportsFailureAndSetsNothing() throws Exception {
        // Deleting the file from the served folder makes its GET answer 404, so the download
        // fails. Nothing may then be written, registered or set.
        Files.delete(site.resolve(activity.getString(R.string.get_audios_path)).resolve(NAME));
        MediaStoreProvider mediaStore = chooseTones(true, false, false);
        TestSite.waitUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(downloadNotification());
        assertFalse(downloaded.exists());
        assertTrue(mediaStore.rows.isEmpty());
        assertNull(defaultSound(Settings.System.RINGTONE));
    }

    @Test
    public void setToneWithNoBoxCheckedSetsNothing() throws Exception {
        // With no box checked, there is nothing to set and nothing to download.
        MediaStoreProvider mediaStore = chooseTones(false, false, false);

        assertTrue(mediaStore.rows.isEmpty());
        assertNull(downloadNotification());
        assertNull(defaultSound(Settings.System.RINGTONE));
    }
}
