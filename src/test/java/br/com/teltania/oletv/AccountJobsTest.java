/*
 * Drives MainActivity from the launcher against StandInServer through the authenticator's account
 * and server jobs: a known device, pairing with its window, login, logout and QR activation,
 * heartbeat effects, password change, updates, crash reporting and idle suspension. Each test sets
 * the server's state, launches or logs in through AppTest's helpers, and then polls with runUntil,
 * which idles the main looper in 100 ms steps so the app's background threads can reach the
 * server. The app's long waits (the heartbeat interval, the pairing window, the idle countdown)
 * are not waited out. Instead the test wakes the authenticator or moves a stored start time back.
 */
package br.com.teltania.oletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.api.DeviceAuthenticator;
import app.api.DeviceAuthenticator.AuthState;
import app.api.DeviceAuthenticator.UiMode;
import app.home.ui.VideoFragment;

import br.com.teltania.iptv.rapid.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account and server jobs of the authenticator, from the launcher against the stand-in server. */
public class AccountJobsTest extends AppTest {

    /** Starts MainActivity from the launcher as launch() does, running beforeStart between onCreate and onStart. */
    private Thread.UncaughtExceptionHandler launch(Runnable beforeStart) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // create() runs only onCreate, so beforeStart sees the authenticator already built, and
        // can read its MAC address and CPU serial, before onStart and the later lifecycle steps.
        // Unlike AppTest.launch, this leaves touch mode as it is.
        controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        activity = controller.get();
        // The default handler is read after onCreate, when it is already the app's crash reporter
        // (the last test relies on this). It is returned so a test can hand it to a thread of its
        // own. The default is then replaced, so any uncaught exception lands in crash and fails
        // the test in stopServer.
        Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
        beforeStart.run();
        // Runs the remaining lifecycle steps, up to a resumed and visible top activity.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        return reporter;
    }

    private void runLongUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to four runUntil rounds, each at most 300 passes of 100 ms looper time and a 20 ms
        // sleep (about 6 s of real time), give about 24 s in all. That is enough for a 10 s poll
        // of the app to land.
        for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) runUntil(condition);
    }

    private boolean loginPane() {
        // The login pane counts as shown once a username field can be found in the activity.
        return activity.findViewById(R.id.username) != null;
    }

    private boolean active() {
        // Both the video fragment and the ACTIVE state, which is the same condition reachActive
        // waits for.
        return activity.fragment != null && activity.getAuthState() == AuthState.ACTIVE;
    }

    /** The pane shows the text; its button, if any, is returned. */
    private View pane(int text) {
        // The pane's child 0 is its message text and child 1 its button. ViewGroup.getChildAt
        // returns null when there is no second child, which is how a pane without a button shows.
        ViewGroup pane = (ViewGroup) activity.paneContainer.getChildAt(0);
        assertEquals(activity.getString(text), ((TextView) pane.getChildAt(0)).getText().toString());
        return pane.getChildAt(1);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View menu(int id) {
        // The lookup is inside the video fragment's menu pane, so it works only once the fragment
        // is a VideoFragment, that is, after reachActive.
        return ((VideoFragment) activity.fragment).menuPane.findViewById(id);
    }

    /** The protocol requests that reach the server in the next second of real time, the main looper running. */
    private int requestsInASecond() throws InterruptedException {
        int before = server.requestCount();
        // Ten passes of 100 ms looper time plus a 100 ms sleep take about one real second. The
        // difference in the server's count is what the app sent in that second.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return server.requestCount() - before;
    }

    @Test
    public void knownDeviceReachesActiveWithoutPairing() throws Exception {
        // A one-element array lets the lambda hand out the device id the server assigns; it is
        // read after launch returns.
        String[] device = new String[1];
        // The device is registered under ana with the MAC address and CPU serial the authenticator
        // read in onCreate, so the first request after onStart finds the device already known. A
        // null MAC address is passed as an empty string.
        launch(() -> device[0] = server.addHardwareDevice("ana", Objects.toString(activity.authenticator.macAddress, ""),
                activity.authenticator.cpuSerial, "Marca", "TV da sala"));
        runUntil(this::active);
        assertEquals(AuthState.ACTIVE, activity.getAuthState());
        assertEquals(device[0], activity.authenticator.getStoredDeviceId());
        // No pairing request reached the server, so the device never went through the login pane.
        assertTrue(server.pendingPairings().isEmpty());
        // The greeting uses the full name given to ana in AppTest.startServer.
        assertEquals("Olá, Ana Souza", activity.accountNameView.getText().toString());
    }

    @Test
    public void pairingStopsAfterItsWindowAndARetryIsApproved() throws Exception {
        // A refused pairing request is tried again after the 3 s pause, not at once.
        server.setPairingOpen(false);
        launch();
        // Waits for a few refused requests, so the retry loop is already running when the requests
        // are counted.
        runUntil(() -> server.requestCount() >= 4);
        assertTrue(requestsInASecond() < 10);
        server.setPairingOpen(true);
        // Pairing is now open, and waking the authenticator makes its next attempt happen now
        // instead of after its timed wait.
        wakeAuthenticator(() -> { });
        runUntil(this::loginPane);
        assertEquals(AuthState.WAITING, activity.getAuthState());
        assertEquals(1, server.pendingPairings().size());
        // The window is 15 minutes of real time: start it 15 minutes earlier instead.
        DeviceAuthenticator auth = activity.authenticator;
        // The change runs under the authenticator's lock while it sleeps, so on waking it sees the
        // state as having started 15 * 60_000 = 900000 ms ago, and it stops.
        wakeAuthenticator(() -> auth.stateChangeTime -= 15 * 60_000);
        runUntil(() -> activity.getAuthState() == AuthState.STOPPED);
        // The stopped pane's button starts pairing again, which leaves a second pending request on
        // the server.
        pane(R.string.pane_stopped_message).performClick();
        runUntil(() -> loginPane() && server.pendingPairings().size() == 2);
        List<String> requests = server.pendingPairings();
        // The newer request, at index 1, is the one approved for ana.
        assertTrue(server.approvePairing(requests.get(1), "ana"));
        // The app asks every 10 s: one real wait.
        runLongUntil(this::active);
        assertEquals(AuthState.ACTIVE, activity.getAuthState());
        // Ana now has exactly one device, the one the app stored.
        assertEquals(server.devices("ana"), List.of(auth.getStoredDeviceId()));
    }

    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        launch();
        runUntil(this::loginPane);
        ((TextView) activity.findViewById(R.id.username)).setText("ana");
        ((TextView) activity.findViewById(R.id.password)).setText("1234");
        activity.findViewById(R.id.buttonLogin).performClick();
        // Waits for any error text, then checks that it is the login_error string.
        runUntil(() -> text(R.id.loginError).length() > 0);
        assertEquals(activity.getString(R.string.login_error), text(R.id.loginError));
        // A refused login leaves the device WAITING and registers no device for ana.
        assertEquals(AuthState.WAITING, activity.getAuthState());
        assertTrue(server.devices("ana").isEmpty());
    }

    @Test
    public void logoutReturnsToLoginAndAScannedCodeActivatesAgain() throws Exception {
        reachActive();
        // The code another device of the account shows: the menu's new-device pane.
        ((VideoFragment) activity.fragment).showMenu();
        menu(R.id.menuButtonMyDevices).performClick();
        menu(R.id.menuButtonNewDevice).performClick();
        // The activation code view gets its tag only once the code has arrived. The tag holds the
        // hash that the scan below feeds back.
        runUntil(() -> menu(R.id.deviceActivationCode).getTag() != null);
        String hash = (String) menu(R.id.deviceActivationCode).getTag();

        menu(R.id.menuButtonMyAccount).performClick();
        menu(R.id.menuButtonLogout).performClick();
        // Confirms the logout through the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(this::loginPane);
        assertEquals(AuthState.WAITING, activity.getAuthState());
        // The logout also removes the device from ana's account on the server.
        assertTrue(server.devices("ana").isEmpty());
        // With no account, the name view shows the welcome text with the app's name.
        assertEquals(activity.getString(R.string.welcome, activity.getString(R.string.app_name)), activity.accountNameView.getText().toString());

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).create().get();
        // The hash is handed to the scanner as the result of a scanned QR code.
        scanner.handleResult(new Result(hash, null, null, BarcodeFormat.QR_CODE));
        // The scanner finishes and starts an intent, which the test delivers to the running
        // MainActivity through newIntent.
        Intent scanned = shadowOf(scanner).getNextStartedActivity();
        assertTrue(scanner.isFinishing());
        controller.newIntent(scanned);
        runUntil(this::active);
        assertEquals(AuthState.ACTIVE, activity.getAuthState());
        assertEquals(server.devices("ana"), List.of(activity.authenticator.getStoredDeviceId()));
    }

    @Test
    public void heartbeatAppliesTheUiModeAndARemovedDeviceReturnsToLogin() throws Exception {
        reachActive();
        // The mode changes only on the server, so it reaches the app through the heartbeat that
        // follows.
        server.setUiMode("ana", "BASIC");
        heartbeat();
        // The new mode is applied on the main looper. It shows a toast naming the mode and hides
        // buttonsPaneUi.
        runUntil(() -> activity.uiMode.get() == UiMode.BASIC);
        assertEquals(activity.getString(R.string.ui_type_changed, "BASIC"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonsPaneUi).getVisibility());

        // A heartbeat refused during maintenance is tried again after the 3 s pause, not at once.
        server.setMaintenance(true);
        // During maintenance the heartbeat is refused, and the retries are counted while it lasts.
        heartbeat();
        assertTrue(requestsInASecond() < 10);
        server.setMaintenance(false);

        // Once the device is gone from the server, the next heartbeat sends the app back to login
        // and clears its stored device id.
        server.removeDevice(activity.authenticator.getStoredDeviceId());
        heartbeat();
        runUntil(this::loginPane);
        assertEquals(AuthState.WAITING, activity.getAuthState());
        assertNull(activity.authenticator.getStoredDeviceId());
    }

    @Test
    public void inactiveAccountShowsItsPaneUntilReactivated() throws Exception {
        // The account is inactive before login, so login ends in INACTIVE instead of ACTIVE.
        server.setAccountActive("ana", false);
        launchAndLogin();
        runUntil(() -> activity.getAuthState() == AuthState.INACTIVE);
        pane(R.string.pane_inactive_message);
        // Nothing plays while the account is inactive.
        assertFalse(activity.playing.get());
        server.setAccountActive("ana", true);
        // The reactivation reaches the app through the next heartbeat.
        heartbeat();
        runUntil(this::active);
        assertEquals(AuthState.ACTIVE, activity.getAuthState());
    }

    @Test
    public void passwordChangeShowsEachAnswerOfTheServer() throws Exception {
        reachActive();
        ((VideoFragment) activity.fragment).showMenu();
        menu(R.id.menuButtonMyAccount).performClick();
        menu(R.id.menuButtonChangePassword).performClick();
        // The current password is wrong (ana's is 4321), so the answer shows in the password
        // pane's own message view.
        changePassword("0000", "98765", R.id.menuMyAccountPasswordMessage, R.string.verify_current_password);
        // The current password is right but the new one has only three digits, so the answer is
        // that it is too short.
        changePassword("4321", "987", R.id.menuMyAccountPasswordMessage, R.string.new_password_too_short);
        // A valid change reports in the account pane's message view, and the password sub-pane is
        // then hidden.
        changePassword("4321", "98765", R.id.menuMyAccountMessage, R.string.password_changed);
        assertEquals(View.GONE, menu(R.id.menuPaneMyAccountChangePassword).getVisibility());
        assertEquals("98765", server.password("ana"));
    }

    private void changePassword(String current, String next, int messageView, int message) throws InterruptedException {
        ((TextView) menu(R.id.menuMyAccountCurrentPassword)).setText(current);
        ((TextView) menu(R.id.menuMyAccountNewPassword)).setText(next);
        ((TextView) menu(R.id.menuMyAccountConfirmationPassword)).setText(next);
        ((TextView) menu(messageView)).setText("");
        // The message view was cleared first, so the wait below can only be met by this click's
        // answer, not by the previous one.
        menu(R.id.menuButtonChangePasswordConfirm).performClick();
        runUntil(() -> ((TextView) menu(messageView)).length() > 0);
        assertEquals(activity.getString(message), ((TextView) menu(messageView)).getText().toString());
    }

    @Test
    public void optionalUpdateIsOfferedInADialog() throws Exception {
        reachActive();
        // The update is offered as not forced, so the app asks first and stays ACTIVE until the
        // user accepts.
        server.offerUpdate(2, false);
        heartbeat();
        runUntil(() -> activity.updateDialog != null);
        assertTrue(activity.updateDialog != null && activity.updateDialog.isShowing());
        assertEquals(AuthState.ACTIVE, activity.getAuthState());
        // Accepting moves the app to UPDATING and clears updateDialog.
        activity.updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> activity.getAuthState() == AuthState.UPDATING);
        assertEquals(AuthState.UPDATING, activity.getAuthState());
        assertNull(activity.updateDialog);
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // The update is offered as forced before launch, so no click is needed to start the
        // download.
        server.offerUpdate(2, true);
        // The package manager is set to allow package installs, so the download can end in the
        // installer intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        launch();
        // The download thread may start the installer before the main looper shows the state.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null && activity.getAuthState() == AuthState.UPDATING);
        assertEquals(AuthState.UPDATING, activity.getAuthState());
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The installer gets ACTION_INSTALL_PACKAGE with a content URI under the app's provider
        // authority, and read permission granted on that URI.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("br.com.teltania.iptv.rapid.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ProgressBar progress = activity.findViewById(R.id.updateProgressBar);
        // When the download is done, the progress bar equals the downloaded file's length in bytes
        // and sits at its maximum.
        runUntil(() -> progress.getProgress() == activity.getUpdateFile().length());
        assertTrue(activity.getUpdateFile().length() > 0);
        assertEquals(progress.getMax(), progress.getProgress());
    }

    @Test
    public void uncaughtExceptionIsReportedBeforeTheAppExits() throws Exception {
        // The handler returned is the app's own crash reporter, captured before the test replaced
        // the default.
        Thread.UncaughtExceptionHandler reporter = launch(() -> { });
        runUntil(this::loginPane);
        // The status stays -1 if no exit is attempted.
        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // The reporter ends the process with System.exit: refuse the exit (Java 17 still allows this).
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("falha de teste");
            });
            // The failing thread uses the reporter directly, and join waits until it has finished
            // reporting.
            failing.setUncaughtExceptionHandler(reporter);
            failing.start();
            failing.join();
        } finally {
            // The earlier security manager is restored even if the thread fails to start or join
            // is interrupted.
            System.setSecurityManager(previous);
        }
        // The reporter tried to exit with status 2, after sending one report that begins with the
        // exception's class, its message and a newline.
        assertEquals(2, exitStatus[0]);
        assertEquals(1, server.crashReports().size());
        assertTrue(server.crashReports().get(0).startsWith("java.lang.IllegalStateException: falha de teste\n"));
    }

    @Test
    public void idleTimeWarnsThenSuspendsAndResumeRefreshesTheToken() throws Exception {
        // Ana's idle time is set to 1, so the idle warning appears while the test waits.
        server.setIdleTime("ana", 1);
        reachActive();
        runUntil(() -> activity.idleView != null);
        // The countdown starts at 60.
        assertEquals(activity.getString(R.string.idle_count_down, 60), text(R.id.idle_count_down));
        // The warning counts down 60 s of real time: start it a minute earlier instead.
        activity.idleStartTime -= 60_000;
        runUntil(() -> activity.getAuthState() == AuthState.SUSPEND);
        assertNull(activity.idleView);
        // The token held before the suspension, kept to show that resuming fetched a different
        // one.
        String token = activity.authenticator.getStoredToken();
        pane(R.string.pane_suspend_message).performClick();
        runUntil(this::active);
        assertEquals(AuthState.ACTIVE, activity.getAuthState());
        assertNotNull(activity.authenticator.getStoredToken());
        assertNotEquals(token, activity.authenticator.getStoredToken());
    }
}
