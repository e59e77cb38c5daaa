/*
 * Signs a device in to a web service through a state machine that runs on one background thread,
 * and keeps it signed in. The constructor gathers the device's identity once: package version,
 * brand, model, the CPU serial from /proc/cpuinfo and the MAC of eth0 or wlan0. start() creates or
 * wakes the AuthenticationThread. In INITIAL or ERROR that thread tries checkUpdate, requestToken,
 * authenticateDevice and requestPairing in turn, stopping at the first that returns true. Accepted
 * responses pass through applyResponse, which stores credentials, updates account fields and sets
 * ACTIVE (through LOADING) or INACTIVE. State changes go through setState and are mostly paired
 * with a notify on authThreadRef, the monitor that every timed wait uses.
 */
package app.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import br.com.teltania.iptv.rapid.R;

import app.main.UiModeChanger;
import app.main.PlayerActivity;
import app.crypto.RemoteConfig;
import app.loader.ChannelLoadTask;
import app.loader.EpgManager;
import app.loader.MessageRefreshTask;
import app.loader.SettingsStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the device identity, the current AuthState and the account data from the last accepted
 * response, all shared between the calling thread and the worker threads.
 */
public final class DeviceAuthenticator {

    /**
     * Host activity that supplies the API client, the EPG and message loaders, the handler and the
     * UI callbacks.
     */
    public final PlayerActivity app;
    /**
     * Settings store; under the "Authentication" section it holds deviceId, token and
     * partnerLogoHash.
     */
    public final SettingsStore storage;

    /**
     * The change and its notify happen under the monitor. An AuthenticationThread sleeping on a
     * timed wait then wakes, finds SUSPEND and blocks until start() sets INITIAL again and
     * notifies it.
     */
    public void suspend() {
        synchronized (authThreadRef) {
            setState(AuthState.SUSPEND);
            authThreadRef.notify();
        }
    }

    /**
     * Resume authentication if in "Suspend" state.
     *
     * @return true if state == "Suspend"
     */
    public boolean resumeIfSuspended() {
        // Java monitors are reentrant, so start() can lock authThreadRef again while this method
        // holds it. The check and the restart are therefore atomic with respect to other state
        // changes.
        synchronized (authThreadRef) {
            if (AuthState.SUSPEND.equals(state)) {
                start();
                return true;
            }
        }
        return false;
    }

    /**
     * Clears polling before the notify. The woken thread then finds polling false, skips the
     * request and leaves its loop, so it sends no further request. Clearing the reference lets a
     * later caller install a new polling thread.
     */
    public void stopHashThread() {
        synchronized (hashThreadRef) {
            if (hashThreadRef.get() != null) {
                hashThreadRef.get().polling = false;
                // The polling thread waits on its own monitor, not on authThreadRef, so the notify
                // must go to that object to cut its 3-second wait short.
                synchronized (hashThreadRef.get()) {
                    hashThreadRef.get().notify();
                }
                hashThreadRef.set(null);
            }
        }
    }

    /**
     * The states the authentication loop dispatches on. INITIAL and ERROR try to sign in, WAITING
     * polls a pairing request, ACTIVE and INACTIVE re-register, and the rest only block.
     */
    public enum AuthState {
        INITIAL, UPDATING, ERROR, WAITING, LOADING, ACTIVE, INACTIVE, STOPPED, SUSPEND
    }

    /**
     * Set from the response's "ui" value in applyResponse. ADVANCED applies until a response
     * arrives.
     */
    public enum UiMode {
        BASIC,
        ADVANCED
    }

    public enum IdentityType {
        DEFAULT,
        VENDOR
    }

    /**
     * Thrown for a failed transport, a null response, a JSON error or a refused request. The
     * authentication loop catches it and backs off 3 seconds before trying again from the same
     * state.
     */
    public static class AuthException extends Exception {

        public AuthException() {
        }

        public AuthException(String message) {
            super(message);
        }
    }

    /**
     * The single loop that drives the state machine. Each pass reads the shared state once and
     * either makes requests or waits on authThreadRef.
     */
    public static class AuthenticationThread extends Thread {

        public final DeviceAuthenticator authenticator;
        /**
         * Checked at the top of every pass and again after the WAITING wait, so clearing it stops
         * the loop without one more pairing check.
         */
        public boolean running = true;

