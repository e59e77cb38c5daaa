package app.loader;

import app.model.PlaybackItem;

/**
 * Hands the item to the application after a reminder has been added,
 * posted to the scheduler's handler.
 */
public final class ReminderAddedTask implements Runnable {

	public final ReminderScheduler manager;

	public final PlaybackItem program;

	public ReminderAddedTask(ReminderScheduler manager, PlaybackItem program) {
		this.manager = manager;
		this.program = program;
	}
	
	@Override
	public void run() {
		// Same callback as ReminderRemovedTask, so adding and removing a reminder both end in
		// updateSynopsisAction.
		manager.app.updateSynopsisAction(program);
	}

}
