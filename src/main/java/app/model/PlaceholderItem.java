/*
 * A Playable whose seekability is decided by MediaTypes and whose ordering treats every instance
 * as equal.
 */
package app.model;

import app.playback.MediaTypes;
import app.playback.Playable;

public class PlaceholderItem implements Playable, Comparable<PlaceholderItem> {
	@Override public boolean isRadio() { throw null; }
	@Override public boolean isSeekable() { return MediaTypes.isSeekable( this ); }
	@Override public boolean isAdult() { throw null; }
	@Override public int getAgeRating() { throw null; }

	@Override
	public int compareTo( PlaceholderItem o ) {
		// Dereferencing the argument throws NullPointerException when it is null.
		o.getClass();
		// Integer.compare(0, 0) is 0, so a stable sort keeps these items in their insertion order.
		return Integer.compare( 0, 0 );
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o ) return true;
		if ( o instanceof PlaceholderItem ) {
			( (PlaceholderItem) o ).getClass();
			throw null;
		}
		return false;
	}
}
