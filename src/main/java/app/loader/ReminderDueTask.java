/*
 * Runnable that passes its Reminder to showReminder on the app of the worker's scheduler.
 */
package app.loader;

import app.db.entity.Reminder;

/**
 * Hands a reminder to the application.
 */
public final class ReminderDueTask implements Runnable {

	public final ReminderScheduler.ReminderThread worker;

	public final Reminder reminder;

	public ReminderDueTask(ReminderScheduler.ReminderThread worker, Reminder reminder) {
		this.worker = worker;
		this.reminder = reminder;
	}
	
	@Override
	public void run() {
		worker.scheduler.app.showReminder(reminder);
	}

}
