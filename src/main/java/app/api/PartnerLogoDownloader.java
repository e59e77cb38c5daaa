package app.api;

import app.crypto.RemoteConfig;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a partner's logo into targetFile. Connect and read block for up to 5 s and 10 s, so
 * the caller should not be a thread that must stay responsive.
 */
public final class PartnerLogoDownloader implements Runnable {

  public final DeviceAuthenticator authenticator;
  public final String logoHash;
  public final File targetFile;

  @Override
  public final void run() {
    // Throws NullPointerException here if authenticator is null, before any network work starts.
    authenticator.getClass();

    try {
      URL url = new URL(RemoteConfig.getStreamPath() + RemoteConfig.getConfigString(6));
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setRequestProperty(RemoteConfig.getConfigString(1), RemoteConfig.getToken());
      connection.setRequestProperty(RemoteConfig.getConfigString(2), authenticator.getStoredDeviceId());
      connection.setRequestProperty(RemoteConfig.getConfigString(3), authenticator.getStoredToken());
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(10000);
      // Any status other than 200 writes nothing and fires no callback.
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        // Both streams are closed also when the read or the write fails.
        try (InputStream in = connection.getInputStream();
             FileOutputStream out = new FileOutputStream(targetFile)) {
          byte[] buffer = new byte[8192];

          int len;
          while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, len);
          }

          out.flush();
        }
        // The logo hash is recorded only after the file is fully written and closed, so a failed
        // download keeps the previous value.
        authenticator.storage.setValue("Authentication", "partnerLogoHash", logoHash);
        authenticator.app.onAccountUpdated();
      }
    } catch (IOException e) {
    }

  }

  public PartnerLogoDownloader(DeviceAuthenticator authenticator, String logoHash, File targetFile) {
    this.authenticator = authenticator;
    this.logoHash = logoHash;
    this.targetFile = targetFile;
  }
}
