package app.db.dao;

import android.database.Cursor;

import app.db.entity.ProgramInfo;

import d.o.b;
import d.o.c_2;
import d.o.g_2;
import d.o.i;
import d.q.a.f.f_2;

/**
 * Individual implementation of a DAO.
 */
@SuppressWarnings("unchecked")
public final class MessageDaoImpl implements MessageDao {

    public final g_2 database;

    public final c_2<ProgramInfo> insertionAdapter;

    public final b<ProgramInfo> deletionAdapter;

    public final b<ProgramInfo> updateAdapter;


    public MessageDaoImpl(g_2 database) {
        super();
        this.database = database;
        this.insertionAdapter = new c_2<ProgramInfo>(database) {
            @Override
            public String c() {
                // OR REPLACE: a row that conflicts on a uniqueness constraint is deleted first, so
                // reinserting the same key overwrites it.
                return "INSERT OR REPLACE INTO `Message` (`id`,`title`,`content`,`sent`,`read`) VALUES (?,?,?,?,?)";
            }
            @Override
            public void e(f_2 statement, ProgramInfo value) {
                // title fills `id`, group `title`, description `content`, startTime `sent` and
                // endTime `read`.
                if(value.title == null) {
                    statement.c.bindNull(1);
                } else {
                    statement.c.bindString(1, value.title);
                }
                if(value.group == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, value.group);
                }
                if(value.description == null) {
                    statement.c.bindNull(3);
                } else {
                    statement.c.bindString(3, value.description);
                }
                statement.c.bindLong(4, value.startTime);
                statement.c.bindLong(5, value.endTime);
            }
        };
        this.deletionAdapter = new b<ProgramInfo>(database) {
            @Override
            public String c() {
                // Deletion keys on title alone, because title is what fills `id`.
                return "DELETE FROM `Message` WHERE `id` = ?";
            }
            @Override
            public void e(f_2 statement, ProgramInfo value) {
                if(value.title == null) {
                    statement.c.bindNull(1);
                } else {
                    statement.c.bindString(1, value.title);
                }
            }
        };
        this.updateAdapter = new b<ProgramInfo>(database) {
            @Override
            public String c() {
                return "UPDATE OR ABORT `Message` SET `id` = ?,`title` = ?,`content` = ?,`sent` = ?,`read` = ? WHERE `id` = ?";
            }
            @Override
            public void e(f_2 statement, ProgramInfo value) {
                if(value.title == null) {
                    statement.c.bindNull(1);
                } else {
                    statement.c.bindString(1, value.title);
                }
                if(value.group == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, value.group);
                }
                if(value.description == null) {
                    statement.c.bindNull(3);
                } else {
                    statement.c.bindString(3, value.description);
                }
                statement.c.bindLong(4, value.startTime);
                statement.c.bindLong(5, value.endTime);
                // WHERE `id` takes the title again, so an update cannot change a message's id.
                if(value.title == null) {
                    statement.c.bindNull(6);
                } else {
                    statement.c.bindString(6, value.title);
                }
            }
        };
    }


    public ProgramInfo findMessageById(String key) {
        ProgramInfo result = null;
        // LIMIT 1 with moveToFirst builds at most one ProgramInfo; the result stays null when no
        // row matches.
        final i sql = i.c("SELECT * from `Message` where `id` = ? LIMIT 1", 1);
        if(key == null) {
            sql.d(1);
        } else {
            sql.e(1, key);
        }
        this.database.b();
        final Cursor query = d.o.m.b.a(this.database, sql, false, null);
        try {
            final int titleIndex = d.f.b.g_2.v(query, "id");
            final int groupIndex = d.f.b.g_2.v(query, "title");
            final int descriptionIndex = d.f.b.g_2.v(query, "content");
            final int startTimeIndex = d.f.b.g_2.v(query, "sent");
            final int endTimeIndex = d.f.b.g_2.v(query, "read");
            if(query.moveToFirst()) {
                final String title;
                final String group;
                final String description;
                final long startTime;
                final long endTime;
                // These reads mirror the insert mapping, so a stored message comes back with the
                // same fields.
                title = query.getString(titleIndex);
                group = query.getString(groupIndex);
                description = query.getString(descriptionIndex);
                startTime = query.getLong(startTimeIndex);
                endTime = query.getLong(endTimeIndex);
                result = new ProgramInfo(title, group, description, startTime, endTime);
            }
        }
        finally {
            // Closed in finally, so the cursor is released even if reading a column throws.
            query.close();
            sql.f();
        }
        return result;
    }

}
