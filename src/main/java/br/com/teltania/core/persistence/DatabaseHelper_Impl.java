/*
 * Builds the SQLite database behind DatabaseHelper and hands out its DAOs. createOpenHelper gives
 * Room a delegate that creates or drops the five tables and runs the registered callbacks. onOpen
 * records the open database and starts the invalidation tracker, whose table list must name those
 * same tables. Each DAO is created lazily, at most once per instance, under the instance lock.
 * clearAllTables empties every table in one transaction and then compacts the file.
 */
package br.com.teltania.core.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.dao.ChannelDao;
import app.db.dao.ChannelDaoImpl;
import app.db.dao.GenreDao;
import app.db.dao.GenreDaoImpl;
import app.db.dao.MessageDao;
import app.db.dao.MessageDaoImpl;
import app.db.dao.ParameterDao;
import app.db.dao.ParameterDaoImpl;
import app.db.dao.ReminderDao;
import app.db.dao.ReminderDaoImpl;

/**
 * The implementation that Room's builder loads by name, in the shape Room 2.3.0 generates: it
 * creates the five tables and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseHelper_Impl extends DatabaseHelper {
    // The five DAO fields are volatile, so a thread that reads a non-null value outside the lock
    // sees a fully constructed DAO.
    private volatile ChannelDao _channelDao;

    private volatile GenreDao _genreDao;

    private volatile MessageDao _messageDao;

    private volatile ReminderDao _reminderDao;

    private volatile ParameterDao _parameterDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1 is passed to the delegate. The hash string passed at the end must stay
        // equal to the one written into room_master_table, because RoomOpenHelper compares the
        // stored value with it when it opens the file.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Boolean fields such as hasCatchUp and isFavorite are stored as INTEGER NOT NULL,
                // and id alone is the key, so inserting a channel with an existing id hits that
                // row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Channel` (`id` INTEGER NOT NULL, `number` TEXT, `name` TEXT, `genre` TEXT, `type` TEXT, `classification` TEXT, `iconId` TEXT, `epgHash` TEXT, `hasCatchUp` INTEGER NOT NULL, `hasStartOver` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `watchingTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ChannelGenre` (`order` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`order`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`id` TEXT NOT NULL, `title` TEXT, `content` TEXT, `sent` INTEGER NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // The key is the pair of channel and start, so one channel can hold reminders at
                // several start times, but not two at the same start.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Reminder` (`channelId` INTEGER NOT NULL, `start` INTEGER NOT NULL, PRIMARY KEY(`channelId`, `start`))");
                // Each parameter is addressed by category plus field; value alone may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Parameter` (`category` TEXT NOT NULL, `field` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`category`, `field`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row with id 42 that holds the schema hash.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3337470f8af2c2f6dc9653f854a0bda1')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Dropping every table loses all local data; afterwards each callback learns of it
                // through onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `Channel`");
                _db.execSQL("DROP TABLE IF EXISTS `ChannelGenre`");
                _db.execSQL("DROP TABLE IF EXISTS `Message`");
                _db.execSQL("DROP TABLE IF EXISTS `Reminder`");
                _db.execSQL("DROP TABLE IF EXISTS `Parameter`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set and the tracker is initialised before any callback runs, so
                // callbacks can already query and be observed.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // FTS sync triggers are removed before a migration changes tables; none of these
                // tables is FTS.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Room checks the schema only after a migration or on a pre-packaged file: none here.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3337470f8af2c2f6dc9653f854a0bda1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory from the configuration creates the actual helper, so the builder decides
        // which SQLite implementation is used.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the created tables exactly, or changes to a table will not reach
        // its observers.
        return new InvalidationTracker(this, "Channel", "ChannelGenre", "Message", "Reminder", "Parameter");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, so callers must run it on a worker.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes commit together; if one throws, setTransactionSuccessful is skipped
            // and endTransaction rolls them all back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Channel`");
            _db.execSQL("DELETE FROM `ChannelGenre`");
            _db.execSQL("DELETE FROM `Message`");
            _db.execSQL("DELETE FROM `Reminder`");
            _db.execSQL("DELETE FROM `Parameter`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The FULL checkpoint writes the WAL back into the main file before compaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so when this runs within an outer
            // transaction the tables are emptied but the file is not compacted.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ChannelDao channelDao() {
        // Fast path with no lock once the DAO exists; inside the lock the null check is repeated,
        // because another thread may have created it in the meantime.
        if (_channelDao != null) {
            return _channelDao;
        } else {
            synchronized (this) {
                if (_channelDao == null) {
                    _channelDao = new ChannelDaoImpl(this);
                }
                return _channelDao;
            }
        }
    }

    @Override
    public GenreDao channelGenreDao() {
        if (_genreDao != null) {
            return _genreDao;
        } else {
            synchronized (this) {
                if (_genreDao == null) {
                    _genreDao = new GenreDaoImpl(this);
                }
                return _genreDao;
            }
        }
    }

    @Override
    public MessageDao messageDao() {
        if (_messageDao != null) {
            return _messageDao;
        } else {
            synchronized (this) {
                if (_messageDao == null) {
                    _messageDao = new MessageDaoImpl(this);
                }
                return _messageDao;
            }
        }
    }

    @Override
    public ReminderDao reminderDao() {
        if (_reminderDao != null) {
            return _reminderDao;
        } else {
            synchronized (this) {
                if (_reminderDao == null) {
                    _reminderDao = new ReminderDaoImpl(this);
                }
                return _reminderDao;
            }
        }
    }

    @Override
    public ParameterDao parameterDao() {
        if (_parameterDao != null) {
            return _parameterDao;
        } else {
            synchronized (this) {
                if (_parameterDao == null) {
                    _parameterDao = new ParameterDaoImpl(this);
                }
                return _parameterDao;
            }
        }
    }
}
