/*
 * Checks the change-password form and, if it passes, sends the current and new passwords through
 * the authenticator's API client, leaving the result to PasswordChangeCallback. The checks run in
 * order and the first one that fails picks the message: empty current password, empty new
 * password, new equal to current, then confirmation not equal to new. Only a failed check writes
 * to the message view.
 */
package app.home.ui;

import android.view.View;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.PasswordChangeCallback;
import app.api.DeviceAuthenticator;
import app.crypto.RemoteConfig;

import br.com.teltania.iptv.rapid.R;

public final class ChangePasswordConfirmClickListener implements View.OnClickListener {

    public final VideoFragment menu;

    public ChangePasswordConfirmClickListener(final VideoFragment menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(final View view) {
        final TextView currentPasswordView = this.menu.menuPane.findViewById(R.id.menuMyAccountCurrentPassword);
        final String currentPassword = currentPasswordView.getText().toString();
        final TextView newPasswordView = this.menu.menuPane.findViewById(R.id.menuMyAccountNewPassword);
        final String newPassword = newPasswordView.getText().toString();
        final TextView confirmationPasswordView = this.menu.menuPane.findViewById(R.id.menuMyAccountConfirmationPassword);
        final String confirmationPassword = confirmationPasswordView.getText().toString();
        final int messageId;
        final TextView messageView;
        // Example: current "abc" with new "abc" stops at the third check with
        // new_password_unchanged. Current "abc", new "xyz" and an empty confirmation fails the
        // last check, because an empty confirmation is not tested on its own.
        if (currentPassword.length() == 0) {
            messageView = this.menu.menuPane.findViewById(R.id.menuMyAccountPasswordMessage);
            messageId = R.string.inform_current_password;
        } else if (newPassword.length() == 0) {
            messageView = this.menu.menuPane.findViewById(R.id.menuMyAccountPasswordMessage);
            messageId = R.string.inform_new_password;
        } else if (newPassword.equals(currentPassword)) {
            messageView = this.menu.menuPane.findViewById(R.id.menuMyAccountPasswordMessage);
            messageId = R.string.new_password_unchanged;
        } else if (!newPassword.equals(confirmationPassword)) {
            messageView = this.menu.menuPane.findViewById(R.id.menuMyAccountPasswordMessage);
            messageId = R.string.confirmation_invalid;
        } else {
            final DeviceAuthenticator authenticator = this.menu.activity.authenticator;
            final ApiClient client = authenticator.app.apiClient;
            // The request target is taken from RemoteConfig, both passwords are sent as request
            // parameters, and this path sets no message itself.
            final ApiClient.Request request = client.newRequest(RemoteConfig.getConfigString(20));
            request.putParam("password", currentPassword);
            request.putParam("newPassword", newPassword);
            final PasswordChangeCallback callback = new PasswordChangeCallback(authenticator);
            request.send(callback);
            return;
        }
        messageView.setText(messageId);
    }

}
