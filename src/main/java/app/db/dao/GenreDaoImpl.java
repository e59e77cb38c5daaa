/*
 * Maps ChannelGenre objects to the `ChannelGenre` table, keyed by `order`. The constructor builds
 * an insert, a delete and an update adapter over one RoomDatabase. The class has no methods of its
 * own, so callers use the public adapters and wrap them in transactions themselves.
 */
package app.db.dao;

import app.db.entity.ChannelGenre;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Individual implementation of a DAO.
 */
@SuppressWarnings("unchecked")
public final class GenreDaoImpl implements GenreDao {
    /**
     * The database every adapter's statement runs against.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<ChannelGenre> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<ChannelGenre> deletionAdapter;

    public final EntityDeletionOrUpdateAdapter<ChannelGenre> updateAdapter;

    public GenreDaoImpl(RoomDatabase database) {
        super();
        this.database = database;
        // With OR ABORT, a row that breaks a table constraint, such as a duplicate key, makes the
        // insert throw instead of overwriting.
        this.insertionAdapter = new EntityInsertionAdapter<ChannelGenre>(database) {
            @Override
            public String createQuery() {
                // order fills `order` and name fills `name`; `order` is the key for both
                // delete and update.
                return "INSERT OR ABORT INTO `ChannelGenre` (`order`,`name`) VALUES (?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, ChannelGenre value) {
                statement.bindLong(1, value.order);
                // A null name is stored as SQL NULL.
                if(value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
            }
        };
        // Only `order` identifies the row to delete; name plays no part.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ChannelGenre>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `ChannelGenre` WHERE `order` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, ChannelGenre value) {
                statement.bindLong(1, value.order);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChannelGenre>(database) {
            @Override
            public String createQuery() {
                // Position 3 repeats order as the WHERE key, so an update never changes a
                // row's `order`.
                return "UPDATE OR ABORT `ChannelGenre` SET `order` = ?,`name` = ? WHERE `order` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ChannelGenre value) {
                // Positions 1 and 2 carry the new values; a genre whose order matches no row
                // updates nothing and raises no error.
                statement.bindLong(1, value.order);
                if(value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
                statement.bindLong(3, value.order);
            }
        };
    }

}
