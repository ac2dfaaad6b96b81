/*
 * Robolectric tests of the audio list screen, checking its views after the network work and layout
 * have run. Tests that need data start an ApiServer on the port of @string/api_url over TestSite's
 * two-file folder. The others rely on nothing listening there, so the request fails or is never
 * needed. The @After method stops whatever server a test started, so the port is free for the next
 * test.
 */
package com.dortedex.shiaringtones.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortedex.shiaringtones.R;
import com.dortedex.shiaringtones.TestSite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import siteapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AudioFilesViewTest {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.dortedex.shiaringtones";

    /**
     * Stays null in tests that start no server, which is why stopServer checks it.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Reads only the rows the ListView has laid out, as "name|duration" with the duration trimmed,
     * so it stays empty until data arrives and a layout pass runs. For example, "Salam Ya
     * Abbas.mp3" of 42 seconds reads "Salam Ya Abbas|0:42".
     */
    private static List<String> rows(AudioFilesView activity) {
        ListView list = activity.findViewById(R.id.listViewAuthor);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvNaatName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tvAuthorName)).getText().toString().trim());
        }
        return rows;
    }

    private static String notification(AudioFilesView activity) {
        return ((TextView) activity.findViewById(R.id.notification_text)).getText().toString();
    }

    private static int visibility(AudioFilesView activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void waitForList(AudioFilesView activity) throws InterruptedException {
        TestSite.waitUntil(() -> !rows(activity).isEmpty());
    }

    @Test
    public void listShowsEachFileWithoutExtensionAndItsDuration() throws Exception {
        server = TestSite.start(TestSite.folder());
        AudioFilesView activity = Robolectric.buildActivity(AudioFilesView.class).setup().get();
        // Checked straight after setup, before any answer can have arrived, so the loading state
        // is what shows.
        assertEquals(activity.getString(R.string.loading_wait_txt), notification(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));

        waitForList(activity);
        assertEquals(View.GONE, visibility(activity, R.id.no_data_internet_layout));
        // The server lists files sorted by path, so "Salam" comes before "Ya". The 65-second file
        // has 65 × 4000 = 260000 bytes at 32 kbps, and 260000 × 8 / 32000 gives 65 seconds, shown
        // as "1:05".
        assertEquals(List.of("Salam Ya Abbas|0:42", "Ya Hussain|1:05"), rows(activity));
    }

    @Test
    public void screenClosedBeforeTheListComesTakesNoAnswer() throws Exception {
        // a server that takes the connection and has not answered when the screen closes
        ServerSocket slowServer = new ServerSocket(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort());
        // The socket completes the connection from its backlog but never answers, so the request
        // is still waiting when the screen is destroyed. Closing the socket then makes that
        // request fail. If any callback had still reached the screen, the text would have left the
        // loading message.
        AudioFilesView activity = Robolectric.buildActivity(AudioFilesView.class).setup().destroy().get();
        slowServer.close();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.loading_wait_txt), notification(activity));
    }

    @Test
    public void offlineShowsNotConnectedAndRetry() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the screen must show its offline state without trying a request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AudioFilesView activity = Robolectric.buildActivity(AudioFilesView.class).setup().get();

        assertEquals(activity.getString(R.string.internet_is_not_connected), notification(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.retry));
        assertEquals(View.GONE, visibility(activity, R.id.progressBar));
    }

    @Test
    public void serverDownShowsCannotConnectAndRetryLoadsAgain() throws Exception {
        // No server is listening, so the request fails, and the screen waits in that state until
        // retry appears.
        AudioFilesView activity = Robolectric.buildActivity(AudioFilesView.class).setup().get();
        TestSite.waitUntil(() -> visibility(activity, R.id.retry) == View.VISIBLE);
        assertEquals(activity.getString(R.string.cannot_connect_server), notification(activity));

        server = TestSite.start(TestSite.folder());
        // Retry hides itself at once and loads again, this time from the server just started.
        activity.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.retry));
        waitForList(activity);
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void searchKeepsRowsWhoseNameHoldsTheTextInAnyCase() throws Exception {
        server = TestSite.start(TestSite.folder());
        AudioFilesView activity = Robolectric.buildActivity(AudioFilesView.class).setup().get();
        waitForList(activity);
        TextView search = activity.findViewById(R.id.editText_search);

        // A filter typed in upper case must still match "Ya Hussain". The test waits rather than
        // asserting at once, so the looper can filter and lay out the list.
        search.setText("HUSS");
        TestSite.waitUntil(() -> rows(activity).size() == 1);
        assertEquals(List.of("Ya Hussain|1:05"), rows(activity));

        // Clearing the text brings back the full list.
        search.setText("");
        TestSite.waitUntil(() -> rows(activity).size() == 2);
    }

    @Test
    public void shareIconOffersTheAppsStoreLink() {
        // Sharing needs no server, so none is started.
        AudioFilesView activity = Robolectric.buildActivity(AudioFilesView.class).setup().get();
        activity.findViewById(R.id.imageViewShare).performClick();

        // The share goes out wrapped in a chooser, with the send intent carried as its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.sharing_text)));
        assertTrue(text.endsWith(STORE_PAGE));
    }

    @Test
    public void ratingIconOpensTheAppsStorePage() {
        AudioFilesView activity = Robolectric.buildActivity(AudioFilesView.class).setup().get();
        activity.findViewById(R.id.imageViewRating).performClick();

        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_PAGE, rate.getDataString());
    }
}
