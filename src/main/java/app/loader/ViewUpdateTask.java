/*
 * Runs on the presenter's handler and asks the app to show the synopsis for one PlaybackItem.
 */
package app.loader;

import app.model.PlaybackItem;

public final class ViewUpdateTask implements Runnable {
	public final RecordingRequester presenter;
	public final PlaybackItem item;

	public ViewUpdateTask( RecordingRequester presenter, PlaybackItem item ) {
		this.presenter = presenter;
		this.item = item;
	}

	@Override
	public final void run() {
		presenter.app.showSynopsis( item );
	}
}
