/*
 * Represents a scheduled broadcast on a channel, with start and end in epoch milliseconds and
 * links to neighbouring programmes through previous and next. A live programme has no stored
 * successor, so getNextProgramme builds the following hour on demand. Two programmes are equal
 * when they share a channel and start time.
 */
package app.model;

import app.db.entity.Channel;

import java.util.Calendar;

public class Programme {
	public final Channel channel;
	public final long startTime;
	public final long endTime;
	public final String title;
	public final String ratingLabel;
	public final int    ageRating;
	public final boolean isLive;
	public Programme previous = null;
	public Programme next = null;

	public Programme( Channel channel, long startTime, long endTime, String title, String subtitle, String rating ) {
		this( channel, startTime, endTime, title, subtitle, rating, false );
	}

	public Programme( Channel channel, long startTime, long endTime, String title, String subtitle, String rating, boolean isLive ) {
		this.channel = channel;
		this.startTime = startTime;
		this.endTime = endTime;
		// Both ratingLabel and ageRating come from the same digit test. "14" gives "14" and 14,
		// while "L" or null give "L" and 0.
		this.ratingLabel = rating != null && rating.matches( "[0-9]+" ) ? rating : "L";
		this.title = subtitle != null && subtitle.length() > 0 ? String.format( "%s - %s", title, subtitle ) : title;
		this.ageRating = rating != null && rating.matches( "[0-9]+" ) ? Integer.parseInt( rating ) : 0;
		this.isLive = isLive;
	}

	public int getAgeRating() { return ageRating; }

	public Programme getNextProgramme() {
		// For example, a live programme starting at 20:00 yields 21:00–22:00. The stored title
		// already includes any subtitle, so passing "" keeps it from being appended twice.
		if ( isLive ) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis( startTime );
			calendar.add( Calendar.HOUR, 1 );
			Calendar stop = (Calendar) calendar.clone();
			stop.add( Calendar.HOUR, 1 );
			return new Programme( channel, calendar.getTimeInMillis(), stop.getTimeInMillis(), title, "", ratingLabel, true );
		}

		return next;
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof Programme && ( (Programme) other ).channel.equals( channel ) && ( (Programme) other ).startTime == startTime;
	}

	public int getProgress() {
		long total = endTime - startTime;
		// Using a float keeps the division from truncating to 0. For example, with start 0, end
		// 3,600,000 and now 900,000, the result is 0.25 × 100 = 25. It is negative before the
		// start and above 100 after the end.
		float progress = System.currentTimeMillis() - startTime;
		return (int) ( progress / total * 100 );
	}

}
