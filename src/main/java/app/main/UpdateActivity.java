/*
 * Adds self-update to PlayerActivity, with checkForUpdate choosing one of three paths. Installs
 * from the store open its store page. Device-owner and system apps stream the package into
 * PackageInstaller through PackageInstallTask. Other apps download a file with ApkDownloader and
 * install it through installUpdate, with the unknown-sources permission round trip finishing in
 * onActivityResult on Android O and later. The update dialog is kept in updateDialog, which small
 * tasks show, dismiss and clear, and subclasses supply the error and progress display.
 */
package app.main;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.core.content.FileProvider;

import app.api.DeviceAuthenticator;

import br.com.teltania.iptv.rapid.R;

import java.io.File;
import java.util.List;

public abstract class UpdateActivity extends PlayerActivity {
    /**
     * Request code shared by ApkDownloader's permission request and onActivityResult.
     */
    static final int RC_PACKAGE_INSTALL = 200;
    /**
     * Zero, used both as the getApplicationInfo flags and as the "no bits set" value in the
     * system-app test.
     */
    public static final int DEFAULT_VALUE;
    public final Handler mainHandler = new Handler();
    /**
     * Non-null only while a dialog is open; ShowUpdateDialogTask sets it and DialogDismissListener
     * clears it.
     */
    public AlertDialog updateDialog;

    static {
        DEFAULT_VALUE = 0;
    }

    public abstract void onShowError(int message);

    public abstract void onUpdateProgress(int current, int max);

    @Override
    public final void checkForUpdate() {
        boolean marketInstall;
        String installer = getPackageManager().getInstallerPackageName(getPackageName());

        // Either of these two installer names counts as a store install.
        if ("com.android.vending".equals(installer) || "com.google.android.feedback".equals(installer)) {
            marketInstall = true;
        } else {
            marketInstall = false;
        }

        if (marketInstall) {
            // launch Google Play Store with this package
            boolean hasLaunchedMarket = false;
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            // Prefers the store app, started by explicit component; if no matching activity
            // resolves, it falls back to the store web page.
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(marketIntent, 0);
            for (ResolveInfo match : matches) {
                if (match.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    ActivityInfo activity = match.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    marketIntent.setComponent(name);
                    startActivity(marketIntent);
                    hasLaunchedMarket = true;
                    break;
                }
            }

            if (!hasLaunchedMarket) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else {
            Thread installerThread;
            // Devices before Lollipop always take the ApkDownloader path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                if (devicePolicyManager != null && devicePolicyManager.isDeviceOwnerApp(getPackageName())) {
                    // we are the device owner so just run the installer
                    installerThread = new Thread(new PackageInstallTask(this));
                    installerThread.start();
                } else {
                    boolean isSystemApp = false;
                    try {
                        PackageManager packageManager = getPackageManager();
                        ApplicationInfo info = packageManager.getApplicationInfo(getPackageName(), DEFAULT_VALUE);
                        // Either flag marks a system app, including an updated one, and such apps
                        // also use the session installer.
                        isSystemApp = (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != DEFAULT_VALUE;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    if (!isSystemApp) {
                        installerThread = new Thread(new ApkDownloader(this));
                        installerThread.start();
                    } else {
                        installerThread = new Thread(new PackageInstallTask(this));
                        installerThread.start();
                    }
                }
            } else {
                installerThread = new Thread(new ApkDownloader(this));
                installerThread.start();
            }
        }
    }

    /**
     * Hands the downloaded file to the system installer; a missing file shows the download error
     * instead.
     */
    public final void installUpdate() {
        File file = getUpdateFile();
        Intent install;
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                install = new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);
            } else {
                install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Lets the installer read the shared URI.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } else {
            onShowError(R.string.update_error_download);
        }
    }

    /**
     * Handler for the "Later" button: it stores the check time, returns the authenticator to
     * INITIAL and wakes its worker; notify requires the authThreadRef monitor to be held.
     */
    public final void updateLater(View v) {
        authenticator.lastUpdateCheck = System.currentTimeMillis();
        synchronized (authenticator.authThreadRef) {
            authenticator.setState(DeviceAuthenticator.AuthState.INITIAL);
            authenticator.authThreadRef.notify();
        }
    }

    @Override
    public final void showUpdateDialog() {
        // Posting lets worker threads request the dialog; ShowUpdateDialogTask then runs on the
        // thread of mainHandler's looper.
        mainHandler.post(new ShowUpdateDialogTask(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this activity while the state is still UPDATING is reported as a failed
        // update.
        if (DeviceAuthenticator.AuthState.UPDATING.equals(authenticator.state)) {
            onShowError(R.string.update_error_fail);
        }
    }

    public final File getUpdateFile() {
        // Android N and later keep the file in internal storage, shared through FileProvider;
        // older versions use the external cache so the installer can open it by file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new File(getFilesDir(), "update.apk");
        } else {
            return new File(getExternalCacheDir(), "update.apk");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_PACKAGE_INSTALL) {
            // Rechecks after the settings screen closes, because the user may not have granted the
            // permission.
            if (getPackageManager().canRequestPackageInstalls()) {
                installUpdate();
            } else {
                onShowError(R.string.update_error_permissions);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the downloaded package when the activity is destroyed.
        File file = getUpdateFile();
        if (file.exists() && !file.delete()) {
            String message = "Could not delete: " + file;
        }
    }
}
