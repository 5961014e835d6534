/*
 * Downloads the file at the URL in the binding intent's "url" extra to a fixed path on external
 * storage, on a background thread, and reports percent progress to the ResultReceiver in its
 * "receiver" extra. Binding returns no binder: onBind only starts the worker thread that runs
 * onHandleIntent. Each report is sent with the UPDATE_PROGRESS code and a Bundle holding an int
 * "progress". A final 100 goes out only when the copy ends without an IOException.
 */
package com.obvelin.tv.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import com.obvelin.tv.utils.Utils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFilesService extends Service {

    // constants
    //progress bar dialog id
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Result code on every progress Bundle sent from onHandleIntent, so the receiver can tell
     * progress results apart.
     */
    public static final int UPDATE_PROGRESS = 8344;

    private static final int NOTIFICATION_ID = 102;

    private static String url = "";

    public static final String ACTION_STOP = "com.Attessia.ACTION_STOP";
    public static final String ACTION_START = "com.Attessia.ACTION_START";

    /**
     * Extra key that the startDownload receiver reads the URL from.
     */
    public static final String FILE_URL = "file_url";
    private static String LOG_TAG = "download service";
    private BroadcastReceiver startDownload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra(FILE_URL);
            startDownloadingFile(url);
        }
    };

    private void startDownloadingFile(String url) {


        if (!Utils.exists(url))
            return;
        if (url.equalsIgnoreCase(DownloadFilesService.url))
            return;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The download is network work, which the main thread may not do.
        new Thread(() -> onHandleIntent(intent)).start();
        return null;
    }

    /**
     * Runs on the thread started by onBind: it opens the connection, copies the body chunk by
     * chunk, and reports progress after each chunk.
     */
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it ends in the
            // catch below with no report.
            URL oURL = new URL(url);

            URLConnection connection = oURL.openConnection();
            connection.connect();
            // getting file length
            int lenghtOfFile = connection.getContentLength();

            // input stream to read file - with 8k buffer; both streams are closed on any end
            try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                 OutputStream output = new FileOutputStream("/sdcard/BarcodeScanner-debug.apk")) {
                long total = 0;

                // Reads at most 1024 bytes at a time, so progress is reported once per read, and a
                // read may return fewer bytes.
                byte[] data = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is known only when the server sends the length.
                    if (lenghtOfFile > 0) {
                        Bundle resultData = new Bundle();
                        // total is a long, so total * 100 does not overflow for large files; for
                        // example, 3072 bytes of 10240 gives 307200 / 10240 = 30.
                        resultData.putInt("progress", (int) (total * 100 / lenghtOfFile));
                        receiver.send(UPDATE_PROGRESS, resultData);
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A failed download is not reported as done.
            return;
        }
        Bundle resultData = new Bundle();
        resultData.putInt("progress", 100);
        receiver.send(UPDATE_PROGRESS, resultData);
    }
}
