/*
 * On a success reply, reports logout and resets the authenticator to INITIAL, waking a thread
 * waiting on authThreadRef; any other, null or malformed reply does nothing.
 */
package app.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResetStateCallback implements ApiClient.ResponseListener {

  public final DeviceAuthenticator authenticator;

  @Override
  public final void onResponse(ApiClient.Request request, JSONObject json) {
    authenticator.getClass();
    if (json != null) {
      try {
        if ("success".equals(json.getString("status"))) {
          authenticator.app.onLoggedOut();
          // notify requires holding authThreadRef's monitor, and setting the state inside the same
          // block means the woken thread sees INITIAL.
          synchronized (authenticator.authThreadRef) {
            authenticator.setState(DeviceAuthenticator.AuthState.INITIAL);
            authenticator.authThreadRef.notify();
          }
        }
      } catch (JSONException e) {
      }

    }
  }

  public ResetStateCallback(DeviceAuthenticator authenticator) {
    this.authenticator = authenticator;
  }
}
