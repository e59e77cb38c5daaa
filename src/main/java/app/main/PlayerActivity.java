package app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import br.com.teltania.core.persistence.DatabaseHelper;

import app.api.ApiClient;
import app.api.DeviceAuthenticator;
import app.crypto.RemoteConfig;
import app.loader.EpgManager;
import app.loader.MessageLoader;
import app.loader.ParameterLoadTask;
import app.loader.SettingsStore;
import app.model.EpgEvent;
import app.playback.ParentalControl;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class PlayerActivity extends d.b.c.j {
    public DatabaseHelper database;
    public SettingsStore settings2;
    public ApiClient analytics;
    public DeviceAuthenticator updateManager;
    public MessageLoader channelManager;
    public EpgManager cacheManager;
    public ParentalControl epgLoader;
    public PlayerFragment fragment;
    public final AtomicReference<DeviceAuthenticator.UiMode> playbackType = new AtomicReference<>(DeviceAuthenticator.UiMode.ADVANCED);
    public final Handler handler = new Handler();
    public long stopTime = 0;
    public final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateClock();
            if (fragment != null) {
                fragment.refreshChannels();
            }
        }
    };

    public abstract void checkForUpdate();

    public abstract boolean hasNetwork();

    public abstract void selectChannel(int index);

    public abstract void showInfo();

    public abstract void showSettings();

    public abstract void showAbout();

    public abstract void updateState(DeviceAuthenticator.AuthState state);

    public abstract void showProgress(int progress);

    public abstract void showChannels(List<EpgEvent> picons);

    public abstract void setPageSize(int pageSize);

    public abstract void showMessage(String message);

    public abstract void setCurrentIndex(int current);

    public abstract void showError();

    public abstract void hideControls();

    public abstract void showUpdateDialog();

    public abstract void setChannelName(String channelName, boolean playing);

    public abstract void setPlaybackType(DeviceAuthenticator.UiMode playbackType);

    public abstract void showPlaylist();

    public abstract void updateProgress(int progress, int duration);

    public abstract void showLoading();

    public abstract void openUrl(String url);

    public abstract void showTitle(String title);

    public abstract int getCurrentIndex();

    public abstract void updateClock();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.smallestScreenWidthDp;

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        database = DatabaseHelper.createDatabase(this);
        settings2 = new SettingsStore(this);
        analytics = new ApiClient(this);
        updateManager = new DeviceAuthenticator(this);
        channelManager = new MessageLoader(this);
        cacheManager = new EpgManager(this);
        epgLoader = new ParentalControl(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Thread.setDefaultUncaughtExceptionHandler(null);

        cacheManager.wakeRefresh();
        cacheManager.entries.clear();
        // stop the waiting worker and wake it so it can exit
        synchronized (updateManager.worker) {
            if (updateManager.worker.get() != null) {
                updateManager.worker.get().running = false;
                updateManager.worker.notify();
                updateManager.worker.set(null);
            }
        }

        // clear the image library's in-memory caches
        f.b.a.e_2 g = f.b.a.e_2.b(this);
        f.b.a.u.i.a();
        ((f.b.a.u.f_2) g.d).e(0L);
        g.c.d();
        g.g.d();
        RemoteConfig.current.set(null);
    }

    public void continueWaiting(View v) {
        updateManager.start2();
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
        outState.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        int ui;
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
        new Thread(new ParameterLoadTask(settings2, new ContinueWaitingTask(this))).start();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeTickReceiver, filter);
        updateClock();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopTime = System.currentTimeMillis();
        unregisterReceiver(timeTickReceiver);
        updateManager.suspend();
    }
}
