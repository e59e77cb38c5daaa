/*
 * Static helpers for hashing bytes to hex text and for decrypting AES-CBC and RSA payloads with
 * the standard Cipher API; no call keeps state for the next.
 */
package app.main;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public final class CryptoUtils {
    /**
     * Returns the lowercase hex digest under the algorithm "SHA-" + strength, e.g. 256 gives
     * SHA-256 and 64 hex characters; returns null for null input or a strength with no matching
     * algorithm.
     */
    public static String sha(byte[] value, int strength) {
        if (value != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-" + strength);
                byte[] digest = messageDigest.digest(value);
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // Adding 0x100 forces three hex digits, and dropping the first keeps any
                    // leading zero: byte 0x0A becomes "10a", then "0a".
                    sb.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException ignored) {
            }
        }
        return null;
    }

    /**
     * Decrypts with AES in CBC mode with PKCS5 padding; a wrong key or IV typically fails in
     * doFinal with BadPaddingException, which reaches the caller like every other exception here.
     */
    public static byte[] decryptAes(byte[] data, Key key, IvParameterSpec initializationVector)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, initializationVector);
        return cipher.doFinal(data);
    }

    /**
     * Decrypts with RSA and PKCS1 padding; doFinal handles a single block, so data must fit one
     * block for the key size.
     */
    public static byte[] decryptRsa(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
