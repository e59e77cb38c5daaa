/*
 * Resolves which programme to show when the user steps to the next one, steps to the previous one
 * or stays on the current one. It then posts a ViewUpdateTask to the presenter's handler, so the
 * synopsis is shown on that handler's thread. Nothing is posted when the chosen neighbour is null.
 */
package app.loader;

import app.model.PlaybackItem;
import app.model.Programme;

import java.util.Calendar;

public final class NavigationTask implements Runnable {
	public final RecordingRequester presenter;
	public final Programme programme;
	public final String direction;

	public NavigationTask( RecordingRequester presenter, Programme programme, String direction ) {
		this.presenter = presenter;
		this.programme = programme;
		this.direction = direction;
	}

	@Override
	public final void run() {
        Programme target;
        boolean isLive = true;

        presenter.getClass();

        if ( "next".equals( direction ) ) {
			target = programme.getNextProgramme();
		} else if ( "previous".equals( direction ) ) {
			// A live programme that starts after now gets a made-up one-hour slot ending at its
			// start. For example, a start of 21:00 yields 20:00–21:00 with the same title and
			// rating. Otherwise the linked previous programme is used, which may be null.
			if ( programme.isLive && programme.startTime > System.currentTimeMillis() ) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis( programme.startTime );
				Calendar stop = (Calendar) calendar.clone();
				stop.add( Calendar.HOUR, -1 );
				target = new Programme( programme.channel, stop.getTimeInMillis(), calendar.getTimeInMillis(), programme.title, "", programme.ratingLabel, isLive );
			} else {
				target = programme.previous;
			}
		} else target = programme;

		if ( target != null ) {
			// The arguments are positional: a star rating of 0, the title, an empty subtitle, then
			// the rating label in eighth place, with empty strings for the descriptive fields.
			PlaybackItem item = new PlaybackItem( target, target.startTime, target.endTime, 0, target.title, "", "", target.ratingLabel, "", "", "", "", "", "", "" );
			presenter.handler.post( new ViewUpdateTask( presenter, item ) );
		}
	}

}
