/*
 * Represents a Programme tied to a schedule entry id, with an optional note and a playback
 * position. As a Playable it reports false for isRadio and is adult exactly when its channel is.
 * Equality uses only scheduleId.
 */
package app.model;

import app.db.entity.Channel;
import app.playback.MediaTypes;
import app.playback.Playable;

public class ScheduledProgramme extends Programme implements Playable {
	public final String scheduleId;
	public final String note;
	public long position;

	@Override public boolean isRadio() { return false; }
	@Override public boolean isSeekable() { return MediaTypes.isSeekable( this ); }
	@Override public boolean isAdult() { return channel.isAdult(); }

	public ScheduledProgramme( Channel channel, String scheduleId, long startTime, long endTime, String title, String subtitle, String rating, String note ) {
		// A position of -1 means none has been reported.
		this( channel, scheduleId, startTime, endTime, title, subtitle, rating, note, -1 );
	}

	public ScheduledProgramme( Channel channel, String scheduleId, long startTime, long endTime, String title, String subtitle, String rating, String note, long position ) {
		super( channel, startTime, endTime, title, subtitle, rating );
		this.scheduleId = scheduleId;
		// Null, empty and the literal text "null" all become null, so callers only need to test
		// for null.
		this.note = note == null || note.length() == 0 || note.equals( "null" ) ? null : note;
		this.position = position;
	}

	@Override
	public boolean equals( Object obj ) {
		// Unlike Programme.equals, channel and start time are ignored here.
		return this == obj || obj instanceof ScheduledProgramme && ( (ScheduledProgramme) obj ).scheduleId.equals( scheduleId );
	}
}
