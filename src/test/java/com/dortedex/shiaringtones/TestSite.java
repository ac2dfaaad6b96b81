package com.dortedex.shiaringtones;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import siteapi.ApiServer;

// The API stand-in serving a folder of made-up MP3 files at the port of @string/api_url, and a wait on the main looper and the network.
public final class TestSite {

    /**
     * Only static helpers; no instances.
     */
    private TestSite() {
    }

    // an MPEG-1 Layer III frame header at 32 kbps (4000 bytes a second), then silence
    public static byte[] mp3(int seconds) {
        // The file plays 4000 bytes a second: mp3(65) is 260000 bytes, which the server reads back
        // as 65 s, shown 1:05.
        byte[] bytes = new byte[4000 * seconds];
        bytes[0] = (byte) 0xff;
        bytes[1] = (byte) 0xfb;
        bytes[2] = 0x10;
        return bytes;
    }

    // a folder whose @string/get_audios_path holds "Ya Hussain.mp3" (1:05) and "Salam Ya Abbas.mp3" (0:42)
    public static Path folder() throws IOException {
        // A new temporary folder on each call, left in place afterwards.
        Path folder = Files.createTempDirectory("site");
        Path audios = Files.createDirectories(folder.resolve(RuntimeEnvironment.getApplication().getString(R.string.get_audios_path)));
        Files.write(audios.resolve("Ya Hussain.mp3"), mp3(65));
        Files.write(audios.resolve("Salam Ya Abbas.mp3"), mp3(42));
        return folder;
    }

    public static ApiServer start(Path folder) throws IOException {
        // The port comes from @string/api_url so the app's requests reach this server, which binds
        // localhost only.
        return new ApiServer(folder, Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort());
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in all before the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        // Runs what is already posted first, so a condition already met returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // let the looper's clock run too, so that layout frames and timers come
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
