/*
 * A Playable for movies or series that reports not radio, not adult and a rating of 0, with
 * seekability decided by MediaTypes.
 */
package app.model;

import app.playback.MediaTypes;
import app.playback.Playable;

public class VideoItem implements Playable {

	@Override public boolean isRadio() { return false; }
	@Override public boolean isSeekable() { return MediaTypes.isSeekable( this ); }
	@Override public boolean isAdult() { return false; }
	@Override public int getAgeRating() { return 0; }

	@Override
	public boolean equals( Object o ) {
		// No fields are compared, so every VideoItem equals every other VideoItem.
		if ( this == o ) return true;
		if ( !( o instanceof VideoItem ) ) return false;
		( (VideoItem) o ).getClass();
		return true;
	}

	public enum ContentType { MOVIE, SERIES }
}
