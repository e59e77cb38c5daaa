/*
 * Keeps a per-channel cache of reminder start times and runs a worker thread that sleeps until the
 * earliest stored reminder is due, deletes it and posts ReminderDueTask to the handler. The worker
 * holds the worker reference's monitor except while waiting, and removeReminder, reloadScheduled
 * and stopWorker take the same monitor, so their cache and database changes never overlap the
 * worker's checks. Clearing the reference ends the worker's loop.
 */
package app.loader;

import android.os.Handler;
import android.util.SparseArray;
import app.db.dao.ReminderDaoImpl;
import app.db.entity.Reminder;
import app.main.PlayerFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ReminderScheduler {
    public final Handler handler = new Handler();

    /**
     * Maps a channel id to the start times of its stored reminders, rebuilt from the database by
     * reloadScheduled.
     */
    public final SparseArray<List<Long>> scheduled = new SparseArray<>();

    /**
     * The worker expected to be running; its monitor also serializes the reminder operations in
     * this class.
     */
    public final AtomicReference<ReminderThread> worker = new AtomicReference<>();

    public PlayerFragment app;

    public ReminderScheduler(PlayerFragment app) {
        this.app = app;
    }

    public final void removeReminder(Reminder reminder) {
        synchronized (this.worker) {
            synchronized (this.scheduled) {
                List<Long> startTimes = this.scheduled.get(reminder.channelId);

                if (startTimes != null) {
                    startTimes.remove(reminder.startTime);
                }

                // delete inside a transaction
                ReminderDaoImpl reminderDao = this.app.activity.database.getReminderDao();
                reminderDao.database.assertNotSuspendingTransaction();
                reminderDao.database.beginTransaction();
                try {
                    reminderDao.deletionAdapter.handle(reminder);
                    reminderDao.database.setTransactionSuccessful();
                } finally {
                    reminderDao.database.endTransaction();
                }
            }
        }
    }

    public void stopWorker() {
        synchronized (this.worker) {
            // Clearing the reference makes the loop condition fail once the worker wakes, and
            // notify wakes a thread waiting on this monitor so it exits without waiting for the
            // next reminder.
            if (this.worker.get() != null) {
                this.worker.set(null);
                this.worker.notify();
            }
        }
    }

    public static class ReminderThread extends Thread {
        public final ReminderScheduler scheduler;

        public ReminderThread(ReminderScheduler scheduler) {
            this.scheduler = scheduler;

            // The thread starts itself as soon as it is constructed.
            this.start();
        }

        public final void reloadScheduled() {
            synchronized (this.scheduler.worker) {
                synchronized (this.scheduler.scheduled) {
                    this.scheduler.scheduled.clear();

                    List<Reminder> reminders = this.scheduler.app.activity.database.getReminderDao().findAllReminders();

                    for (Reminder reminder : reminders) {
                        List<Long> startTimes = this.scheduler.scheduled.get(reminder.channelId);

                        if (startTimes == null) {
                            startTimes = new ArrayList<Long>();
                            this.scheduler.scheduled.put(reminder.channelId, startTimes);
                        }

                        startTimes.add(reminder.startTime);
                    }
                }
            }
        }

        @Override
        public void run() {
            synchronized (this.scheduler.worker) {
                this.reloadScheduled();

                // The loop runs only while this thread is still the registered worker, so
                // replacing or clearing the reference retires it after its next wake-up.
                while (this.scheduler.worker.get() == this) {
                    Reminder reminder = this.scheduler.app.activity.database.getReminderDao().findEarliestReminder();

                    if (reminder != null) {
                        long time = reminder.startTime - System.currentTimeMillis();

                        // Waiting releases the monitor so other reminder calls can proceed; after
                        // any wake-up the earliest reminder is fetched again, so the wait restarts
                        // from whatever is earliest at that moment.
                        if (time > 0) {
                            try {
                                this.scheduler.worker.wait(time);
                            } catch (InterruptedException exception) {
                                // pass
                            }
                        } else {
                            // A due reminder is deleted before it is posted; otherwise
                            // findEarliestReminder would return it again and the loop would keep
                            // firing it.
                            this.scheduler.removeReminder(reminder);

                            this.scheduler.handler.post(new ReminderDueTask(this, reminder));
                        }
                    } else {
                        try {
                            this.scheduler.worker.wait();
                        } catch (InterruptedException exception) {
                            // pass
                        }
                    }
                }
            }
        }
    }
}
