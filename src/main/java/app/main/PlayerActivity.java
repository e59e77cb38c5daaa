/*
 * Base activity for the player. onCreate builds the shared services in a fixed order and exposes
 * them as public fields for fragments and helper tasks. onStart goes full screen, loads parameters
 * on a new thread and then restarts the authenticator, and registers a clock receiver; onStop
 * unregisters it and suspends the authenticator. onDestroy undoes process-wide state: the crash
 * handler, EPG listeners, the authentication worker, image caches and remote config. The abstract
 * callbacks are how the authenticator and loaders report back to the concrete screen.
 */
package app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import br.com.teltania.core.persistence.DatabaseHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import app.api.ApiClient;
import app.api.DeviceAuthenticator;
import app.crypto.RemoteConfig;
import app.loader.EpgManager;
import app.loader.MessageLoader;
import app.loader.ParameterLoadTask;
import app.loader.SettingsStore;
import app.model.Device;
import app.playback.ParentalControl;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class PlayerActivity extends AppCompatActivity {
    public DatabaseHelper database;
    public SettingsStore settings;
    public ApiClient apiClient;
    public DeviceAuthenticator authenticator;
    public MessageLoader messageLoader;
    public EpgManager epgManager;
    public ParentalControl parentalControl;
    /**
     * Set by PlayerFragment.onAttach and cleared in its onDestroyView, so it is null while no
     * player fragment is attached.
     */
    public PlayerFragment fragment;
    /**
     * Starts as ADVANCED; an AtomicReference gives reads and swaps from worker threads the latest
     * value.
     */
    public final AtomicReference<DeviceAuthenticator.UiMode> uiMode = new AtomicReference<>(DeviceAuthenticator.UiMode.ADVANCED);
    public final Handler handler = new Handler();
    /**
     * Wall-clock milliseconds of the last onStop; stays 0 until the first stop.
     */
    public long stopTime = 0;
    /**
     * Fires on each minute tick and on time or time-zone changes; it updates the clock and
     * refreshes the fragment's channel list when a fragment is attached.
     */
    public final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onClockTick();
            if (fragment != null) {
                fragment.refreshChannels();
            }
        }
    };

    public abstract void checkForUpdate();

    public abstract boolean hasNetwork();

    public abstract void onLoginError(int error);

    public abstract void onLoginStarted();

    public abstract void onDevicesRemoved();

    public abstract void onAccountUpdated();

    public abstract void onAuthStateChanged(DeviceAuthenticator.AuthState state);

    public abstract void onPasswordChangeResult(int error);

    public abstract void onMaxDevicesReached(List<Device> devices);

    public abstract void onActivationCodeCleared(int message);

    public abstract void onActivationQr(String hash);

    public abstract void setIdleTime(int idleTime);

    public abstract void onMessagesUpdated();

    public abstract void onLoggedOut();

    public abstract void showUpdateDialog();

    public abstract void onAccountInfoUpdated(String accountName, boolean showAccountInfo);

    public abstract void onUiModeChanged(DeviceAuthenticator.UiMode uiMode);

    public abstract void onExitFullScreen();

    public abstract void onLoadingProgress(int current, int max);

    public abstract void onEnterFullScreen();

    public abstract void onActivationCodeExpiry(String hash);

    public abstract void onDevicesRefresh(String hash);

    public abstract int getChannelId();

    public abstract void onClockTick();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        RemoteConfig.load(this);
        database = DatabaseHelper.createDatabase(this);
        settings = new SettingsStore(this);
        apiClient = new ApiClient(this);
        authenticator = new DeviceAuthenticator(this);
        messageLoader = new MessageLoader(this);
        epgManager = new EpgManager(this);
        parentalControl = new ParentalControl(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the handler means CrashReporter no longer refers to this destroyed activity.
        Thread.setDefaultUncaughtExceptionHandler(null);

        // Wakes the EPG refresh and drops its listeners, so nothing calls back into this activity
        // afterwards.
        epgManager.wakeRefresh();
        epgManager.listeners.clear();
        // stop the waiting worker and wake it so it can exit
        synchronized (authenticator.authThreadRef) {
            // notify must run while this monitor is held; running is cleared before the wake-up,
            // so the woken worker sees that it should stop.
            if (authenticator.authThreadRef.get() != null) {
                authenticator.authThreadRef.get().running = false;
                authenticator.authThreadRef.notify();
                authenticator.authThreadRef.set(null);
            }
        }

        // clear the image library's in-memory caches
        Glide.get(this).clearMemory();
        // Drops the loaded remote configuration; the next onCreate loads it again through
        // RemoteConfig.load.
        RemoteConfig.current.set(null);
    }

    /**
     * Does the same as ContinueWaitingTask, but bound to a view so a button can resume
     * authentication.
     */
    public void continueWaiting(View v) {
        authenticator.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears everything super saved, fragment state included, so a recreated activity gets an
        // empty bundle.
        outState.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        int ui;
        // The immersive flags exist from KitKat on; older versions get only the full-screen and
        // hide-navigation flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ui = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE;
        } else {
            ui = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(ui);
        // Parameters load off the main thread, and the ContinueWaitingTask handed to
        // ParameterLoadTask then restarts the authenticator.
        new Thread(new ParameterLoadTask(settings, new ContinueWaitingTask(this))).start();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Paired with unregisterReceiver in onStop; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        registerReceiver(timeTickReceiver, filter);
        // Updates the clock now instead of waiting up to a minute for the first tick.
        onClockTick();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Recorded before the receiver is removed and the authenticator suspended.
        stopTime = System.currentTimeMillis();
        unregisterReceiver(timeTickReceiver);
        authenticator.suspend();
    }
}
