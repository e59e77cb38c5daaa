/*
 * Maps Channel objects to the `Channel` table through Room. The constructor builds three statement
 * adapters that bind a Channel's fields into SQL placeholders. updateChannel and getRecentChannels
 * run against the same RoomDatabase. Writes bind every column in one fixed order, strings as text
 * or SQL NULL and flags as 1 or 0, and getRecentChannels reads rows back with the inverse mapping.
 * The adapters and the database are public fields, so code elsewhere can call them directly with
 * its own transaction handling.
 */
package app.db.dao;

import android.database.Cursor;

import app.db.entity.Channel;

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
public final class ChannelDaoImpl implements ChannelDao {

    /**
     * Shared by all three adapters and both methods; every statement and transaction in this class
     * runs on it.
     */
    public final RoomDatabase database;

    /**
     * Builds one INSERT per call from createQuery and bind; OR ABORT makes a duplicate `id` or
     * other constraint breach throw instead of replacing the stored row.
     */
    public final EntityInsertionAdapter<Channel> insertionAdapter;

    /**
     * Deletes by `id` only, so the other fields of the Channel passed in do not affect which row
     * is removed.
     */
    public final EntityDeletionOrUpdateAdapter<Channel> deletionAdapter;

    /**
     * Rewrites every column of the row whose `id` equals the Channel's id; updateChannel runs it
     * inside a transaction.
     */
    public final EntityDeletionOrUpdateAdapter<Channel> updateAdapter;

