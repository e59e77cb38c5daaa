package app.db.dao;

import app.db.entity.StreamParams;

import d.o.b;
import d.o.c_2;
import d.o.g_2;
import d.q.a.f.f_2;

/**
 * Individual implementation of a DAO.
 */
@SuppressWarnings("unchecked")
public final class ParameterDaoImpl implements ParameterDao {

    public final g_2 database;

    public final c_2<StreamParams> insertionAdapter;

    public final b<StreamParams> updateAdapter;

    public ParameterDaoImpl(g_2 database) {
        super();
        this.database = database;
        this.insertionAdapter = new c_2<StreamParams>(database) {
            @Override
            public String c() {
                // deviceId fills `category`, deviceKey `field` and token `value`.
                return "INSERT OR ABORT INTO `Parameter` (`category`,`field`,`value`) VALUES (?,?,?)";
            }
            @Override
            public void e(f_2 statement, StreamParams value) {
                if(value.deviceId == null) {
                    statement.c.bindNull(1);
                } else {
                    statement.c.bindString(1, value.deviceId);
                }
                if(value.deviceKey == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, value.deviceKey);
                }
                if(value.token == null) {
                    statement.c.bindNull(3);
                } else {
                    statement.c.bindString(3, value.token);
                }
            }
        };
        this.updateAdapter = new b<StreamParams>(database) {
            @Override
            public String c() {
                // Rows are keyed by (`category`, `field`); positions 4 and 5 repeat deviceId and
                // deviceKey, so in effect only `value` changes.
                return "UPDATE OR ABORT `Parameter` SET `category` = ?,`field` = ?,`value` = ? WHERE `category` = ? AND `field` = ?";
            }

            @Override
            public void e(f_2 statement, StreamParams value) {
                if(value.deviceId == null) {
                    statement.c.bindNull(1);
                } else {
                    statement.c.bindString(1, value.deviceId);
                }
                if(value.deviceKey == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, value.deviceKey);
                }
                if(value.token == null) {
                    statement.c.bindNull(3);
                } else {
                    statement.c.bindString(3, value.token);
                }
                if(value.deviceId == null) {
                    statement.c.bindNull(4);
                } else {
                    statement.c.bindString(4, value.deviceId);
                }
                if(value.deviceKey == null) {
                    statement.c.bindNull(5);
                } else {
                    statement.c.bindString(5, value.deviceKey);
                }
            }
        };
    }

    public void insertParameter(StreamParams parameter) {
        this.database.b();
        this.database.c();
        try {
            // l() runs only after f returns normally; g() runs even when f throws.
            this.insertionAdapter.f(parameter);
            this.database.l();
        }
        finally {
            this.database.g();
        }
    }

}
