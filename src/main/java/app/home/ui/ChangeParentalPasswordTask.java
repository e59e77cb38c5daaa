package app.home.ui;

import android.widget.TextView;

import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.playback.ParentalControl;

import br.com.teltania.iptv.rapid.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the actual processing of a new password chosen by the user through the menu interface.
 * This is a different process than the unlocking of an already active password.
 */
final class ChangeParentalPasswordTask implements Runnable {
    private final VideoFragment controller;

    ChangeParentalPasswordTask(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The options pane is shown first so the button exists to receive focus.
        controller.showParentalControlOptions();
        controller.menuPane.findViewById(R.id.parentalControlButtonChangePassword).requestFocus();

        int message;
        // passwordInput holds the confirmation entry and newParentalPassword the new PIN. They must match
        // exactly before any request is sent.
        if (controller.passwordInput.toString().equals(controller.newParentalPassword)) {
            // The new password is confirmed, proceed to change via API call
            ParentalControl parental = controller.activity.parentalControl;
            // Runs synchronously on the thread executing this task.
            ApiClient.Request request = parental.app.apiClient.newRequest(RemoteConfig.getConfigString(25));
            request.putParam("password", controller.newParentalPassword);
            JSONObject response = request.execute();
            boolean success = false;
            if (response != null) {
                try {
                    if ("success".equals(response.getString("status"))) {
                        // After a change the device counts as locked again, so the new PIN must be
                        // entered.
                        parental.unlocked = false;
                        success = true;
                    }
                } catch (JSONException ignored) {
                }
            }
            // A null response, a non-success status or malformed JSON all show error_unknown.
            message = success ? R.string.password_changed : R.string.error_unknown;
        } else {
            // The password doesn't match the confirmation, do not attempt to change it
            message = R.string.confirmation_invalid;
        }
        TextView messageView = (TextView) controller.menuPane.findViewById(R.id.parentalControlPasswordChangeMessage);
        messageView.setText(message);
    }
}
