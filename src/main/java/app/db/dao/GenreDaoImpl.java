package app.db.dao;

import app.db.entity.ChannelKey;

import d.o.b;
import d.o.c_2;
import d.o.g_2;
import d.q.a.f.f_2;

/**
 * Individual implementation of a DAO.
 */
@SuppressWarnings("unchecked")
public final class GenreDaoImpl implements GenreDao {
    public final g_2 database;

    public final c_2<ChannelKey> insertionAdapter;

    public final b<ChannelKey> deletionAdapter;

    public final b<ChannelKey> updateAdapter;

    public GenreDaoImpl(g_2 database) {
        super();
        this.database = database;
        this.insertionAdapter = new c_2<ChannelKey>(database) {
            @Override
            public String c() {
                // channelId fills `order` and label fills `name`; `order` is the key for both
                // delete and update.
                return "INSERT OR ABORT INTO `ChannelGenre` (`order`,`name`) VALUES (?,?)";
            }
            @Override
            public void e(f_2 statement, ChannelKey value) {
                statement.c.bindLong(1, value.channelId);
                // A null label is stored as SQL NULL.
                if(value.label == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, value.label);
                }
            }
        };
        this.deletionAdapter = new b<ChannelKey>(database) {
            @Override
            public String c() {
                return "DELETE FROM `ChannelGenre` WHERE `order` = ?";
            }
            @Override
            public void e(f_2 statement, ChannelKey value) {
                statement.c.bindLong(1, value.channelId);
            }
        };
        this.updateAdapter = new b<ChannelKey>(database) {
            @Override
            public String c() {
                // Position 3 repeats channelId as the WHERE key, so an update never changes a
                // row's `order`.
                return "UPDATE OR ABORT `ChannelGenre` SET `order` = ?,`name` = ? WHERE `order` = ?";
            }

            @Override
            public void e(f_2 statement, ChannelKey value) {
                statement.c.bindLong(1, value.channelId);
                if(value.label == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, value.label);
                }
                statement.c.bindLong(3, value.channelId);
            }
        };
    }

}