    /**
     * Only stores the database and creates the adapters; no SQL runs until an adapter or method is
     * called.
     */
    public ChannelDaoImpl(RoomDatabase database) {
        super();
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Channel>(database) {
            @Override
            public String createQuery() {
                // Twelve placeholders bound in column order: id fills `id`, followed by
                // the strings, the flags and watchingTime.
                return "INSERT OR ABORT INTO `Channel` (`id`,`number`,`name`,`genre`,`type`,`classification`,`iconId`,`epgHash`,`hasCatchUp`,`hasStartOver`,`isFavorite`,`watchingTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, Channel value) {
                // id is bound with no null check, unlike the string columns that follow.
                statement.bindLong(1, value.id);
                // Each nullable string follows this pattern: null becomes SQL NULL, anything else
                // is bound as text at its column's position.
                if(value.number == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.number);
                }
                if(value.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.name);
                }
                if(value.genre == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.genre);
                }
                if(value.type == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.type);
                }
                if(value.classification == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.classification);
                }
                if(value.iconId == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.iconId);
                }
                if(value.epgHash == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.epgHash);
                }
                // Flags are stored as integers, true as 1 and false as 0; a favourite channel
                // without catch-up gives hasCatchUp 0 and isFavorite 1.
                statement.bindLong(9, value.hasCatchUp ? 1 : 0);
                statement.bindLong(10, value.hasStartOver ? 1 : 0);
                statement.bindLong(11, value.isFavorite ? 1 : 0);
                // getRecentChannels only returns rows whose watchingTime is above 0.
                statement.bindLong(12, value.watchingTime);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Channel>(database) {
            @Override
            public String createQuery() {
                // Rows are matched by `id`.
                return "DELETE FROM `Channel` WHERE `id` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, Channel value) {
                statement.bindLong(1, value.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Channel>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Channel` SET `id` = ?,`number` = ?,`name` = ?,`genre` = ?,`type` = ?,`classification` = ?,`iconId` = ?,`epgHash` = ?,`hasCatchUp` = ?,`hasStartOver` = ?,`isFavorite` = ?,`watchingTime` = ? WHERE `id` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, Channel value) {
                // Positions 1 to 12 mirror the insert binding; position 13 feeds the WHERE clause.
                statement.bindLong(1, value.id);
                if(value.number == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.number);
                }
                if(value.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.name);
                }
                if(value.genre == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.genre);
                }
                if(value.type == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.type);
                }
                if(value.classification == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.classification);
                }
                if(value.iconId == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.iconId);
                }
                if(value.epgHash == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.epgHash);
                }
                statement.bindLong(9, value.hasCatchUp ? 1 : 0);
                statement.bindLong(10, value.hasStartOver ? 1 : 0);
                statement.bindLong(11, value.isFavorite ? 1 : 0);
                statement.bindLong(12, value.watchingTime);
                // The WHERE key is the same id bound at position 1, so an update never moves a row
                // to another id. A Channel whose id matches no row changes nothing, and handle's
                // row count is not returned.
                statement.bindLong(13, value.id);
            }
        };
    }

    public void updateChannel(Channel channel) {
        // Room's guard against running this blocking transaction from within a suspending one; it
        // throws before any transaction opens.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // setTransactionSuccessful() is reached only when handle returns normally; endTransaction()
            // runs in every case through finally.
            this.updateAdapter.handle(channel);
            // Without this mark endTransaction rolls back, so an update that throws under UPDATE
            // OR ABORT leaves the table unchanged.
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    /**
     * The recently watched channels, as the loader's recent list holds them: watched at least once,
     * neither adult nor radio, the latest first, at most ten.
     */
    public List<Channel> getRecentChannels() {
        // Four placeholders: minimum watchingTime, excluded classification, excluded type and row
        // limit. `IS NOT` differs from `!=` for NULL: a channel whose classification or type is
        // NULL still matches, where `!=` would drop it.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM `Channel` WHERE `watchingTime` > ? AND `classification` IS NOT ? AND `type` IS NOT ? ORDER BY `watchingTime` DESC LIMIT ?", 4);
        // Bound as watchingTime > 0, classification IS NOT 'ADULT', type IS NOT 'RADIO', LIMIT 10.
        // Given 15 watched non-adult TV channels, only the 10 with the largest watchingTime come
        // back, largest first.
        sql.bindLong(1, 0);
        sql.bindString(2, "ADULT");
        sql.bindString(3, "RADIO");
        sql.bindLong(4, 10);
        this.database.assertNotSuspendingTransaction();
        // Opens a cursor without copying it and with no cancellation signal; the finally block
        // closes it.
        final Cursor query = DBUtil.query(this.database, sql, false, null);
        try {
            // Columns are looked up by name once, before the loop; getColumnIndexOrThrow throws if
            // any is absent, so a schema mismatch fails here rather than producing wrong data.
            final int idIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
            final int numberIndex = CursorUtil.getColumnIndexOrThrow(query, "number");
            final int nameIndex = CursorUtil.getColumnIndexOrThrow(query, "name");
            final int genreIndex = CursorUtil.getColumnIndexOrThrow(query, "genre");
            final int typeIndex = CursorUtil.getColumnIndexOrThrow(query, "type");
            final int classificationIndex = CursorUtil.getColumnIndexOrThrow(query, "classification");
            final int iconIdIndex = CursorUtil.getColumnIndexOrThrow(query, "iconId");
            final int epgHashIndex = CursorUtil.getColumnIndexOrThrow(query, "epgHash");
            final int hasCatchUpIndex = CursorUtil.getColumnIndexOrThrow(query, "hasCatchUp");
            final int hasStartOverIndex = CursorUtil.getColumnIndexOrThrow(query, "hasStartOver");
            final int isFavoriteIndex = CursorUtil.getColumnIndexOrThrow(query, "isFavorite");
            final int watchingTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "watchingTime");
            // getCount sizes the list up front; with no matching rows the loop never runs and an
            // empty list, not null, is returned.
            final List<Channel> result = new ArrayList<>(query.getCount());
            while(query.moveToNext()) {
                final Channel item = new Channel();
                item.id = query.getInt(idIndex);
                item.number = query.getString(numberIndex);
                item.name = query.getString(nameIndex);
                item.genre = query.getString(genreIndex);
                item.type = query.getString(typeIndex);
                item.classification = query.getString(classificationIndex);
                item.setIconId(query.getString(iconIdIndex));
                item.epgHash = query.getString(epgHashIndex);
                // Any non-zero stored value reads as true, the inverse of the 1/0 the adapters
                // write.
                item.hasCatchUp = query.getInt(hasCatchUpIndex) != 0;
                item.hasStartOver = query.getInt(hasStartOverIndex) != 0;
                item.isFavorite = query.getInt(isFavoriteIndex) != 0;
                item.watchingTime = query.getLong(watchingTimeIndex);
                result.add(item);
            }
            return result;
        }
        finally {
            // The cursor closes before the query is released; release returns the RoomSQLiteQuery
            // to Room's shared pool, so sql must not be used after this.
            query.close();
            sql.release();
        }
    }

}
