/*
 * Downloads the update package over HTTP into the file from UpdateActivity.getUpdateFile, on
 * whatever thread runs it, and reports progress through onUpdateProgress after each chunk. When
 * the file is complete it calls installUpdate directly. On Android O and later without install
 * permission, it instead opens the system screen that grants the permission, and
 * UpdateActivity.onActivityResult resumes the install under RC_PACKAGE_INSTALL. A non-200 reply or
 * any I/O failure ends in onShowError with the download error message.
 */
package app.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import br.com.teltania.iptv.rapid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloader implements Runnable {
    public final UpdateActivity updateActivity;

    public ApkDownloader(UpdateActivity updateActivity) {
        this.updateActivity = updateActivity;
    }

    @Override
    public void run() {
        try {
            // try to download the new APK
            HttpURLConnection connection = (HttpURLConnection) new URL(updateActivity.authenticator.downloadUrl).openConnection();
            // Bounded waits make a dead server end in the IOException branch rather than block the
            // worker thread indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // this will be useful so that you can show a typical 0-100% progress bar
                int totalLength = connection.getContentLength();
                // download the file
                File file = updateActivity.getUpdateFile();
                // Both streams are closed also when the read or the write fails.
                try (OutputStream output = new FileOutputStream(file);
                     InputStream input = connection.getInputStream()) {
                    byte data[] = new byte[4096];
                    int count;
                    int total = 0;
                    // read returns -1 only at end of stream, so every chunk is written and total
                    // is the byte count so far; getContentLength gives -1 when the server sends no
                    // length, so max can be -1 in these progress calls.
                    while ((count = input.read(data, 0, data.length)) >= 0) {
                        output.write(data, 0, count);
                        total += count;
                        updateActivity.onUpdateProgress(total, totalLength);
                    }
                }
                // Reports completion with current equal to max, even when the byte count and the
                // header length differ.
                updateActivity.onUpdateProgress(totalLength, totalLength);
                // Below Android O, unknown-source installs are not a per-app permission, so the
                // install starts at once; from O on, the app must hold that permission first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || updateActivity.getPackageManager().canRequestPackageInstalls()) {
                    updateActivity.installUpdate();
                } else {
                    // The result returns to UpdateActivity.onActivityResult, which rechecks the
                    // permission before installing.
                    updateActivity.startActivityForResult(
                            new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", updateActivity.getPackageName()))), UpdateActivity.RC_PACKAGE_INSTALL);
                }
            } else {
                updateActivity.onShowError(R.string.update_error_download);
            }
        } catch (IOException e) {
            updateActivity.onShowError(R.string.update_error_download);
        }
    }
}
