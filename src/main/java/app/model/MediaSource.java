/*
 * Describes one playable stream: the item it belongs to, a parsed URI, display labels and a
 * timestamp. The stream type is derived from the extension of the URI's last path segment.
 */
package app.model;

import android.net.Uri;

import app.playback.Playable;

public class MediaSource {
	public enum StreamType { HLS, DASH, UNKNOWN }

	public final Playable item;
	public final String label;
	public final String subtitle;
	public final Uri uri;
	public final long timestamp;

	public MediaSource( Playable item, String uri, String label, String subtitle, long timestamp ) {
		this.item = item;
		this.uri = Uri.parse( uri );
		// A null or empty label falls back to a fixed default.
		this.label = label != null && label.length() > 0 ? label : "StreamBox";
		this.subtitle = subtitle;
		this.timestamp = timestamp;
	}

	public StreamType getStreamType() {
		if ( uri.getLastPathSegment() != null ) {
			String path = uri.getLastPathSegment().toLowerCase();
			// Matching is case-insensitive, so "index.M3U8" is HLS and "a.MPD" is DASH. A query
			// string is not part of the path segment, so "live.m3u8?t=1" is still HLS.
			if ( path.endsWith( ".m3u8" ) ) return StreamType.HLS;
			if ( path.endsWith( ".mpd" ) ) return StreamType.DASH;
		}

		return StreamType.UNKNOWN;
	}
}
