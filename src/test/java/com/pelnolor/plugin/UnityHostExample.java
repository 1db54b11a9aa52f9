/*
 * Runs every PlatformUtil method once inside a Robolectric activity, as a Unity host would, and
 * prints the returned value or the intent each method started instead of asserting anything. The
 * message and image path come from system properties; with no image the run stops after ShareText.
 * For an image, the chooser's inner send intent gives the content URI, which is opened through the
 * content resolver so the printed type and bytes show what a receiving app would get.
 */
package com.pelnolor.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/**
 * The start: does Unity's part under Robolectric, Android's host here, and prints what each
 * PlatformUtil method gave back or started.
 * mvn -q test -Dtest=UnityHostExample -Dmessage=... -Dimage=path/to/file
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    /**
     * Renders an intent as indented text with one line per extra, recursing four spaces deeper
     * into any extra that is itself an Intent, which is how a chooser's wrapped send intent is
     * shown; null prints as nothing.
     */
    private static String started(String indent, Intent intent)
    {
        if (intent == null)
            return indent + "nothing";
        String text = indent + intent.getAction() + " data=" + intent.getData() + " type=" + intent.getType()
                + " flags=0x" + Integer.toHexString(intent.getFlags());
        Bundle extras = intent.getExtras();
        if (extras != null)
            for (String key : extras.keySet())
            {
                Object value = extras.get(key);
                text += "\n" + indent + "  " + key + " = "
                        + (value instanceof Intent ? "\n" + started(indent + "    ", (Intent) value) : value);
            }
        return text;
    }

    @Test
    public void run() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        String message = System.getProperty("message", "Hello from Unity");
        String image = System.getProperty("image");

        System.out.println("GetWritablePath() -> " + PlatformUtil.GetWritablePath());
        PlatformUtil.GotoReview();
        System.out.println("GotoReview():\n" + started("  ", shadowOf(activity).getNextStartedActivity()));
        PlatformUtil.ShareText(message);
        System.out.println("ShareText():\n" + started("  ", shadowOf(activity).getNextStartedActivity()));
        if (image == null)
            return;

        PlatformUtil.ShareImage(message, image);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        System.out.println("ShareImage():\n" + started("  ", chooser));
        // A file that does not exist starts no chooser, as the tests expect, so there is no URI to
        // read back.
        if (chooser == null)
            return;
        // Two levels down: the chooser's EXTRA_INTENT holds the send intent, whose EXTRA_STREAM
        // holds the content URI.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(uri))
        {
            byte[] bytes = in.readAllBytes();
            System.out.println("Read back through " + uri + " (" + activity.getContentResolver().getType(uri)
                    + "), " + bytes.length + " bytes:\n" + new String(bytes));
        }
    }
}
