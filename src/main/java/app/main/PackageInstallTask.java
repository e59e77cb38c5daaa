/*
 * Streams the update package from the download URL straight into a PackageInstaller session, with
 * no temporary file. It then commits the session with a broadcast PendingIntent whose action is
 * the package name plus ".UPDATE". UpdateActivity.checkForUpdate runs it on its own thread for
 * device-owner and system apps. Progress is reported per chunk through onUpdateProgress, and an
 * I/O failure abandons the session and shows the download error.
 */
package app.main;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import br.com.teltania.iptv.rapid.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public final class PackageInstallTask implements Runnable {
    public final UpdateActivity updateActivity;

    public PackageInstallTask(UpdateActivity updateActivity) {
        this.updateActivity = updateActivity;
    }

    @Override
    public void run() {
        PackageInstaller installer = updateActivity.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        PackageInstaller.Session session = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(updateActivity.authenticator.downloadUrl).openConnection();
            // This is -1 when the server sends no length, and that value is passed on as the
            // progress maximum.
            int totalLength = connection.getContentLength();
            InputStream in = connection.getInputStream();
            int sessionId = installer.createSession(params);
            session = installer.openSession(sessionId);
            // Offset 0 and length -1 write one entry of unknown size; the random name only has to
            // be unique within the session.
            OutputStream out = session.openWrite(UUID.randomUUID().toString() + ".apk", 0, -1);
            byte[] buffer = new byte[4096];
            int count;
            int total = 0;
            while ((count = in.read(buffer)) != -1) {
                total += count;
                updateActivity.onUpdateProgress(total, totalLength);
                out.write(buffer, 0, count);
            }
            // Flushes the written data to disk before the streams close and the session is
            // committed.
            session.fsync(out);
            in.close();
            out.close();

            // The session id doubles as the PendingIntent request code, so each session gets its
            // own PendingIntent.
            session.commit(PendingIntent.getBroadcast(updateActivity, sessionId,
                    new Intent(updateActivity.getPackageName() + ".UPDATE"), 0).getIntentSender());
        } catch (IOException e) {
            // The session is null when the failure came before it was opened, leaving nothing to
            // abandon.
            if (session != null) {
                try {
                    session.abandon();
                } catch (SecurityException ignored) {
                }
            }
            updateActivity.onShowError(R.string.update_error_download);
        }
    }
}
