package br.com.teltania.oletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.api.DeviceAuthenticator;
import app.api.DeviceAuthenticator.AuthState;
import app.crypto.RemoteConfig;
import app.db.entity.Channel;
import app.home.ui.EpgFragment;
import app.home.ui.VideoFragment;
import app.playback.PlayerController;

import br.com.teltania.iptv.rapid.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stub.StandInServer;

/**
 * Starts the app from the launcher against the stand-in server, with account "ana" (password 4321),
 * on a TV-sized screen out of touch mode, as a TV is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public abstract class AppTest {
    protected StandInServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected Throwable crash;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        server.addAccount("ana", "4321", "Ana Souza", 2);
        server.start();
        signPackage();
    }

    /** Robolectric's package has no signing certificate, which an installed APK always has; the authenticator reads one. */
    protected static void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(new byte[] {1, 2, 3})});
    }

    @After
    public void stopServer() {
        try {
            if (controller != null) {
                shadowOf(Looper.getMainLooper()).idle();
                controller.destroy();
            }
        } finally {
            server.stop();
        }
        RemoteConfig.configArray = null;
        RemoteConfig.publicKey = null;
        assertNull(crash);
    }

    /** Runs the main looper, letting the app's threads reach the server, until the condition holds. */
    protected void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts MainActivity as the launcher does. */
    protected void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The app's crash reporter would end the JVM; keep what it would have reported instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
    }

    /** From the launcher, an unknown device waits for pairing on the login pane; logs in as ana. */
    protected void launchAndLogin() throws InterruptedException {
        launch();
        runUntil(() -> activity.findViewById(R.id.username) != null);
        assertEquals(AuthState.WAITING, activity.getAuthState());
        ((TextView) activity.findViewById(R.id.username)).setText("ana");
        ((TextView) activity.findViewById(R.id.password)).setText("4321");
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    /** Logs in and waits for the video screen. */
    protected void reachActive() throws InterruptedException {
        launchAndLogin();
        runUntil(() -> activity.fragment != null && activity.getAuthState() == AuthState.ACTIVE);
        assertEquals(AuthState.ACTIVE, activity.getAuthState());
    }

    protected VideoFragment video() {
        return (VideoFragment) activity.fragment;
    }

    /** Presses each key as the remote's keys reach the window: an arrow that no view takes moves the focus. */
    protected void key(int... codes) {
        for (int code : codes) {
            boolean taken = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = activity.getWindow().getDecorView().findFocus();
            View next = taken || direction == 0 || focused == null ? null : focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
    }

    protected PlayerController controller() {
        return (PlayerController) video().playerController;
    }

    protected Object media() {
        return controller().getCurrentMedia();
    }

    /** The playing channel's number, such as "001". */
    protected String playingNumber() {
        return media() instanceof Channel ? ((Channel) media()).number : String.valueOf(media());
    }

    protected Channel channel(int id) {
        return activity.epgManager.getChannelById(id);
    }

    protected EpgFragment guide() {
        return (EpgFragment) video().getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
    }

    /**
     * Ends the authenticator's timed wait (the 60 s between heartbeats) now instead of waiting it
     * out, after the change made under its lock. From another thread: a state change may hold the
     * lock while it waits for the main looper.
     */
    protected void wakeAuthenticator(Runnable change) throws InterruptedException {
        DeviceAuthenticator auth = activity.authenticator;
        runUntil(() -> auth.authThreadRef.get().getState() == Thread.State.TIMED_WAITING);
        Thread waker = new Thread(() -> {
            synchronized (auth.authThreadRef) {
                change.run();
                auth.authThreadRef.notify();
            }
        });
        waker.start();
        runUntil(() -> !waker.isAlive());
    }

    protected void heartbeat() throws InterruptedException {
        wakeAuthenticator(() -> { });
    }
}
