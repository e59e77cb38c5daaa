package app.loader;

import app.model.PlaybackItem;

/**
 * Hands the item to the application after a reminder has been removed,
 * posted to the scheduler's handler.
 */
public final class ReminderRemovedTask implements Runnable {

	public final ReminderScheduler manager;

	public final PlaybackItem program;

	public ReminderRemovedTask(ReminderScheduler manager, PlaybackItem program) {
		this.manager = manager;
		this.program = program;
	}
	
	@Override
	public void run() {
		// Runs on the scheduler's handler and is posted by ReminderRemoveTask once a reminder has
		// been removed.
		manager.app.updateSynopsisAction(program);
	}

}
