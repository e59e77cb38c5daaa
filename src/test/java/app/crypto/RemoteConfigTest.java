/*
 * Tests CryptoUtils.sha and RemoteConfig.fetchConfig. serve builds a body in the server's format,
 * starts a local HTTP server for it, and points RemoteConfig's static URL list and public key at
 * that server. One test uses matching keys and checks the decoded token, stream path and key. The
 * other wraps the AES key with a different RSA key and expects no config. stop clears the static
 * state after each test, so no test sees another's server or config.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.main.CryptoUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CryptoUtils' hash, and the config fetch: RSA-wrapped AES key, IV, then the AES/CBC config array. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * Created per test by serve; it stays null in tests that never call it.
     */
    private HttpServer server;

    @After
    public void stop() {
        // stop(0) shuts the server down without waiting for open exchanges.
        if (server != null) server.stop(0);
        RemoteConfig.current.set(null);
        RemoteConfig.configArray = null;
        RemoteConfig.publicKey = null;
    }

    @Test
    public void shaGivesLowerCaseHex() {
        byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
        // The second argument selects the SHA variant (1 or 256); null input and an unsupported
        // variant such as 3 both give null.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CryptoUtils.sha(abc, 1));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtils.sha(abc, 256));
        assertNull(CryptoUtils.sha(null, 1));
        assertNull(CryptoUtils.sha(abc, 3));
    }

    /** Serves the config body the way the server does: Base64 of RSA block, IV and AES cipher text. */
    private void serve(KeyPair signer, KeyPair expected, String configJson) throws Exception {
        byte[] aesKey = new byte[16], iv = new byte[16];
        // Fixed bytes keep the body reproducible; the fetch must recover aesKey from the RSA block
        // rather than know it in advance.
        for (int i = 0; i < 16; i++) { aesKey[i] = (byte) (i * 7); iv[i] = (byte) (100 - i); }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The key is encrypted with the private key, so only the matching public key, set in
        // publicKey below, can unwrap it.
        rsa.init(Cipher.ENCRYPT_MODE, signer.getPrivate());
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // With a 2048-bit key the RSA block is 256 bytes, followed by the 16-byte IV and then the
        // AES cipher text.
        body.write(rsa.doFinal(aesKey));
        body.write(iv);
        body.write(aes.doFinal(configJson.getBytes(StandardCharsets.UTF_8)));
        byte[] reply = Base64.encode(body.toByteArray(), Base64.NO_WRAP);

        // Port 0 lets the system choose a free port, which is read back when building the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
        });
        server.start();
        RemoteConfig.configArray = new JSONArray().put("http://127.0.0.1:" + server.getAddress().getPort() + "/config");
        // The key the client checks with may differ from the one that signed, and the failure test
        // relies on that.
        RemoteConfig.publicKey = expected.getPublic().getEncoded();
    }

    private static KeyPair rsaKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    @Test
    public void fetchConfigDecryptsTheTokenArray() throws Exception {
        KeyPair keys = rsaKeys();
        // Seconds; now - 60 and now + 3600 put the current time inside the pair placed in the
        // array.
        long now = System.currentTimeMillis() / 1000;
        String key = Base64.encodeToString(new byte[16], Base64.NO_WRAP);
        // The array holds, in order: token, an unchecked "x", the two times, the stream path, and
        // two copies of the Base64 of a 16-byte array.
        serve(keys, keys, new JSONArray().put("tok-1").put("x").put(now - 60).put(now + 3600)
                .put("http://127.0.0.1/api/").put(key).put(key).toString());

        assertTrue(RemoteConfig.fetchConfig());
        assertEquals("tok-1", RemoteConfig.getToken());
        assertEquals("http://127.0.0.1/api/", RemoteConfig.getStreamPath());
        // 16 bytes decoded from the key field gives an AES-128 key.
        assertEquals(16, RemoteConfig.current.get().key.getEncoded().length);
    }

    @Test
    public void aBlockWrappedWithAnotherKeyLeavesNoConfig() throws Exception {
        KeyPair keys = rsaKeys();
        // Signed with one fresh pair but checked with another, so unwrapping the AES key fails.
        serve(rsaKeys(), keys, "[]");

        // On failure the current config stays null and getStreamPath falls back to "".
        assertFalse(RemoteConfig.fetchConfig());
        assertNull(RemoteConfig.current.get());
        assertEquals("", RemoteConfig.getStreamPath());
    }
}
