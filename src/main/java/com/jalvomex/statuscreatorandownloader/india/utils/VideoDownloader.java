/*
 * Downloads a URL with OkHttp on an AsyncTask worker into a file under the public Pictures folder,
 * named by URLUtil.guessFileName. It then reports on the main thread with a toast. The work starts
 * in the constructor, so creating the object is the whole call. On success with share equal to 1
 * the file is shared through a FileProvider uri; on failure the file is deleted.
 */
package com.jalvomex.statuscreatorandownloader.india.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Saves a video to Pictures/Status Creator in the background; with share set it then hands the
 * saved file to the share sheet (target 1) or to WhatsApp (target 2).
 */
public class VideoDownloader {

    public VideoDownloader(Activity activity, String url, int share, int target, int id) {
        // An existing file with the same guessed name is replaced, since the sink opened on it
        // truncates it.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/Status Creator/" + URLUtil.guessFileName(url, "", "video/*"));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                // Creates the Status Creator folder if needed. mkdirs returns false when the
                // folder already exists and that result is ignored; a real failure surfaces as the
                // sink's IOException.
                file.getParentFile().mkdirs();
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                     BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    // Success needs both a 2xx status and at least one byte copied, since writeAll
                    // returns the count. An empty body therefore counts as failure, and no
                    // zero-length file is kept.
                    return response.isSuccessful() && sink.writeAll(response.body().source()) > 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any network or file error becomes false, which onPostExecute turns into
                    // deleting the file and showing a failure toast.
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean saved) {
                // Runs on the main thread, so toasts and starting the share activity are allowed
                // here. The delete also removes a partial file left by an error midway.
                if (!saved) {
                    file.delete();
                    Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(activity, "Saved to " + file, Toast.LENGTH_SHORT).show();
                // Sharing happens only after a successful save, so the uri always points at a
                // complete file.
                if (share == 1) {
                    send(activity, file, target);
                }
            }
        }.execute();
    }

    private static void send(Activity activity, File file, int target) {
        // The authority is the package name plus ".provider". It must match a provider declared in
        // the manifest whose paths cover the Pictures folder, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (target == 2) {
            try {
                // Pinning the package skips the chooser. When that app is absent, startActivity
                // throws ActivityNotFoundException, which is caught to show a toast. Any target
                // other than 2 goes through the chooser.
                activity.startActivity(intent.setPackage("com.whatsapp"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
            }
        } else {
            activity.startActivity(Intent.createChooser(intent, "Share video"));
        }
    }
}
