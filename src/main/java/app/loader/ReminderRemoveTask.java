/*
 * Locks the worker and then the scheduled map, in the same order as ReminderAddTask. It returns
 * early when the item's start time is not listed for its channel.
 */
package app.loader;

import app.db.entity.Reminder;
import app.model.PlaybackItem;

import java.util.List;

/**
 * Removes the reminder scheduled for the item, if there is one.
 */
public final class ReminderRemoveTask implements Runnable {

	public final ReminderScheduler manager;

	public final PlaybackItem item;

	public ReminderRemoveTask(ReminderScheduler manager, PlaybackItem item) {
		this.manager = manager;
		this.item = item;
	}
	
	@Override
	public void run() {
		synchronized (manager.worker) {
			synchronized (manager.scheduled) {
				List<Long> reminders = manager.scheduled.get(item.programme.channel.id);
				if(reminders == null || !reminders.contains(item.startTime)) {
					return;
				}
				final Reminder reminder = new Reminder();
				reminder.channelId = item.programme.channel.id;
				reminder.startTime = item.startTime;
				// Removal is delegated to manager.removeReminder with a Reminder keyed by channel
				// id and start time; unlike ReminderAddTask, this task does not notify the worker.
				manager.removeReminder(reminder);
				manager.handler.post(new ReminderRemovedTask(manager, item));
			}
		}		
	}

}
