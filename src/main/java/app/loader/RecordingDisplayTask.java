/*
 * Runnable that passes its PlaybackItem to showSynopsis on the manager's app;
 * RecordingResponseHandler posts it to the manager's handler.
 */
package app.loader;

import app.model.PlaybackItem;

/**
 * Hands the loaded program details to the application.
 */
public final class RecordingDisplayTask implements Runnable {

	public final RecordingRequester manager;

	public final PlaybackItem program;

	public RecordingDisplayTask(RecordingRequester manager, PlaybackItem program) {
		this.manager = manager;
		this.program = program;
	}

	@Override
	public void run() {
		manager.app.showSynopsis(program);
	}

}
