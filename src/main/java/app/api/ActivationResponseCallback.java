package app.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivationResponseCallback implements ApiClient.ResponseListener {

  public final DeviceAuthenticator authenticator;

  @Override
  public final void onResponse(ApiClient.Request request, JSONObject json) {
    authenticator.getClass();
    if (json != null) {
      try {
        if ("success".equals(json.getString("status"))) {
          // Success is signalled before "data" is read. If "data" is missing or not an object,
          // onLoginError(0) also fires after onLoggedOut.
          authenticator.app.onLoggedOut();
          authenticator.applyResponse(json.getJSONObject("data"));
          return;
        } else {
          authenticator.app.onLoginError(0);
          return;
        }
      } catch (JSONException e) {
      }
    }

    authenticator.app.onLoginError(0);
  }

  public ActivationResponseCallback(DeviceAuthenticator authenticator) {
    this.authenticator = authenticator;
  }
}
