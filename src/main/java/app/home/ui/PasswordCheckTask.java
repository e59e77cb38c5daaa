package app.home.ui;

import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.playback.ParentalControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task is invoked when the combined PIN input reaches 4 characters. If a PIN is required,
 * the task makes an API request to the back-end with the entered PIN to check its validity. A
 * failed check clears the PIN digits and shows the blocked notice; otherwise whatever code was
 * defined to be invoked after this process runs.
 *
 * This task is different from {@link ChangeParentalPasswordTask} that is only executed when
 * password modification is confirmed.
 */
final class PasswordCheckTask implements Runnable {
    private final VideoFragment controller;

    PasswordCheckTask(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Buffers of any other length are left as they are for more digits.
        if (controller.passwordInput.length() == 4) {
            boolean valid = true;
            // When no PIN is required, any four digits pass.
            if (controller.verifyPassword) {
                ParentalControl parental = controller.activity.parentalControl;
                String pin = controller.passwordInput.toString();
                // Starts invalid, so a lockout or a failed request both count as a wrong PIN.
                valid = false;
                // While locked out, no request is sent and the failure count is left unchanged.
                if (!parental.isRecentlyFailed()) {
                    ApiClient.Request request = parental.app.apiClient.newRequest(RemoteConfig.getConfigString(24));
                    request.putParam("password", pin);
                    JSONObject response = request.execute();
                    if (response != null) {
                        try {
                            if ("success".equals(response.getString("status"))) {
                                // Success resets both the count and the time, so the next failure
                                // starts at 1.
                                parental.failures = 0L;
                                parental.lastFailure = 0L;
                                valid = true;
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                    if (!valid) {
                        // Failures less than 20 seconds apart add up, others start a new count
                        if (parental.lastFailure + 20000L > System.currentTimeMillis()) {
                            parental.failures += 1L;
                        } else {
                            parental.failures = 1L;
                        }
                        parental.lastFailure = System.currentTimeMillis();
                    }
                }
                if (!valid) {
                    // The digits are cleared only on failure; the callback runs instead on
                    // success.
                    controller.passwordDigit1.setText("");
                    controller.passwordDigit2.setText("");
                    controller.passwordDigit3.setText("");
                    controller.passwordDigit4.setText("");
                    controller.parentalControlBlocked.post(controller.blockedCountdownTask);
                }
            }
            // A null pendingPasswordAction, such as after a tab change, means nothing runs.
            if (valid && controller.pendingPasswordAction != null) {
                controller.pendingPasswordAction.run();
            }
            // Always emptied after four digits, whatever the outcome, so the next entry starts
            // fresh.
            controller.passwordInput.setLength(0);
        }
    }
}
