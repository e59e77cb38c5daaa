package app.loader;

import app.db.entity.Reminder;

/**
 * Hands a reminder to the application.
 */
public final class ReminderPersistTask implements Runnable {

	public final ReminderScheduler.ReminderThread store;

	public final Reminder reminder;

	public ReminderPersistTask(ReminderScheduler.ReminderThread store, Reminder reminder) {
		this.store = store;
		this.reminder = reminder;
	}
	
	@Override
	public void run() {
		// The application is reached through the worker thread's scheduler rather than being
		// passed in directly.
		store.scheduler.app.setChannelList(reminder);
	}

}
