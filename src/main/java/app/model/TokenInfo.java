/*
 * Parses the decrypted config array into a streaming token, a validity window in epoch seconds, a
 * stream path, and an AES key with its IV. isValidNow checks the current time against that window.
 */
package app.model;

import android.util.Base64;

import java.security.Key;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;

public class TokenInfo {
	public final String token;
	public final long validFrom;
	public final long validUntil;
	public final String path;
	public final Key key;
	public final IvParameterSpec iv;

	public TokenInfo( JSONArray array ) throws JSONException {
        for ( int i = 0; i < array.length(); i++ ) {
            array.getString(i);
        }

		token = array.getString( 0 );
		// Index 1 is not read. The positions used are 0 for the token, 2 and 3 for the window, 4
		// for the path, 5 for the IV and 6 for the key.
		validFrom = array.getLong( 2 );
		validUntil = array.getLong( 3 );
		path = array.getString( 4 );
		iv = new IvParameterSpec( Base64.decode( array.getString( 5 ), 0 ) );
		key = new SecretKeySpec( Base64.decode( array.getString( 6 ), 0 ), "AES" );

	}

	public boolean isValidNow() {
		// Both ends of the window are inclusive, in seconds. With validFrom 1000 and validUntil
		// 2000, any now from 1000 through 2000 is valid.
		long now = System.currentTimeMillis() / 1000;
		return validFrom <= now && validUntil >= now;
	}
}
