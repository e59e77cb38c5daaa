package app.db.dao;

import app.db.entity.Channel;

import d.o.b;
import d.o.c_2;
import d.o.g_2;
import d.q.a.f.f_2;

/**
 * Individual implementation of a DAO.
 */
@SuppressWarnings("unchecked")
public final class ChannelDaoImpl implements ChannelDao {

    public final g_2 database;

    public final c_2<Channel> insertionAdapter;

    public final b<Channel> deletionAdapter;

    public final b<Channel> updateAdapter;

    public ChannelDaoImpl(g_2 database) {
        super();
        this.database = database;
        this.insertionAdapter = new c_2<Channel>(database) {
            @Override
            public String c() {
                // Twelve placeholders bound in column order: channelNumber fills `id`, followed by
                // the strings, the flags and lastUpdated.
                return "INSERT OR ABORT INTO `Channel` (`id`,`number`,`name`,`genre`,`type`,`classification`,`iconId`,`epgHash`,`hasCatchUp`,`hasStartOver`,`isFavorite`,`watchingTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }
            @Override
            public void e(f_2 statement, Channel value) {
                // Position n binds the nth listed column, so reordering either the SQL or the
                // binds shifts every later value.
                statement.c.bindLong(1, value.channelNumber);
                // A null string field is stored as SQL NULL.
                if(value.title == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, value.title);
                }
                if(value.epgId == null) {
                    statement.c.bindNull(3);
                } else {
                    statement.c.bindString(3, value.epgId);
                }
                if(value.group == null) {
                    statement.c.bindNull(4);
                } else {
                    statement.c.bindString(4, value.group);
                }
                if(value.kind == null) {
                    statement.c.bindNull(5);
                } else {
                    statement.c.bindString(5, value.kind);
                }
                if(value.rating == null) {
                    statement.c.bindNull(6);
                } else {
                    statement.c.bindString(6, value.rating);
                }
                if(value.streamPath == null) {
                    statement.c.bindNull(7);
                } else {
                    statement.c.bindString(7, value.streamPath);
                }
                if(value.logo == null) {
                    statement.c.bindNull(8);
                } else {
                    statement.c.bindString(8, value.logo);
                }
                // Booleans are stored as 1 for true and 0 for false.
                statement.c.bindLong(9, value.favorite ? 1 : 0);
                statement.c.bindLong(10, value.locked ? 1 : 0);
                statement.c.bindLong(11, value.archived ? 1 : 0);
                statement.c.bindLong(12, value.lastUpdated);
            }
        };
        this.deletionAdapter = new b<Channel>(database) {
            @Override
            public String c() {
                // Rows are matched by `id`, which holds channelNumber.
                return "DELETE FROM `Channel` WHERE `id` = ?";
            }
            @Override
            public void e(f_2 statement, Channel value) {
                statement.c.bindLong(1, value.channelNumber);
            }
        };
        this.updateAdapter = new b<Channel>(database) {
            @Override
            public String c() {
                // OR ABORT: a constraint violation aborts this statement and undoes its changes.
                return "UPDATE OR ABORT `Channel` SET `id` = ?,`number` = ?,`name` = ?,`genre` = ?,`type` = ?,`classification` = ?,`iconId` = ?,`epgHash` = ?,`hasCatchUp` = ?,`hasStartOver` = ?,`isFavorite` = ?,`watchingTime` = ? WHERE `id` = ?";
            }
            @Override
            public void e(f_2 statement, Channel value) {
                statement.c.bindLong(1, value.channelNumber);
                if(value.title == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, value.title);
                }
                if(value.epgId == null) {
                    statement.c.bindNull(3);
                } else {
                    statement.c.bindString(3, value.epgId);
                }
                if(value.group == null) {
                    statement.c.bindNull(4);
                } else {
                    statement.c.bindString(4, value.group);
                }
                if(value.kind == null) {
                    statement.c.bindNull(5);
                } else {
                    statement.c.bindString(5, value.kind);
                }
                if(value.rating == null) {
                    statement.c.bindNull(6);
                } else {
                    statement.c.bindString(6, value.rating);
                }
                if(value.streamPath == null) {
                    statement.c.bindNull(7);
                } else {
                    statement.c.bindString(7, value.streamPath);
                }
                if(value.logo == null) {
                    statement.c.bindNull(8);
                } else {
                    statement.c.bindString(8, value.logo);
                }
                statement.c.bindLong(9, value.favorite ? 1 : 0);
                statement.c.bindLong(10, value.locked ? 1 : 0);
                statement.c.bindLong(11, value.archived ? 1 : 0);
                statement.c.bindLong(12, value.lastUpdated);
                // The thirteenth value is the WHERE key; it equals position 1, so an update never
                // changes a channel's id.
                statement.c.bindLong(13, value.channelNumber);
            }
        };
    }

    public void updateChannel(Channel channel) {
        this.database.b();
        this.database.c();
        try {
            // l() is reached only when f returns normally; g() runs in every case through finally.
            this.updateAdapter.f(channel);
            this.database.l();
        }
        finally {
            this.database.g();
        }
    }

}
