package app.loader;

import app.model.PlaybackItem;
import app.model.Programme;

import java.util.Calendar;

/**
 * Resolves "next", "previous" or any other value (meaning the programme itself) to a programme,
 * then posts it for display.
 */
public final class NavigationTask implements Runnable {
	public final RecordingRequester presenter;
	public final Programme programme;
	public final String direction;

	public NavigationTask( RecordingRequester p, Programme d, String s ) {
		this.presenter = p;
		this.programme = d;
		this.direction = s;
	}

	@Override
	public final void run() {
		RecordingRequester homePresenter = presenter;
		Programme programme1 = programme;
        Programme dto;
        boolean isLive = true;

        // Throws NullPointerException early when the presenter is null.
        homePresenter.getClass();

        if ( "next".equals( direction ) ) {
			dto = programme1.getNextProgramme();
		} else if ( "previous".equals( direction ) ) {
			// Only a live entry that has not started yet gets a synthesized predecessor: the hour
			// ending at its start, e.g. a start of 11:00 gives 10:00-11:00.
			if ( programme1.isLive && programme1.startTime > System.currentTimeMillis() ) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis( programme1.startTime );
				Calendar stop = (Calendar) calendar.clone();
				stop.add( Calendar.HOUR, -1 );
				dto = new Programme( programme1.channel, stop.getTimeInMillis(), calendar.getTimeInMillis(), programme1.title, "", programme1.ratingLabel, isLive );
			} else {
				dto = programme1.previous;
			}
		} else dto = programme1;

		// Nothing is posted when there is no neighbour in that direction.
		if ( dto != null ) {
			PlaybackItem dto1 = new PlaybackItem( dto, dto.startTime, dto.endTime, 0, dto.title, "", "", dto.ratingLabel, "", "", "", "", "", "", "" );
			homePresenter.handler.post( new ViewUpdateTask( homePresenter, dto1 ) );
		}
	}

}
