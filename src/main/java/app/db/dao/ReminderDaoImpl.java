package app.db.dao;

import android.database.Cursor;

import app.db.entity.Bookmark;

import d.o.b;
import d.o.c_2;
import d.o.g_2;
import d.o.i;
import d.q.a.f.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Individual implementation of a DAO.
 */
@SuppressWarnings("unchecked")
public final class ReminderDaoImpl implements ReminderDao {

    public final g_2 database;

    public final c_2<Bookmark> insertionAdapter;

    public final b<Bookmark> deletionAdapter;

    public ReminderDaoImpl(g_2 database) {
        super();
        this.database = database;
        this.insertionAdapter = new c_2<Bookmark>(database) {
            @Override
            public String c() {
                // position fills `channelId` and timestamp fills `start`; delete matches both, so
                // a reminder is identified by that pair.
                return "INSERT OR ABORT INTO `Reminder` (`channelId`,`start`) VALUES (?,?)";
            }
            @Override
            public void e(f_2 statement, Bookmark value) {
                statement.c.bindLong(1, value.position);
                statement.c.bindLong(2, value.timestamp);
            }
        };
        this.deletionAdapter = new b<Bookmark>(database) {
            @Override
            public String c() {
                return "DELETE FROM `Reminder` WHERE `channelId` = ? AND `start` = ?";
            }
            @Override
            public void e(f_2 statement, Bookmark value) {
                statement.c.bindLong(1, value.position);
                statement.c.bindLong(2, value.timestamp);
            }
        };
    }

    public Bookmark findEarliestReminder() {
        Bookmark result = null;
        // Ascending `start` with LIMIT 1 returns the soonest reminder; equal start times come back
        // in no defined order, and an empty table gives null.
        final i sql = i.c("SELECT * FROM `Reminder` ORDER BY `start` LIMIT 1", 0);
        this.database.b();
        final Cursor query = d.o.m.b.a(this.database, sql, false, null);
        try {
            final int channelNumberIndex = d.f.b.g_2.v(query, "channelId");
            final int startTimeIndex = d.f.b.g_2.v(query, "start");
            if(query.moveToFirst()) {
                final int channelNumber;
                final long startTime;
                channelNumber = query.getInt(channelNumberIndex);
                startTime = query.getLong(startTimeIndex);
                result = new Bookmark();
                result.position = channelNumber;
                result.timestamp = startTime;
            }
        }
        finally {
            query.close();
            sql.f();
        }
        return result;
    }


    public List<Bookmark> findAllReminders() {

        final i sql = i.c("SELECT * FROM `Reminder`", 0);
        this.database.b();
        final Cursor query = d.o.m.b.a(this.database, sql, false, null);
        try {
            final int channelNumberIndex = d.f.b.g_2.v(query, "channelId");
            final int startTimeIndex = d.f.b.g_2.v(query, "start");
            // Presized from the row count; an empty table yields an empty list, never null.
            final List<Bookmark> result = new ArrayList<>(query.getCount());
            // moveToNext starts before the first row, so every row is visited exactly once.
            while(query.moveToNext()) {
                final int channelNumber;
                final long startTime;
                channelNumber = query.getInt(channelNumberIndex);
                startTime = query.getLong(startTimeIndex);
                final Bookmark item = new Bookmark();
                item.position = channelNumber;
                item.timestamp = startTime;
                result.add(item);
            }
            return result;
        }
        finally {
            query.close();
            sql.f();
        }
    }
}
