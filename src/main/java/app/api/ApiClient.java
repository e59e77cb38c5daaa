/*
 * Builds GET requests against the configured stream path and runs each one either on a ten-thread
 * pool or on a dedicated thread that the caller waits for. Each response body is decrypted with
 * AES/CBC into a JSON object. Parameters are URL-encoded and kept sorted by key, so the query
 * string lists them in key order. Each fetch adds device id and token headers taken from the
 * activity's authenticator. A static failure counter is reset by each success; once it exceeds
 * three, the authenticator is moved to ERROR and its waiting thread is woken.
 */
package app.api;

import app.crypto.RemoteConfig;
import app.main.PlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Runs the tasks queued by send; execute starts its own thread instead and does not use this
     * pool.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(10);
    public final PlayerActivity activity;

    // Shared by the pool's threads.
    public static final AtomicInteger failureCount = new AtomicInteger();

    public ApiClient(PlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Crie uma nova solicitação para a API, localizada no caminho dado.
     *
     * @param path O caminho
     * @return Uma nova instancia de {@code ApiClient.Request}
     */
    public Request newRequest(String path) {
        return new Request(path);
    }

    public final class Request {
        public final String path;
        /**
         * Values are stored already URL-encoded, and putting a repeated key overwrites the earlier
         * value.
         */
        public final TreeMap<String, String> params = new TreeMap<>();
        public JSONObject response = null;
        public boolean failed = false;
        /**
         * Stays -1 until the worker has read a status code.
         */
        public int responseCode = -1;

        private Request(String path) {
            this.path = path;
        }

        public void send(ResponseListener listener) {
            // Returns at once; the listener is called later on a pool thread, with null as the
            // response if the fetch failed.
            executor.execute(new RequestTask(listener));
        }

        public Request putInt(String key, int value) {
            putParam(key, Integer.toString(value));

            return this;
        }

        public Request putLong(String key, long value) {
            putParam(key, Long.toString(value));

            return this;
        }

        /**
         * A null key is ignored and a null value becomes an empty string; for example,
         * putParam("q", "a b") stores "a+b".
         */
        public Request putParam(String key, String value) {
            if (key != null) {
                try {
                    if (value == null) value = "";

                    params.put(key, URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // This won't happen
                }
            }

            return this;
        }

        /**
         * Blocks until the worker ends, so the caller gets the decoded JSON or null; no listener
         * is called on this path.
         */
        public JSONObject execute() {
            Thread thread = new Thread(new RequestTask());

            thread.start();

            try {
                thread.join();
            } catch (InterruptedException e) {
                // The worker may still be running: the request counts as failed, and the interrupt stays set.
                failed = true;
                Thread.currentThread().interrupt();
            }

            return response;
        }

        public class RequestTask implements Runnable {
            public final ResponseListener listener;

            private RequestTask() {
                this.listener = null;
            }

            private RequestTask(ResponseListener listener) {
                this.listener = listener;
            }

            /**
             * Returns null for an empty body or for a status that is not 200, 400 or 404; a 404 or
             * 400 throws IOException, and a 400 first refetches the remote config.
             */
            public final JSONObject fetchJson(final String url) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                InputStream reader = null;
                ByteArrayOutputStream writer = new ByteArrayOutputStream();

                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty(RemoteConfig.getConfigString(1), RemoteConfig.getToken());

                    String deviceId = activity.authenticator.getStoredDeviceId();
                    String token = activity.authenticator.getStoredToken();

                    if (deviceId != null) {
                        connection.setRequestProperty(RemoteConfig.getConfigString(2), deviceId);
                    }

                    if (token != null) {
                        connection.setRequestProperty(RemoteConfig.getConfigString(3), token);
                    }

                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);

                    // getResponseCode sends the request, so the headers and timeouts must be set
                    // before this call.
                    responseCode = connection.getResponseCode();

                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            reader = connection.getInputStream();

                            byte[] buf = new byte[8192];
                            int len;

                            while ((len = reader.read(buf)) != -1) {
                                writer.write(buf, 0, len);
                            }

                            // Closed here on success; the finally block closes the stream again if
                            // reading threw partway.
                            reader.close();
                            break;

                        case HttpURLConnection.HTTP_NOT_FOUND:
                            throw new IOException();

                        default:
                            // Other codes leave the body empty, so null is returned
                            break;

                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            // The refetch lets later requests use new config values, but this
                            // request still fails.
                            RemoteConfig.fetchConfig();

                            throw new IOException();
                    }
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }

                byte[] data = writer.toByteArray();

                // An empty body counts as a success in run, so the failure counter is reset while
                // the response stays null.
                if (data.length == 0) return null;

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                Key aesKey = null;
                IvParameterSpec aesIv = null;

                // Key and IV are read under one lock, so both come from the same config.
                synchronized (RemoteConfig.current) {
                    if (RemoteConfig.isConfigValid()) {
                        aesKey = RemoteConfig.current.get().key;
                        aesIv = RemoteConfig.current.get().iv;
                    }
                }

                // The cipher, key and IV all come from the current remote config.
                cipher.init(Cipher.DECRYPT_MODE, aesKey, aesIv);

                // Decryption and JSON errors propagate to run, which counts them as a failure like
                // a network error.
                byte[] decrypted = cipher.doFinal(data);

                // new String uses the platform default charset to turn the decrypted bytes into
                // text.
                return new JSONObject(new String(decrypted));
            }

            @Override
            public void run() {
                // For example, params {b=2, a=1} on path "x" give the stream path followed by
                // "x?a=1&b=2"; with no params the URL ends in '?'.
                StringBuilder url = new StringBuilder(RemoteConfig.getStreamPath());
                url.append(path).append('?');

                for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, String> entry = iterator.next();
                    url.append(entry.getKey()).append('=').append(entry.getValue());

                    if (iterator.hasNext()) {
                        url.append('&');
                    }
                }

                try {
                    response = fetchJson(url.toString());
                    failureCount.set(0);
                } catch (Exception e) {
                    failed = true;
                    failureCount.incrementAndGet();
                }

                // Checked after every request, so the fourth consecutive failure and each one
                // after it signal ERROR again.
                if (failureCount.get() > 3) {
                    DeviceAuthenticator authenticator = activity.authenticator;
                    // notify needs the monitor held, and it wakes one thread waiting on
                    // authThreadRef.
                    synchronized (authenticator.authThreadRef) {
                        authenticator.setState(DeviceAuthenticator.AuthState.ERROR);
                        authenticator.authThreadRef.notify();
                    }
                }

                if (listener != null) {
                    // Called on the worker thread whether or not the fetch failed; check
                    // request.failed to tell the cases apart.
                    listener.onResponse(Request.this, response);
                }
            }
        }
    }

    public interface ResponseListener {
        void onResponse(Request request, JSONObject response);
    }
}
