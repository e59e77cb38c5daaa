/*
 * Holds a streaming token obtained from a remote, encrypted configuration, together with the
 * bundled settings needed to fetch it. load must run first: it fills configArray and publicKey
 * from a raw resource. getConfigString then reads entries by position, and position 0 is used as
 * the download URL. fetchConfig downloads the blob, unwraps an AES key with the bundled RSA key,
 * decrypts a JSON array into a TokenInfo and publishes it in current. getToken and getStreamPath
 * refetch when no token is held or the held one is outside its window, and return null or "" if
 * that fails.
 */
package app.crypto;

import android.util.Base64;

import app.main.CryptoUtils;
import app.model.TokenInfo;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class RemoteConfig {

    /**
     * Readers synchronize on this reference itself. isConfigValid can call fetchConfig while
     * holding the monitor, so other readers wait for the download to finish. Monitors are
     * reentrant, so the nested synchronized blocks do not deadlock.
     */
    public static final AtomicReference<TokenInfo> current = new AtomicReference<>();

    static public String getToken() {
        synchronized ( current ) {
            // By the time isConfigValid returns true, current holds a token whose window includes
            // now, possibly one just fetched.
            if ( isConfigValid() ) return current.get().token;
        }
        return null;
    }

    static public String getStreamPath() {
        synchronized ( current ) {
            // suffix starts as the empty string, so by default the result is the token's path
            // unchanged.
            if ( isConfigValid() ) return current.get().path + suffix;
        }

        return "";
    }

    static public Boolean fetchConfig() {
        try {
            getConfigString( 0 );
            DownloadThread configFetch = new DownloadThread( getConfigString( 0 ) );
            configFetch.start();
            configFetch.join();

            byte[] responseData = configFetch.data;
            if ( responseData != null ) {
                // The response is split into three parts: the first 256 bytes are the wrapped AES
                // key and the next 16 are the IV. Everything after that is ciphertext. For
                // example, a 1000-byte response gives a key at 0–255, an IV at 256–271 and 728
                // bytes of ciphertext.
                byte[] publicKey = Arrays.copyOfRange( responseData, 0, 256 );
                byte[] ivBytes = Arrays.copyOfRange( responseData, 256, 272 );
                byte[] configCipher = Arrays.copyOfRange( responseData, 272, responseData.length );
                // The local publicKey above holds the wrapped AES key bytes and shadows the field
                // of the same name. RemoteConfig.publicKey is the bundled DER key that load fills.
                PublicKey rsaKey = KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( RemoteConfig.publicKey ) );
                // CryptoUtils.decryptRsa turns the 256 wrapped bytes into the raw AES key, using
                // the bundled RSA key.
                byte[] keyBytes = CryptoUtils.decryptRsa( publicKey, rsaKey );
                new String( Base64.encode( keyBytes, 0 ) );
                SecretKeySpec aesKey = new SecretKeySpec( keyBytes, "AES" );
                IvParameterSpec ivSpec = new IvParameterSpec( ivBytes );
                byte[] decryptedKeyBytes = CryptoUtils.decryptAes( configCipher, aesKey, ivSpec );
                // The plaintext is parsed as a JSON array, and TokenInfo reads its entries by
                // position.
                JSONArray tokenArray = new JSONArray( new String( decryptedKeyBytes ) );

                // current is replaced only after every step succeeds. Any of the caught exceptions
                // leaves the previous TokenInfo in place.
                current.set( new TokenInfo( tokenArray ) );
            }
        } catch ( InvalidKeySpecException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | JSONException | InterruptedException ignored ) {
        }

        synchronized ( current ) {
            // The result reflects whatever current holds afterwards. A still-valid older token
            // therefore yields true even when this download failed.
            return current.get() != null && current.get().isValidNow();
        }
    }

    static public boolean isConfigValid() {
        synchronized ( current ) {
            // Because of short-circuiting, fetchConfig runs only when no token is held or the held
            // one is outside its window.
            return current.get() != null && current.get().isValidNow() || fetchConfig();
        }
    }

    /**
     * Returns "" when load has not filled configArray or when position has no entry.
     */
    static public String getConfigString( int position ) {
        try {
            if ( configArray != null ) return configArray.getString( position );
        } catch ( JSONException ignored ) {
        }

        return "";
    }

    /**
     * Position 32 of the bundled config array.
     */
    static public String getRecordingPath() { return getConfigString( 32 ); }

    /**
     * Reads the server settings shipped in the app's resources (res/raw/remote_config.json):
     * "config" fills configArray and "publicKey" (Base64 DER X.509) fills publicKey.
     */
    static public void load( android.content.Context context ) {
        try ( java.util.Scanner scanner = new java.util.Scanner( context.getResources().openRawResource( br.com.teltania.iptv.rapid.R.raw.remote_config ), "UTF-8" ) ) {
            org.json.JSONObject settings = new org.json.JSONObject( scanner.useDelimiter( "\\A" ).next() );
            configArray = settings.getJSONArray( "config" );
            publicKey = Base64.decode( settings.getString( "publicKey" ), 0 );
        } catch ( JSONException ignored ) {
        }
    }

    static public byte[] keyBytes;
    static public byte[] publicKey;
    static public byte[][] chunks;
    /**
     * Appended as is to the token's path by getStreamPath.
     */
    static public String suffix = "";
    static public JSONArray configArray;
}
