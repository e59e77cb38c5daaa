/*
 * Persists Reminder rows, each a channel id plus a start time, in the `Reminder` table and reads
 * them back. The constructor builds an insert and a delete adapter, both binding channelId and
 * startTime as longs. findEarliestReminder and findAllReminders query the table through pooled
 * Room queries and rebuild Reminder objects field by field. ReminderAddTask uses the public
 * database and insertionAdapter directly and wraps the insert in its own transaction.
 */
package app.db.dao;

import android.database.Cursor;

import app.db.entity.Reminder;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Individual implementation of a DAO.
 */
@SuppressWarnings("unchecked")
public final class ReminderDaoImpl implements ReminderDao {

    /**
     * Public so that callers such as ReminderAddTask can open transactions around the adapters.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<Reminder> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<Reminder> deletionAdapter;

    public ReminderDaoImpl(RoomDatabase database) {
        super();
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Reminder>(database) {
            @Override
            public String createQuery() {
                // channelId fills `channelId` and startTime fills `start`; delete matches both, so
                // a reminder is identified by that pair.
                return "INSERT OR ABORT INTO `Reminder` (`channelId`,`start`) VALUES (?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, Reminder value) {
                statement.bindLong(1, value.channelId);
                statement.bindLong(2, value.startTime);
            }
        };
        // Both columns must match: a reminder for channel 5 at start 1000 is deleted only by the
        // pair (5, 1000), not by another start on the same channel.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Reminder>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Reminder` WHERE `channelId` = ? AND `start` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, Reminder value) {
                statement.bindLong(1, value.channelId);
                statement.bindLong(2, value.startTime);
            }
        };
    }

    /**
     * Returns the reminder with the smallest `start`, or null when the table is empty. ORDER BY
     * sorts ascending by default and LIMIT 1 keeps the first row; among reminders that share the
     * earliest start, the query does not fix which one is returned.
     */
    public Reminder findEarliestReminder() {
        Reminder result = null;
        // The argument count is 0 because the query has no placeholders to bind.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM `Reminder` ORDER BY `start` LIMIT 1", 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(this.database, sql, false, null);
        try {
            final int channelNumberIndex = CursorUtil.getColumnIndexOrThrow(query, "channelId");
            final int startTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "start");
            if(query.moveToFirst()) {
                final int channelNumber;
                final long startTime;
                // channelId is read with getInt and start with getLong.
                channelNumber = query.getInt(channelNumberIndex);
                startTime = query.getLong(startTimeIndex);
                result = new Reminder();
                result.channelId = channelNumber;
                result.startTime = startTime;
            }
        }
        finally {
            query.close();
            sql.release();
        }
        return result;
    }


    /**
     * Returns every reminder in no fixed order, since the query has no ORDER BY; an empty table
     * gives an empty list.
     */
    public List<Reminder> findAllReminders() {

        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM `Reminder`", 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(this.database, sql, false, null);
        try {
            final int channelNumberIndex = CursorUtil.getColumnIndexOrThrow(query, "channelId");
            final int startTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "start");
            final List<Reminder> result = new ArrayList<>(query.getCount());
            while(query.moveToNext()) {
                final int channelNumber;
                final long startTime;
                channelNumber = query.getInt(channelNumberIndex);
                startTime = query.getLong(startTimeIndex);
                final Reminder item = new Reminder();
                item.channelId = channelNumber;
                item.startTime = startTime;
                result.add(item);
            }
            return result;
        }
        finally {
            // Closing the cursor and releasing the pooled query both happen even if a column
            // lookup throws.
            query.close();
            sql.release();
        }
    }
}
