/*
 * Turns a password-change reply into exactly one onPasswordChangeResult call: the server's numeric
 * code when status is success, otherwise 0.
 */
package app.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordChangeCallback implements ApiClient.ResponseListener {

  public final DeviceAuthenticator authenticator;

  @Override
  public final void onResponse(ApiClient.Request request, JSONObject json) {
    authenticator.getClass();
    if (json != null) {
      try {
        if ("success".equals(json.getString("status"))) {
          authenticator.app.onPasswordChangeResult(json.getInt("code"));
          return;
        }

        // Result 0 covers every failure: a non-success status, a null reply, or a missing status;
        // a success reply without an integer code also ends here via the catch.
        authenticator.app.onPasswordChangeResult(0);
        return;
      } catch (JSONException e) {
      }
    }

    authenticator.app.onPasswordChangeResult(0);
  }

  public PasswordChangeCallback(DeviceAuthenticator authenticator) {
    this.authenticator = authenticator;
  }
}
