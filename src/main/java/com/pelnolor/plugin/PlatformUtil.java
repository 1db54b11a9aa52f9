/*
 * Static helpers the game runtime calls to open the app's store listing, share plain text, and
 * share a file. Each method reads UnityPlayer's current activity at call time, so a live activity
 * is needed. File sharing copies the source into a share_files folder under internal storage,
 * wraps the copy in a FileProvider content URI with read permission, and starts a send intent.
 * Caught failures are printed as stack traces and the share is dropped rather than thrown to the
 * caller.
 */
package com.pelnolor.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class PlatformUtil
{
    public static String GetWritablePath()
    {
        // Absolute path of the activity's internal files directory, which the app can write
        // without storage permissions.
        return UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
    }

    public static void GotoReview()
    {
        Activity activity = UnityPlayer.currentActivity;
        // The market scheme opens the store app. If no activity handles it, the catch retries with
        // the store's web page. That second start is not guarded, so its failure reaches the
        // caller.
        try{
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + UnityPlayer.currentActivity.getPackageName())));
        }catch(ActivityNotFoundException e){
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + UnityPlayer.currentActivity.getPackageName())));
        }

    }

    public static void ShareText(String message)
    {
        try
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");

            // A null title leaves the chooser title to the system. Any exception, such as no app
            // accepting text, is only printed.
            Intent chooser = Intent.createChooser(intent,null);
            UnityPlayer.currentActivity.startActivity(chooser);
        }
        catch(Exception e) {
            DebugTrace(e);
        }
    }

    public static void ShareImage(String message, String assetPath)
    {
        // Passing null skips the install check and always ends in a chooser.
        ShareImage(message, assetPath, null);
    }

    private static void ShareImage(String message, String assetPath, String packageName)
    {
        try
        {
            Activity activity = UnityPlayer.currentActivity;

            // When a target package is given but not installed, the store is opened instead and
            // nothing is shared.
            if (packageName != null && !packageName.isEmpty())
            {
                //Package Name 이 있을 때, 설치 되어 있지 않으면 market 으로 이동함.
                if (OpenStoreIfAppIsNotInstalled(packageName))
                    return;
            }

            Intent intent = CreateFileProvideIntent(message, assetPath);
            // Null means the copy or URI step failed and was already printed.
            if (intent != null)
            {
                if (packageName != null && !packageName.isEmpty())
                {
                    intent.setPackage(packageName);
                    activity.startActivity(intent);
                }
                else
                {
                    Intent chooser = Intent.createChooser(intent, "");
                    UnityPlayer.currentActivity.startActivity(chooser);
                }
            }

        }
        catch(Exception e) {
            DebugTrace(e);
        }
    }

    private static String GetFileProviderAuthority()
    {
        // For package com.example.game this yields com.example.game.fileprovider. getUriForFile
        // throws if no provider is registered under it.
        return UnityPlayer.currentActivity.getPackageName() + ".fileprovider";
    }

    private static Intent CreateFileProvideIntent(String message, String assetPath)
    {
        try
        {
            Activity activity = UnityPlayer.currentActivity;

            //공유할 파일을 쓰기 가능한 경로로 복사함.
            File srcFile = new File(assetPath);
            // The copy keeps the source file name, so two files with the same name share one slot
            // and the later share overwrites the earlier copy.
            File dstFile = GetOrCreateFile(activity.getFilesDir().toString(), "share_files", srcFile.getName());
            Log("Share Image Path = " + dstFile.getAbsolutePath());
            CopyFile(srcFile, dstFile);

            Uri uriFile = FileProvider.getUriForFile(activity, GetFileProviderAuthority(), dstFile);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The MIME type is asked of the content resolver for the provider URI rather than
            // fixed to an image type.
            shareIntent.setDataAndType(uriFile, activity.getContentResolver().getType(uriFile));
            // Without this grant the receiving app could not open the private content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
            if(!(message == null || message.isEmpty()))
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);

            return shareIntent;
        }
        catch (Exception e)
        {
            DebugTrace(e);
        }

        return null;
    }

    private static boolean OpenStoreIfAppIsNotInstalled(String packageName)
    {
        if (IsInstalled(packageName))
        {
            Log(packageName + " is installed");
            return false;
        }
        else
        {
            Log(packageName + " is not installed");

            //설치 되어 있지 않음! 스토어로 이동!!
            Activity activity = UnityPlayer.currentActivity;

            // Unlike GotoReview there is no web fallback. A missing store app throws, which
            // ShareImage's catch handles.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);

            return true;
        }
    }

    private static boolean IsInstalled(String packageName)
    {
        boolean installed = false;

        try
        {
            // A NameNotFoundException means the package is missing, so installed stays false.
            installed = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(packageName, 0) != null;
        }
        catch(PackageManager.NameNotFoundException e)
        {

        }

        return installed;
    }

    private static File GetOrCreateFile(String prefix, String directory_name, String file_name) {
        File directory = new File(prefix, directory_name);

        // mkdir creates only this last level. That works because its parent, the files directory,
        // already exists.
        if (!directory.exists())
            directory.mkdir();

        return new File(directory.getPath(), file_name);
    }

    private static void CopyFile(File src, File dst) throws IOException {
        FileChannel inFileChannel = null;
        FileChannel outFileChannel = null;

        try {
            inFileChannel = new FileInputStream(src).getChannel();
            outFileChannel = new FileOutputStream(dst).getChannel();
            // Copies from position 0 for the full source size. Opening the FileOutputStream
            // already truncated any earlier copy.
            outFileChannel.transferFrom(inFileChannel, 0, inFileChannel.size());
        } finally {
            if (inFileChannel != null) inFileChannel.close();
            if (outFileChannel != null) outFileChannel.close();
        }
    }

    private static void Log(String msg)
    {
        // Debug-level logcat output under the tag Unity.
        Log.d("Unity", msg);
    }

    private static void DebugTrace(Exception e)
    {
        // Every catch in this class reports through here, so errors show only as stack traces on
        // standard error.
        e.printStackTrace();
    }


}
