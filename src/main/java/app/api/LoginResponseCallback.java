package app.api;

import app.model.Device;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseCallback implements ApiClient.ResponseListener {

  public final DeviceAuthenticator authenticator;

  @Override
  public final void onResponse(ApiClient.Request request, JSONObject json) {
    authenticator.getClass();
    if (json != null) {
      try {
        if ("success".equals(json.getString("status"))) {
          int code = json.getInt("code");
          // The numeric code in a success reply decides the outcome: 200 applies data, 500 lists
          // devices, and anything else goes to onLoginError.
          if (code == 200) {
            authenticator.app.onLoggedOut();
            authenticator.applyResponse(json.getJSONObject("data"));
            return;
          }

          // 500: the server returns the devices already registered for this account
          if (code == 500) {
            ArrayList<Device> devices = new ArrayList<>();
            JSONArray records = json.getJSONArray("records");

            // One record with a missing or mistyped field aborts the whole list and ends in
            // onLoginError(0). A partial list is never delivered.
            for (int i = 0; i < records.length(); ++i) {
              JSONObject record = records.getJSONObject(i);
              // "insertion" is taken as epoch milliseconds, which is what Date(long) expects.
              devices.add(new Device(record
                  .getString("id"), record.getString("brand"), record.getString("model"), record
                  .getString("macAddress"), new Date(record.getLong("insertion")), record
                  .getBoolean("hasHardwareAuthentication")));
            }

            authenticator.app.onMaxDevicesReached(devices);
            return;
          }

          authenticator.app.onLoginError(code);
          return;
        }

        // 0 stands for a non-success status or a malformed reply, not a server code.
        authenticator.app.onLoginError(0);
        return;
      } catch (JSONException e) {
      }
    }

    authenticator.app.onLoginError(0);
  }

  public LoginResponseCallback(DeviceAuthenticator authenticator) {
    this.authenticator = authenticator;
  }
}
