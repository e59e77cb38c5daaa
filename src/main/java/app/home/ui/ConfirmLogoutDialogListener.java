/*
 * Dialog click handler that sends a request to the URL in remote config entry 14 through the
 * authenticator's API client. The reply goes to a ResetStateCallback built on that authenticator.
 * The button index is ignored, so any button wired to this listener sends the request.
 */
package app.home.ui;

import android.content.DialogInterface;

import app.api.ApiClient;
import app.api.DeviceAuthenticator;
import app.api.ResetStateCallback;
import app.crypto.RemoteConfig;

final class ConfirmLogoutDialogListener implements DialogInterface.OnClickListener {
    private final VideoFragment controller;

    ConfirmLogoutDialogListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceAuthenticator auth = controller.activity.authenticator;
        String url = RemoteConfig.getConfigString(14);
        ApiClient.Request request = auth.app.apiClient.newRequest(url);
        ResetStateCallback callback = new ResetStateCallback(auth);
        // Run the request asynchronously on the API client's executor
        request.send(callback);
    }
}
