/*
 * Stores and looks up Message rows in the `Message` table, keyed by a string `id`. The constructor
 * builds insert, delete and update adapters that bind id, title and content as text or NULL and
 * the two times as longs. findMessageById reads one row back through a pooled Room query. Inserts
 * use OR REPLACE, so saving a message whose id already exists overwrites the stored row rather
 * than failing.
 */
package app.db.dao;

import android.database.Cursor;

import app.db.entity.Message;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Individual implementation of a DAO.
 */
@SuppressWarnings("unchecked")
public final class MessageDaoImpl implements MessageDao {

    /**
     * Shared by the three adapters and findMessageById.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<Message> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<Message> deletionAdapter;

    public final EntityDeletionOrUpdateAdapter<Message> updateAdapter;


    public MessageDaoImpl(RoomDatabase database) {
        super();
        this.database = database;
        // With OR REPLACE, a row with the same `id` is deleted and the new one written, so
        // inserting the same message twice leaves one row holding the latest values.
        this.insertionAdapter = new EntityInsertionAdapter<Message>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Message` (`id`,`title`,`content`,`sent`,`read`) VALUES (?,?,?,?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                // id fills `id`, title `title`, content `content`, sentTime `sent` and
                // readTime `read`.
                if(value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
                if(value.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.title);
                }
                if(value.content == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.content);
                }
                // The two times are bound without a null check, unlike the strings above.
                statement.bindLong(4, value.sentTime);
                statement.bindLong(5, value.readTime);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Message>(database) {
            @Override
            public String createQuery() {
                // Deletion keys on id alone.
                return "DELETE FROM `Message` WHERE `id` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                // A null id binds NULL, and `id` = NULL is never true in SQL, so deleting a
                // Message whose id is null removes nothing.
                if(value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Message>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Message` SET `id` = ?,`title` = ?,`content` = ?,`sent` = ?,`read` = ? WHERE `id` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                if(value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
                if(value.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.title);
                }
                if(value.content == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.content);
                }
                statement.bindLong(4, value.sentTime);
                statement.bindLong(5, value.readTime);
                // WHERE `id` takes the id again, so an update cannot change a message's id.
                if(value.id == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.id);
                }
            }
        };
    }


    /**
     * A null key binds NULL, and `id` = NULL matches no row, so the result is then null as well.
     */
    public Message findMessageById(String key) {
        Message result = null;
        // LIMIT 1 with moveToFirst builds at most one Message; the result stays null when no
        // row matches.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * from `Message` where `id` = ? LIMIT 1", 1);
        if(key == null) {
            sql.bindNull(1);
        } else {
            sql.bindString(1, key);
        }
        this.database.assertNotSuspendingTransaction();
        // Opened without copying and with no cancellation signal; the finally block closes it.
        final Cursor query = DBUtil.query(this.database, sql, false, null);
        try {
            // titleIndex holds the position of `id`, groupIndex `title`, descriptionIndex
            // `content`, startTimeIndex `sent` and endTimeIndex `read`. The Message is built from
            // them in that order.
            final int titleIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
            final int groupIndex = CursorUtil.getColumnIndexOrThrow(query, "title");
            final int descriptionIndex = CursorUtil.getColumnIndexOrThrow(query, "content");
            final int startTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "sent");
            final int endTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "read");
            if(query.moveToFirst()) {
                final String title;
                final String group;
                final String description;
                final long startTime;
                final long endTime;
                title = query.getString(titleIndex);
                group = query.getString(groupIndex);
                description = query.getString(descriptionIndex);
                startTime = query.getLong(startTimeIndex);
                endTime = query.getLong(endTimeIndex);
                result = new Message(title, group, description, startTime, endTime);
            }
        }
        finally {
            // The cursor closes first, then the query goes back to Room's pool; this runs even
            // when a column lookup throws.
            query.close();
            sql.release();
        }
        return result;
    }

}
