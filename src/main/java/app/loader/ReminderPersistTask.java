package app.loader;

import app.db.entity.Bookmark;

/**
 * Hands a reminder to the application.
 */
public final class ReminderPersistTask implements Runnable {

	public final ReminderScheduler.ReminderThread store;

	public final Bookmark reminder;

	public ReminderPersistTask(ReminderScheduler.ReminderThread store, Bookmark reminder) {
		this.store = store;
		this.reminder = reminder;
	}
	
	@Override
	public void run() {
		// The application is reached through the worker thread's scheduler rather than being
		// passed in directly.
		store.scheduler.app.showReminder(reminder);
	}

}
