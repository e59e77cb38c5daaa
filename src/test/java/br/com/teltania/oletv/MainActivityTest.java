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
public class MainActivityTest extends AppTest {

    private void startAndLogin() throws InterruptedException {
        launchAndLogin();
        assertNull(activity.fragment);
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
