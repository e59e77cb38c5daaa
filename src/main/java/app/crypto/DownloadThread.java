/*
 * Downloads one URL on its own thread and stores the Base64-decoded body in data. A caller starts
 * the thread, joins it, then reads data. The field is set only after a 200 response has been read
 * completely, so data stays null after a connection failure, a timeout, any other status or an
 * IOException.
 */
package app.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {
	public final String url;
	public byte[] data = null;

	public DownloadThread( String url ) { this.url = url; }

	@Override
	public void run() {
		try {
			URL u = new URL( url );
			URLConnection connection = u.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			// Connecting may take at most 5 seconds and each read at most 10. A timeout raises an
			// IOException, which is caught below and leaves data null.
			httpConnection.setConnectTimeout( 5000 );
			httpConnection.setReadTimeout( 10000 );
			httpConnection.connect();
			if ( httpConnection.getResponseCode() == 200 ) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[ 8192 ];
				// Closed also when a read fails.
				try ( InputStream inputStream = httpConnection.getInputStream() ) {
					// read returns -1 at end of stream, which ends the loop. Each pass appends
					// only the count bytes actually read, not the whole 8192-byte chunk.
					for ( int count; ( count = inputStream.read( chunk, 0, 8192 ) ) >= 0; )
						buffer.write( chunk, 0, count );
				}
				buffer.flush();
				buffer.close();
				buffer.toString();
				// Flag 0 is Android's default Base64 mode, so data holds the decoded bytes rather
				// than the text that was sent.
				data = Base64.decode( buffer.toByteArray(), 0 );
			}
		} catch ( IOException ignored ) {
		}
	}
}
