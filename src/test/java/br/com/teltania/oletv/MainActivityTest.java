package br.com.teltania.oletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import app.api.DeviceAuthenticator.AuthState;
import app.crypto.RemoteConfig;
import app.home.ui.VideoFragment;

import br.com.teltania.iptv.rapid.R;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.StandInServer;

/** The launcher starts MainActivity against the stand-in server; the login pane leads to the video. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Throwable crash;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.addAccount("ana", "4321", "Ana Souza", 2);
        server.start();
        // Robolectric's package has no signing certificate; the authenticator reads one.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(new byte[] {1, 2, 3})});
    }

    @After
    public void tearDown() {
        if (controller != null) {
            shadowOf(Looper.getMainLooper()).idle();
            controller.destroy();
        }
        server.stop();
        RemoteConfig.configArray = null;
        RemoteConfig.publicKey = null;
        assertNull(crash);
    }

    /** Runs the main looper, letting the app's threads reach the server, until the condition holds. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts from the launcher: an unknown device with no token waits for pairing on the login pane. */
    private void startAndLogin() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // The app's crash reporter would end the JVM; keep what it would have reported instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);

        runUntil(() -> activity.findViewById(R.id.username) != null);
        assertEquals(AuthState.WAITING, activity.getAuthState());
        assertNull(activity.fragment);

        ((TextView) activity.findViewById(R.id.username)).setText("ana");
        ((TextView) activity.findViewById(R.id.password)).setText("4321");
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    private void assertVideoShown() throws InterruptedException {
        runUntil(() -> activity.fragment != null && activity.getAuthState() == AuthState.ACTIVE);
        assertEquals(AuthState.ACTIVE, activity.getAuthState());
        assertTrue(activity.fragment instanceof VideoFragment);
        assertEquals("Olá, Ana Souza", activity.accountNameView.getText().toString());
    }

    @Test
    public void launcherShowsLoginPaneThenLoginShowsVideo() throws Exception {
        startAndLogin();
        assertVideoShown();
    }

    @Test
    public void deviceLimitRemovesOnlyTheSelectedDevice() throws Exception {
        String tv = server.addHardwareDevice("ana", "001A2B3C4D5E", "s1", "Marca", "TV da sala");
        String box = server.addHardwareDevice("ana", "001A2B3C4D5F", "s2", "Marca", "TV do quarto");
        startAndLogin();

        runUntil(() -> activity.findViewById(R.id.myDevicesGrid) != null);
        GridView grid = activity.findViewById(R.id.myDevicesGrid);
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.removeDevices).isEnabled());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(activity.findViewById(R.id.removeDevices).isEnabled());
        activity.findViewById(R.id.removeDevices).performClick();

        assertVideoShown();
        List<String> devices = server.devices("ana");
        assertEquals(2, devices.size());
        assertFalse(devices.contains(tv));
        assertTrue(devices.contains(box));
    }
}
