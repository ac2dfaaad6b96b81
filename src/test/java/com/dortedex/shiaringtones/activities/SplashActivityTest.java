/*
 * Follows the launcher path: the package's launch intent must resolve to SplashActivity. Given
 * that intent, the splash starts the file list and finishes itself. The list screen, built from
 * the started intent, must inflate its ListView.
 */
package com.dortedex.shiaringtones.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dortedex.shiaringtones.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensTheFileList() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // The launch intent carries no newAppName extra, so the splash takes the branch that opens
        // the list.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AudioFilesView.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so Back from the list does not return to it.
        assertTrue(splash.isFinishing());

        AudioFilesView list = Robolectric.buildActivity(AudioFilesView.class, next).setup().get();
        assertNotNull(list.findViewById(R.id.listViewAuthor));
    }
}
