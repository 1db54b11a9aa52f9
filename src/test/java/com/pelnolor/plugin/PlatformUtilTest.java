/*
 * Tests PlatformUtil's four static methods under Robolectric against a real test Activity, which
 * setUp builds and places in UnityPlayer.currentActivity before each test calls PlatformUtil.
 * Nothing is really launched: each started Intent is queued on the activity's shadow and read back
 * with nextStarted, or with nextShared for the send intent wrapped inside a chooser. Shared images
 * are written into the cache directory and read back through the content resolver, which proves
 * that the content URI serves the file's current bytes.
 */
package com.pelnolor.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilTest
{
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set anew before every test, because Robolectric gives each test method a fresh activity
        // and application, and only this activity's shadow is checked.
        UnityPlayer.currentActivity = activity;
    }

    private Intent nextStarted()
    {
        // Takes the oldest started intent off the shadow's queue, so each call returns the next
        // one and gives null once none are left; the last ShareImage case relies on that null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent nextShared()
    {
        // The share intent rides inside the chooser under EXTRA_INTENT, so this unwraps one level.
        return nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void shareFile(String message, String content) throws Exception
    {
        // Always the same name, so the second share in the image test overwrites the first file in
        // place.
        File file = new File(activity.getCacheDir(), "board.png");
        Files.write(file.toPath(), content.getBytes());
        PlatformUtil.ShareImage(message, file.getPath());
    }

    private byte[] read(Uri uri) throws Exception
    {
        try (InputStream in = activity.getContentResolver().openInputStream(uri))
        {
            return in.readAllBytes();
        }
    }

    @Test
    public void writablePathIsTheFilesDirectory()
    {
        assertEquals(activity.getFilesDir().getAbsolutePath(), PlatformUtil.GetWritablePath());
    }

    @Test
    public void reviewOpensTheStorePageOfThisApp()
    {
        PlatformUtil.GotoReview();
        // Robolectric's activity check is off by default here, so the market URI is started even
        // though no app handles it.
        assertEquals("market://details?id=com.pelnolor.wordconnect", nextStarted().getDataString());
    }

    @Test
    public void reviewFallsBackToTheWebStoreWithoutAStoreApp()
    {
        String web = "https://play.google.com/store/apps/details?id=com.pelnolor.wordconnect";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checks on and only a browser registered for the web URL, starting the market intent
        // fails as it would on a device with no store app, and the test expects the web URL to be
        // started instead.
        shadowOf(activity.getApplication()).checkActivities(true);

        PlatformUtil.GotoReview();
        assertEquals(web, nextStarted().getDataString());
    }

    @Test
    public void shareTextStartsAChooserWithTheMessage()
    {
        PlatformUtil.ShareText("Level 7 cleared");
        Intent send = nextShared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Level 7 cleared", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // FileProvider keeps the folders of its first use for the whole JVM, while Robolectric gives
    // each test method new ones: all ShareImage cases therefore run in this one method.
    @Test
    public void shareImageSharesTheFileThroughTheFileProvider() throws Exception
    {
        shareFile("Look at this", "a long first picture");
        Intent send = nextShared();
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelnolor.wordconnect.fileprovider", uri.getAuthority());
        assertEquals("image/png", send.getType());
        // Compares the whole flags value, so any extra flag on the send intent fails this.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags());
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals("a long first picture".getBytes(), read(uri));

        // A shorter file under the same name, with no message.
        shareFile("", "short");
        send = nextShared();
        assertFalse(send.hasExtra(Intent.EXTRA_TEXT));
        assertArrayEquals("short".getBytes(), read(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // A path to a file that was never written must start nothing at all.
        PlatformUtil.ShareImage("Look", new File(activity.getCacheDir(), "none.png").getPath());
        assertNull(nextStarted());
    }
}
