/*
 * Serves as the process-wide uncaught-exception handler while a PlayerActivity lives. It turns the
 * throwable and its cause chain into text, sends that with device identity and app version through
 * the activity's ApiClient, and then ends the process. PlayerActivity installs it in onCreate and
 * removes it in onDestroy, and it reads apiClient and authenticator from that activity.
 */
package app.main;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.api.ApiClient;
import app.crypto.RemoteConfig;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public final PlayerActivity activity;

    public CrashReporter(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable tr) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // These defaults are sent when the package lookup fails.
        String releaseVersion = "";
        int versionCode = 0;
        if (packageInfo != null) {
            // Keeps only the first three characters of the version name, e.g. "2.14.1" gives
            // "2.1".
            releaseVersion = packageInfo.versionName.substring(0, 3);
            versionCode = packageInfo.versionCode;
        }
        StringBuilder builder = new StringBuilder();
        // Walks the cause chain: each throwable adds a "class: message" line and then its stack
        // frames, and "Caused by: " prefixes every following cause.
        Throwable cause = tr;
        while (cause != null) {
            builder.append(cause.getClass().getCanonicalName());
            builder.append(": ");
            builder.append(cause.getMessage());
            builder.append('\n');
            for (StackTraceElement element : cause.getStackTrace()) {
                builder.append(element.toString());
                builder.append('\n');
            }
            cause = cause.getCause();
            if (cause != null) {
                builder.append("Caused by: ");
            }
        }
        ApiClient.Request request = activity.apiClient.newRequest(RemoteConfig.getConfigString(4));
        request.putParam("macAddress", activity.authenticator.macAddress);
        request.putParam("cpuSerialNumber", activity.authenticator.cpuSerial);
        request.putParam("deviceBrand", activity.authenticator.deviceBrand);
        request.putParam("deviceModel", activity.authenticator.deviceModel);
        request.putInt("apiLevel", Build.VERSION.SDK_INT);
        request.putInt("versionCode", versionCode);
        request.putParam("releaseId", releaseVersion);
        request.putParam("content", builder.toString());
        request.execute();

        // Exits with status 2 once the report request has been executed, so the process does not
        // carry on after the crash.
        System.exit(2);
    }
}
