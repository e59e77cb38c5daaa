/*
 * Records a reminder in the in-memory map and in the database, then posts ReminderAddedTask and
 * signals the worker. It locks manager.worker before manager.scheduled, and ReminderRemoveTask
 * takes the same two locks in the same order. Holding the worker's monitor throughout is what
 * makes the final notify call legal.
 */
package app.loader;

import app.db.dao.ReminderDaoImpl;
import app.db.entity.Reminder;
import app.model.PlaybackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a reminder for the item unless one is already scheduled,
 * stores it and wakes the waiting worker.
 */
public final class ReminderAddTask implements Runnable {

	public final ReminderScheduler manager;

	public final PlaybackItem item;

	public ReminderAddTask(ReminderScheduler manager, PlaybackItem item) {
		this.manager = manager;
		this.item = item;
	}
	
	@Override
	public void run() {
		synchronized (manager.worker) {
			synchronized (manager.scheduled) {
				List<Long> reminders = manager.scheduled.get(item.programme.channel.id);
				// A duplicate (same channel, same start) returns early without touching the
				// database or posting anything.
				if(reminders != null && reminders.contains(item.startTime)) {
					return;
				}
				if(reminders == null) {
					reminders = new ArrayList<>();
					manager.scheduled.put(item.programme.channel.id, reminders);
				}
				reminders.add(item.startTime);
				final Reminder reminder = new Reminder();
				reminder.channelId = item.programme.channel.id;
				reminder.startTime = item.startTime;
				ReminderDaoImpl reminderDao = (ReminderDaoImpl) manager.app.activity.database.reminderDao();
				reminderDao.database.assertNotSuspendingTransaction();
				reminderDao.database.beginTransaction();
				try {
					reminderDao.insertionAdapter.insert(reminder);
					reminderDao.database.setTransactionSuccessful();
				}
				finally {
					reminderDao.database.endTransaction();
				}
				manager.handler.post(new ReminderAddedTask(manager, item));
				// This needs the monitor of manager.worker, which the outer synchronized block
				// holds.
				manager.worker.notify();
			}
		}		
	}

}
