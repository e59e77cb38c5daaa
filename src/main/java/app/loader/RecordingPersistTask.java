package app.loader;

import app.model.PlaybackItem;

/**
 * Hands the item to the application after a reminder has been added,
 * posted to the scheduler's handler.
 */
public final class RecordingPersistTask implements Runnable {

	public final ReminderScheduler manager;

	public final PlaybackItem program;

	public RecordingPersistTask(ReminderScheduler manager, PlaybackItem program) {
		this.manager = manager;
		this.program = program;
	}
	
	@Override
	public void run() {
		// Same callback as RecordingShowTask, so adding and removing a reminder both end in
		// onReminderUpdated.
		manager.app.updateSynopsisAction(program);
	}

}