        public AuthenticationThread(DeviceAuthenticator auth) {
            super("AuthenticationThread");
            this.authenticator = auth;
        }

        @Override
        public void run() {
            while (running) {
                // Captured once per pass. The blocking states compare it with the live state so
                // that a change made meanwhile is not waited past.
                AuthState current = authenticator.state;
                switch (current) {
                    case INITIAL:
                    case ERROR: {
                        try {
                            // Each step returns true when it has taken the device somewhere: an
                            // update started, a stored token accepted or the device recognised.
                            // Only when all three return false is pairing requested, which moves
                            // the state to WAITING. An AuthException from any step skips the rest;
                            // the state stays as it was, so the whole chain runs again after the
                            // 3-second back-off.
                            if (!checkUpdate(authenticator)) {
                                if (!requestToken(authenticator)) {
                                    if (!authenticateDevice(authenticator)) {
                                        requestPairing(authenticator);
                                    }
                                }
                            }
                        } catch (AuthException e) {
                            synchronized (authenticator.authThreadRef) {
                                try {
                                    // wait releases the monitor, and any state change that
                                    // notifies authThreadRef ends the back-off early.
                                    authenticator.authThreadRef.wait(3000);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                        break;
                    }
                    case WAITING: {
                        // 900000 ms is 15 minutes, measured from stateChangeTime, which setState
                        // set on entering WAITING. With one check every 10 seconds that is about
                        // 90 pairing checks before the loop gives up with STOPPED. It then blocks
                        // until start() resets to INITIAL.
                        if ((System.currentTimeMillis() - authenticator.stateChangeTime) < 900000) {
                            synchronized (authenticator.authThreadRef) {
                                try {
                                    authenticator.authThreadRef.wait(10000);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            if (running) {
                                checkRequest(authenticator);
                            }
                        } else {
                            authenticator.setState(AuthState.STOPPED);
                        }
                        break;
                    }
                    case ACTIVE:
                    case INACTIVE: {
                        try {
                            // After a successful registration the device re-registers every 60
                            // seconds. A false result means the state was already reset to
                            // INITIAL, so the loop goes round at once; a refused registration
                            // throws and backs off.
                            if (registerDevice(authenticator)) {
                                synchronized (authenticator.authThreadRef) {
                                    try {
                                        authenticator.authThreadRef.wait(60000);
                                    } catch (InterruptedException ignored) {
                                    }
                                }
                            }
                        } catch (AuthException e) {
                            synchronized (authenticator.authThreadRef) {
                                try {
                                    authenticator.authThreadRef.wait(3000);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                        break;
                    }
                    case UPDATING:
                    case LOADING:
                    case STOPPED:
                    // These states make no requests of their own. The thread blocks until start(),
                    // startUpdate() or another state change notifies it. The state is read again
                    // under the lock, so a change notified since the switch is not waited past.
                    case SUSPEND: {
                        synchronized (authenticator.authThreadRef) {
                            try {
                                if (current == authenticator.state) authenticator.authThreadRef.wait();
                            } catch (InterruptedException ignored) {
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Null until the first start(). In this code it is written only by setState.
     */
    public AuthState state;

    /**
     * Holds the running AuthenticationThread. The same object is also the monitor for every wait
     * and notify about state.
     */
    public final AtomicReference<AuthenticationThread> authThreadRef = new AtomicReference<>();

    /**
     * Fetches an activation hash for a QR code, then checks its status every 3 seconds until the
     * server reports a result or stopHashThread ends it.
     */
    public static class HashPollingThread extends Thread {

        public final DeviceAuthenticator authenticator;
        public boolean polling = true;
        public String hash;

        public HashPollingThread(DeviceAuthenticator authenticator) {
            this.authenticator = authenticator;
        }

        @Override
        public void run() {
            // The first request carries no parameters. A hash is taken only when status is
            // "success" and code is 200.
            JSONObject responseJson = authenticator.app.apiClient.newRequest(RemoteConfig.getConfigString(17)).execute();
            // Any error path reports a message to the host through onActivationCodeCleared and
            // marks the fetch as failed, so the thread ends without polling.
            boolean failed = false;
            try {
                if (responseJson != null && "success".equals(responseJson.getString("status"))) {
                    if (responseJson.getInt("code") == 200) {
                        hash = responseJson.getJSONObject("data").getString("hash");
                        authenticator.app.onActivationQr(hash);
                    } else {
                        failed = true;
                        authenticator.app.onActivationCodeCleared(R.string.no_devices_available);
                    }
                } else {
                    failed = true;
                    authenticator.app.onActivationCodeCleared(R.string.loading_error);
                }
            } catch (JSONException e) {
                authenticator.app.onActivationCodeCleared(R.string.loading_error);
                failed = true;
            }
            if (!failed) {
                do {
                    try {
                        synchronized (this) {
                            wait(3000);
                        }
                    } catch (InterruptedException ignored) {
                    }
                    // When stopHashThread cleared the flag during the wait, no request is sent and
                    // the loop condition exits.
                    if (polling) {
                        ApiClient.Request request = authenticator.app.apiClient.newRequest(RemoteConfig.getConfigString(18));
                        request.putParam("hash", hash);
                        responseJson = request.execute();
                        try {
                            if (responseJson != null) {
                                if ("success".equals(responseJson.getString("status"))) {
                                    // Code 300 reports the hash as used and 400 as expired; both
                                    // end polling. Any other code or status, a null response or a
                                    // JSON error leaves polling set, so the next 3-second check
                                    // follows.
                                    if (responseJson.getInt("code") == 300) {
                                        polling = false;
                                        authenticator.app.onDevicesRefresh(hash);
                                    } else if (responseJson.getInt("code") == 400) {
                                        polling = false;
                                        authenticator.app.onActivationCodeExpiry(hash);
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                } while (polling);
            }
        }
    }

    public final long versionCode;
    public final String versionName;
    /**
     * The first three characters of versionName; for example "2.4.17" gives "2.4".
     */
    public final String releaseId;
    public final String deviceModel;
    public final String deviceBrand;
    /**
     * Uppercase hex digits without separators, or null when no interface or hardware address was
     * found.
     */
    public final String macAddress;
    /**
     * Empty when /proc/cpuinfo is missing or has no serial line.
     */
    public final String cpuSerial;
    /**
     * Set by requestPairing and sent by checkRequest to ask whether that pairing was approved.
     */
    public String requestId;
    /**
     * Updated on each real state change. The WAITING timeout is measured from it.
     */
    public long stateChangeTime;
    /**
     * Passed to each ChannelLoadTask that setState starts.
     */
    public String channelsHash;
    /**
     * Passed to the MessageRefreshTask started on ACTIVE.
     */
    public int messageLogId;
    public final AtomicReference<HashPollingThread> hashThreadRef = new AtomicReference<>();
    public String username;
    public boolean hasHardwareAuth;
    public String accountName;
    public boolean showAccountInfo;
    public UiMode uiMode = UiMode.ADVANCED;
    /**
     * -1 means the optional update dialog has not been shown yet. Only applyResponse sets it, when
     * that dialog is shown. It throttles non-forced updates to one every 2 hours.
     */
    public long lastUpdateCheck = -1;
    public boolean forceUpdate;
    /**
     * startUpdate does nothing while this is null.
     */
    public String downloadUrl;

    public DeviceAuthenticator(PlayerActivity app) {
        this.app = app;
        this.storage = app.settings;
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 request only the basic package fields: versionName and the version code.
            packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // get version release number, version code and version name from application package manifest
        if (packageInfo != null) {
            releaseId = packageInfo.versionName.substring(0, 3);
            // getLongVersionCode exists from API 28 (P); older releases only have the int
            // versionCode field.
            versionCode = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                    ? packageInfo.versionCode
                    : packageInfo.getLongVersionCode();
            versionName = packageInfo.versionName;
        } else {
            // Without package info the version fields are sent to the server as empty strings and
            // 0.
            releaseId = "";
            versionCode = 0;
            versionName = "";
        }

        deviceBrand = Build.BRAND;
        deviceModel = Build.MODEL;

        String cpuSerialNumber = "";
        Matcher matcher;
        // Matches a whole line such as "Serial : 1234abcd" in any letter case and captures the
        // value after the colon.
        Pattern pattern = Pattern.compile("^\\s*serial\\s*:\\s*(\\S+)\\s*$", Pattern.CASE_INSENSITIVE);
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/cpuinfo"));
        } catch (FileNotFoundException ignored) {
        }
        if (scanner != null) {
            while (scanner.hasNextLine()) {
                matcher = pattern.matcher(scanner.nextLine());
                // The first matching line wins, and the scan stops there.
                if (matcher.find()) {
                    cpuSerialNumber = matcher.group(1);
                    break;
                }
            }
            scanner.close();
        }
        cpuSerial = cpuSerialNumber;
        String address = null;
        try {
                // get ethernet mac address
                NetworkInterface networkInterface = java.net.NetworkInterface.getByName("eth0");
                if (networkInterface == null) {
                    // fetch mac address from wifi
                    networkInterface = NetworkInterface.getByName("wlan0");
                }
                byte[] mac = null;
                if (networkInterface != null) {
                    mac = networkInterface.getHardwareAddress();
                }

                if (mac != null) {
                    StringBuilder buf = new StringBuilder();
                    for (byte macByte : mac) {
                        // Formatter treats a negative byte as unsigned, so every byte gives
                        // exactly two digits. A 6-byte address becomes 12 characters, the length
                        // getFormattedMac splits into three groups of four.
                        buf.append(String.format("%02X", macByte));
                    }
                    address = buf.toString();
                }

        } catch (Exception ex){
        }

        macAddress = address;
        try {
            // The signing-certificate API exists only from API 28, and the digest is computed only
            // when exactly one signer is present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo.signingInfo.getApkContentsSigners().length == 1) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(packageInfo.signingInfo.getApkContentsSigners()[0].toByteArray());
                    Base64.encodeToString(md.digest(), 0);
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException | NoSuchFieldError ignored) {
        }
    }

    /**
     * Sends the full device identity so the server can open a pairing request. On success the
     * requestId is kept and the state moves to WAITING, where the loop calls checkRequest every 10
     * seconds.
     */
    public static void requestPairing(DeviceAuthenticator authenticator) throws AuthException {
        ApiClient.Request request = authenticator.app.apiClient.newRequest(RemoteConfig.getConfigString(10));
        request.putParam("releaseId", authenticator.releaseId);
        request.putLong("versionCode", authenticator.versionCode);
        request.putInt("apiLevel", Build.VERSION.SDK_INT);
        request.putParam("macAddress", authenticator.macAddress);
        request.putParam("cpuSerialNumber", authenticator.cpuSerial);
        request.putParam("deviceBrand", authenticator.deviceBrand);
        request.putParam("deviceModel", authenticator.deviceModel);
        JSONObject responseJson = request.execute();
        if (responseJson != null) {
            try {
                if ("success".equals(responseJson.getString("status"))) {
                    authenticator.requestId = responseJson.getJSONObject("data").getString("requestId");
                    synchronized (authenticator.authThreadRef) {
                        authenticator.setState(AuthState.WAITING);
                        authenticator.authThreadRef.notify();
                    }
                } else {
                    // A refused request backs off like a failed one instead of asking again at once.
                    throw new AuthException();
                }
            } catch (JSONException e) {
                // A missing "status", "data" or "requestId" key also ends up here and backs off.
                throw new AuthException(e.getMessage());
            }
        } else {
            throw new AuthException("Web service response is null");
        }
    }

    /**
     * Polls the pending pairing request. Code 200 means it was approved, and the response is
     * applied like a sign-in. Code 401 sends the loop back to INITIAL to start the chain again.
     * Any other answer, a null response or a JSON error changes nothing, so the next poll 10
     * seconds later asks again.
     */
    public static void checkRequest(DeviceAuthenticator authenticator) {
        ApiClient.Request request = authenticator.app.apiClient.newRequest(RemoteConfig.getConfigString(11));
        request.putParam("requestId", authenticator.requestId);
        JSONObject responseJson = request.execute();
        if (responseJson != null) {
            try {
                if ("success".equals(responseJson.getString("status"))) {
                    if (responseJson.getInt("code") == 200) {
                        authenticator.app.onLoginStarted();
                        authenticator.applyResponse(responseJson.getJSONObject("data"));
                    } else if (responseJson.getInt("code") == 401) {
                        synchronized (authenticator.authThreadRef) {
                            authenticator.setState(AuthState.INITIAL);
                            authenticator.authThreadRef.notify();
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Re-registers an already signed-in device. Returns true after applying a code 200 response. A
     * "success" status with any other code means the device is no longer known: the stored
     * deviceId and partner logo are cleared and the state returns to INITIAL, so the method
     * returns false and the loop restarts the sign-in chain without waiting.
     */
    public static boolean registerDevice(DeviceAuthenticator authenticator) throws AuthException {
        boolean success = false;
        ApiClient.Request request = authenticator.app.apiClient.newRequest(RemoteConfig.getConfigString(13));
        request.putParam("releaseId", authenticator.releaseId);
        request.putLong("versionCode", authenticator.versionCode);
        request.putInt("apiLevel", Build.VERSION.SDK_INT);
        JSONObject responseJson = request.execute();
        // A failed transport or a response that is not "success" raises AuthException, so the
        // thread backs off 3 seconds.
        if (!request.failed) {
            if (responseJson != null) {
                try {
                    if ("success".equals(responseJson.getString("status"))) {
                        if (responseJson.getInt("code") == 200) {
                            authenticator.applyResponse(responseJson.getJSONObject("data"));
                            success = true;
                        } else {
                            // A null value clears the stored device id, so the next attempt cannot
                            // reuse it.
                            authenticator.storage.setValue("Authentication", "deviceId", null);
                            authenticator.updatePartnerLogo("");
                            synchronized (authenticator.authThreadRef) {
                                authenticator.setState(AuthState.INITIAL);
                                authenticator.authThreadRef.notify();
                            }
                        }
                    } else {
                        throw new AuthException();
                    }
                } catch (JSONException e) {
                    throw new AuthException(e.getMessage());
                }
            } else {
                throw new AuthException("Web service response is null");
            }
        } else {
            throw new AuthException();
        }
        return success;
    }

    /**
     * Returns true only when the server offers an update and it is forced or the 2-hour throttle
     * allows it (2 * 60 * 60 * 1000 = 7,200,000 ms). For example, with lastUpdateCheck one hour
     * ago and no forced update, it returns false and the chain goes on to requestToken. It never
     * changes lastUpdateCheck itself.
     */
    public static boolean checkUpdate(DeviceAuthenticator authenticator) throws AuthException {
        boolean success = false;
        ApiClient.Request request = authenticator.app.apiClient.newRequest(RemoteConfig.getConfigString(5));
        request.putParam("releaseId", authenticator.releaseId);
        request.putLong("versionCode", authenticator.versionCode);
        request.putParam("macAddress", authenticator.macAddress);
        JSONObject responseJson = request.execute();
        if (!request.failed) {
            if (responseJson != null) {
                try {
                    if ("success".equals(responseJson.getString("status"))) {
                        JSONObject data = responseJson.getJSONObject("data");
                        if (data.getBoolean("update")
                                && (data.getBoolean("forceUpdate") || authenticator.lastUpdateCheck == -1
                                || (System.currentTimeMillis() - authenticator.lastUpdateCheck) > 2 * 60 * 60 * 1000)) {
                            authenticator.forceUpdate = data.getBoolean("forceUpdate");
                            authenticator.downloadUrl = data.getString("packageURL");
                            // The state becomes UPDATING, so on the next pass the loop blocks
                            // instead of signing in.
                            authenticator.startUpdate();
                            success = true;
                        }
                    }
                } catch (JSONException e) {
                    throw new AuthException(e.getMessage());
                }
            } else {
                throw new AuthException("Web service response is null");
            }
        } else {
            throw new AuthException();
        }
        return success;
    }

    /**
     * Two steps on the same endpoint. Step 1 (fetchToken) refreshes the stored token. Step 2 sends
     * that token with the version data and applies the account response. It returns false when
     * step 1 found no usable token or step 2's status is not "success", so the chain moves on to
     * authenticateDevice.
     */
    public static boolean requestToken(DeviceAuthenticator authenticator) throws AuthException {
        boolean success = false;
        if (authenticator.fetchToken()) {
            ApiClient.Request request = authenticator.app.apiClient.newRequest(RemoteConfig.getConfigString(12));
            request.putInt("step", 2);
            request.putParam("token", authenticator.getStoredToken());
            request.putParam("releaseId", authenticator.releaseId);
            request.putLong("versionCode", authenticator.versionCode);
            request.putInt("apiLevel", Build.VERSION.SDK_INT);
            JSONObject responseJson = request.execute();
            if (!request.failed) {
                try {
                    // A null response or a non-success status returns false, not an exception, so
                    // the chain continues.
                    if (responseJson != null && "success".equals(responseJson.getString("status"))) {
                        authenticator.applyResponse(responseJson.getJSONObject("data"));
                        success = true;
                    }
                } catch (JSONException e) {
                    throw new AuthException(e.getMessage());
                }
            } else {
                throw new AuthException();
            }
        }
        return success;
    }

    /**
     * Returns false for HTTP 401 or error code 400, meaning no valid token. On success it stores
     * the new token and returns true. Error code 300 waits up to 5 seconds on authThreadRef, where
     * any notify ends the wait early, and then asks again. Any other outcome throws.
     */
    public final boolean fetchToken() throws AuthException {
        ApiClient.Request request = app.apiClient.newRequest(RemoteConfig.getConfigString(12));
        request.putInt("step", 1);
        request.putParam("token", getStoredToken());
        JSONObject responseJson = request.execute();
        // Checked before request.failed, so a 401 counts as "no token" and not as a transport
        // failure.
        if (request.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return false;
        }
        if (!request.failed) {
            if (responseJson != null) {
                try {
                    if ("success".equals(responseJson.getString("status"))) {
                        storage.setValue("Authentication", "token", responseJson.getJSONObject("data").getString("token"));
                        return true;
                    } else if ("error".equals(responseJson.getString("status"))) {
                        if (responseJson.getInt("errorCode") == 300) {
                            synchronized (authThreadRef) {
                                try {
                                    authThreadRef.wait(5000);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            return fetchToken();
                        } else if (responseJson.getInt("errorCode") == 400) {
                            return false;
                        }
                        throw new AuthException();
                    }
                } catch (JSONException e) {
                    throw new AuthException(e.getMessage());
                }
            }
        } else {
            throw new AuthException();
        }
        // Reached when the response is null or its status is neither "success" nor "error".
        throw new AuthException();
    }

    /**
     * Identifies the device by hardware data alone, with no token. A non-success status returns
     * false, which leads the loop on to requestPairing.
     */
    public static boolean authenticateDevice(DeviceAuthenticator authenticator) throws AuthException {
        boolean success = false;
        ApiClient.Request request = authenticator.app.apiClient.newRequest(RemoteConfig.getConfigString(8));
        request.putParam("releaseId", authenticator.releaseId);
        request.putLong("versionCode", authenticator.versionCode);
        request.putInt("apiLevel", Build.VERSION.SDK_INT);
        request.putParam("macAddress", authenticator.macAddress);
        request.putParam("cpuSerialNumber", authenticator.cpuSerial);
        request.putParam("deviceBrand", authenticator.deviceBrand);
        request.putParam("deviceModel", authenticator.deviceModel);
        JSONObject responseJson = request.execute();
        if (!request.failed) {
            if (responseJson != null) {
                try {
                    if ("success".equals(responseJson.getString("status"))) {
                        // The host is told before the response is applied, so it hears of the
                        // login even if applying then throws.
                        authenticator.app.onLoginStarted();
                        authenticator.applyResponse(responseJson.getJSONObject("data"));
                        success = true;
                    }
                } catch (JSONException e) {
                    throw new AuthException(e.getMessage());
                }
            } else {
                throw new AuthException("Web service response is null");
            }
        } else {
            throw new AuthException();
        }
        return success;
    }

    /**
     * Reads the id that applyResponse stores and registerDevice clears.
     */
    public String getStoredDeviceId() {
        return storage.getOrCreateSetting("Authentication", "deviceId").value;
    }

    public String getStoredToken() {
        return storage.getOrCreateSetting("Authentication", "token").value;
    }

    /**
     * Returns at once. The request runs on the client's executor and the result goes to
     * LoginResponseCallback.
     */
    public void login(String username, String password) {
        // Sends the device identity with the user's credentials to its own endpoint.
        ApiClient.Request request = app.apiClient.newRequest(RemoteConfig.getConfigString(9));
        request.putParam("releaseId", releaseId);
        request.putLong("versionCode", versionCode);
        request.putInt("apiLevel", Build.VERSION.SDK_INT);
        request.putParam("macAddress", macAddress);
        request.putParam("cpuSerialNumber", cpuSerial);
        request.putParam("deviceBrand", deviceBrand);
        request.putParam("deviceModel", deviceModel);
        request.putParam("username", username);
        request.putParam("password", password);
        LoginResponseCallback loginResponseHandler = new LoginResponseCallback(this);
        request.send(loginResponseHandler);
    }

    /**
     * Normalises a null, empty or "null" hash to "". It acts only with network access, and only
     * when the hash differs from the stored one or a non-empty hash has no file on disk, and the
     * old file is absent or deleted. For example, stored "abc" with new "" deletes the logo,
     * clears the stored hash and notifies the host without downloading. The same "abc" with the
     * file present does nothing.
     */
    public final void updatePartnerLogo(String hash) {
        if (app.hasNetwork()) {
            if (hash == null || hash.length() == 0 || hash.equals("null")) {
                hash = "";
            }
            File logo = new File(app.getFilesDir(), "partner_logo.png");
            String currentHash = storage.getOrCreateSetting("Authentication", "partnerLogoHash").value;
            // If the old file exists but cannot be deleted, nothing changes, and a later call
            // tries again.
            if (( !hash.equals(currentHash) || (hash.length() > 0 && !logo.exists()) )
                    && (!logo.exists() || logo.delete())) {
                storage.setValue("Authentication", "partnerLogoHash", null);
                app.onAccountUpdated();
                if (hash.length() > 0) {
                    new Thread(new PartnerLogoDownloader(this, hash, logo), "PartnerLogoThread").start();
                }
            }
        }
    }

    public final void setState(AuthState state) {
        // An ACTIVE request from any state other than ACTIVE or LOADING is turned into LOADING.
        // Traced from INITIAL: the state becomes LOADING, the refresh thread is woken, the host is
        // told, and a ChannelLoadTask with true starts. A later ACTIVE while LOADING is kept as
        // ACTIVE.
        if (AuthState.ACTIVE.equals(state) && !AuthState.ACTIVE.equals(this.state) && !AuthState.LOADING.equals(this.state)) {
            state = AuthState.LOADING;
        }
        // Runs on every ACTIVE request, including repeats. Each 60-second re-registration while
        // ACTIVE starts a channel load with false and a message refresh, even though the state
        // itself does not change.
        if (AuthState.ACTIVE.equals(state)) {
            ChannelLoadTask task = new ChannelLoadTask(app.epgManager, channelsHash, false);
            new Thread(task).start();
            MessageRefreshTask messageTask = new MessageRefreshTask(app.messageLoader, messageLogId);
            new Thread(messageTask).start();
        }
        // Everything below runs only on a real change. A null state or a repeated state leaves
        // stateChangeTime, the refresh thread and the UI untouched.
        if (state != null && !state.equals(this.state)) {
            this.state = state;
            stateChangeTime = System.currentTimeMillis();
            if (this.state.equals(AuthState.ACTIVE)) {
                // start the refresh thread unless one is already running
                EpgManager epgManager = app.epgManager;
                // The lock on the reference makes sure two callers cannot both create a refresh
                // thread.
                synchronized (epgManager.refreshThread) {
                    if (epgManager.refreshThread.get() == null) {
                        epgManager.refreshThread.set(new EpgManager.RefreshThread(epgManager));
                        epgManager.refreshThread.get().start();
                    }
                }
            } else {
                app.epgManager.wakeRefresh();
            }
            app.onAuthStateChanged(state);
            if (AuthState.LOADING.equals(state)) {
                ChannelLoadTask task = new ChannelLoadTask(app.epgManager, channelsHash, true);
                new Thread(task).start();
            }
        }
    }

    /**
     * Groups the 12 hex digits in fours; for example "001A2B3C4D5E" gives "001A.2B3C.4D5E".
     * Returns "" when no MAC was found.
     */
    public String getFormattedMac() {
        if (macAddress != null) {
            return macAddress.substring(0, 4)
                    + "." + macAddress.substring(4, 8)
                    + "." + macAddress.substring(8, 12);
        } else {
            return "";
        }
    }

    /**
     * Resets only a null, STOPPED or SUSPEND state to INITIAL. ERROR, ACTIVE and the other states
     * are kept. The thread is created on the first call; later calls notify it to act on the
     * current state at once.
     */
    public void start() {
        getStoredDeviceId();
        synchronized (authThreadRef) {
            if (state == null || AuthState.STOPPED.equals(state) || AuthState.SUSPEND.equals(state)) {
                setState(AuthState.INITIAL);
            }
            if (authThreadRef.get() == null) {
                authThreadRef.set(new AuthenticationThread(this));
                authThreadRef.get().start();
            } else {
                authThreadRef.notify();
            }
        }
    }

    /**
     * Stores deviceId and token first, so they are kept even when the update branch returns early
     * or a later field throws. getString, getInt and getBoolean throw JSONException for a missing
     * key, so every field after the update check is required.
     */
    public final void applyResponse(JSONObject data) throws JSONException {
        if (data.has("deviceId")) {
            String deviceId = data.getString("deviceId");
            storage.setValue("Authentication", "deviceId", deviceId);
        }
        if (data.has("token")) {
            storage.setValue("Authentication", "token", data.getString("token"));
        }
        if (data.optBoolean("update")
                && (data.getBoolean("forceUpdate") || lastUpdateCheck == -1
                || (System.currentTimeMillis() - lastUpdateCheck) > 2 * 60 * 60 * 1000)) {
            forceUpdate = data.getBoolean("forceUpdate");
            downloadUrl = data.getString("packageURL");
            // A forced update, or any update while not ACTIVE, takes over: the account fields and
            // the state change below are skipped. While ACTIVE, a non-forced update only shows the
            // dialog, at most once per 2 hours.
            if (forceUpdate || !AuthState.ACTIVE.equals(state)) {
                startUpdate();
                return;
            } else if (lastUpdateCheck == -1 || (System.currentTimeMillis() - lastUpdateCheck) > 2 * 60 * 60 * 1000) {
                lastUpdateCheck = System.currentTimeMillis();
                app.showUpdateDialog();
            }
        }
        // A missing, empty or "null" hash removes the current logo through updatePartnerLogo.
        updatePartnerLogo(data.getString("partnerLogoHash"));
        String accountName = data.getString("accountName");
        // A "null" account name keeps the previous value; a username must also be non-empty to
        // replace it.
        if (accountName != null && !accountName.equals("null")) {
            this.accountName = accountName;
        }
        String username = data.getString("username");
        if (username != null && !username.equals("null") && username.length() > 0) {
            this.username = username;
        }
        channelsHash = data.getString("channelsHash");
        messageLogId = data.getInt("messageLogId");
        showAccountInfo = data.getBoolean("showAccountInfo");
        hasHardwareAuth = data.getBoolean("hasHardwareAuthentication");
        // Both "identity" and "ui" must spell a constant name exactly; valueOf throws
        // IllegalArgumentException for any other text.
        IdentityType.valueOf(data.getString("identity"));
        uiMode = UiMode.valueOf(data.getString("ui"));
        app.onAccountUpdated();
        // The UI mode change is posted to the host's handler and runs there, off this thread.
        app.handler.post(new UiModeChanger(app, uiMode));
        app.onAccountInfoUpdated(this.accountName, showAccountInfo);
        AuthState state = AuthState.ACTIVE;
        synchronized (authThreadRef) {
            // The change and its notify share one lock, so the loop wakes into ACTIVE (or LOADING)
            // or INACTIVE and starts its 60-second re-registration cycle.
            if (!data.getBoolean("accountStatus")) {
                state = AuthState.INACTIVE;
            }
            setState(state);
            authThreadRef.notify();
        }
        // The idle time is changed only when the server asks for the idle message; otherwise the
        // previous setting stays.
        if (data.getBoolean("showIdleMessage")) {
            app.setIdleTime(data.getInt("suspendModeIdleTime"));
        }
    }

    /**
     * Does nothing until a response has supplied downloadUrl. Otherwise UPDATING parks the
     * authentication loop, and the host then checks for and handles the update.
     */
    public void startUpdate() {
        if (downloadUrl != null) {
            synchronized (authThreadRef) {
                setState(AuthState.UPDATING);
                authThreadRef.notify();
            }
            app.checkForUpdate();
        }
    }

    /**
     * True while the channels load after sign-in (LOADING); the host takes no input until then.
     */
    public boolean isBusy() {
        return AuthState.LOADING.equals(state);
    }
}
