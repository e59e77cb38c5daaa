package app.loader;

import android.database.Cursor;

import app.db.dao.ParameterDaoImpl;
import app.db.entity.StreamParams;

/**
 * Updates the Parameter row with the same category and field, or inserts one when none is found.
 */
public final class ParameterUpsertTask implements Runnable {

    public final SettingsStore store;
    public final StreamParams parameter;

    public ParameterUpsertTask(final SettingsStore store, final StreamParams parameter) {

        super();

        this.store      = store;
        this.parameter  = parameter;

    }

    @Override
    public final void run() {

        final String category = parameter.deviceId;
        final String field = parameter.deviceKey;
        final ParameterDaoImpl dao = (ParameterDaoImpl) store.settingDao;
        // Two placeholders, bound in order: category as 1, field as 2. Null values go through
        // query.d, others through query.e.
        final d.o.i query = d.o.i.c("SELECT * FROM Parameter WHERE category = ? AND field = ?", 2);
        if (category == null) {
            query.d(1);
        } else {
            query.e(1, category);
        }
        if (field == null) {
            query.d(2);
        } else {
            query.e(2, field);
        }
        dao.database.b();

        StreamParams existing = null;
        final Cursor cursor = d.o.m.b.a(dao.database, query, false, null);
        try {

            final int categoryIndex = d.f.b.g_2.v(cursor, "category");
            final int fieldIndex = d.f.b.g_2.v(cursor, "field");
            final int valueIndex = d.f.b.g_2.v(cursor, "value");

            // Only the first match is read, and only its presence matters; its stored value is not
            // used.
            if (cursor.moveToFirst()) {

                existing = new StreamParams(cursor.getString(categoryIndex), cursor.getString(fieldIndex));
                existing.setToken(cursor.getString(valueIndex));

            }

        } finally {

            cursor.close();
            query.f();

        }

        final ParameterDaoImpl writeDao = (ParameterDaoImpl) store.settingDao;

        // The lookup and the write are separate steps, so the choice reflects the table as it was
        // at lookup time.
        if (existing != null) {

            writeDao.database.b();
            writeDao.database.c();
            try {
                writeDao.updateAdapter.f(parameter);
                writeDao.database.l();
            } finally {
                writeDao.database.g();
            }

        } else {

            writeDao.insertParameter(parameter);

        }

    }
}
