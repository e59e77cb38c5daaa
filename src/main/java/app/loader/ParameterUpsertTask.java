/*
 * Writes one parameter as an update or an insert, chosen by whether the table already has a row
 * with the same category and field. The lookup reads at most the first matching row; that row
 * serves only to pick the branch, and the parameter passed in is what gets written. The update
 * runs in its own transaction, which nests inside the one opened by callers using
 * runInTransaction.
 */
package app.loader;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.db.dao.ParameterDaoImpl;
import app.db.entity.Parameter;

public final class ParameterUpsertTask implements Runnable {

    public final SettingsStore store;
    public final Parameter parameter;

    public ParameterUpsertTask(final SettingsStore store, final Parameter parameter) {

        super();

        this.store      = store;
        this.parameter  = parameter;

    }

    @Override
    public final void run() {

        final String category = parameter.category;
        final String field = parameter.field;
        final ParameterDaoImpl dao = (ParameterDaoImpl) store.settingDao;
        // Two placeholders, bound in order: category as 1, field as 2. Null values go through
        // bindNull, others through bindString.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Parameter WHERE category = ? AND field = ?", 2);
        if (category == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, category);
        }
        if (field == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, field);
        }
        dao.database.assertNotSuspendingTransaction();

        Parameter existing = null;
        final Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {

            final int categoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int fieldIndex = CursorUtil.getColumnIndexOrThrow(cursor, "field");
            final int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");

            // moveToFirst is false on an empty result, leaving existing null and sending the
            // parameter to insertParameter.
            if (cursor.moveToFirst()) {

                existing = new Parameter(cursor.getString(categoryIndex), cursor.getString(fieldIndex));
                existing.setValue(cursor.getString(valueIndex));

            }

        } finally {

            cursor.close();
            query.release();

        }

        final ParameterDaoImpl writeDao = (ParameterDaoImpl) store.settingDao;

        if (existing != null) {

            writeDao.database.assertNotSuspendingTransaction();
            writeDao.database.beginTransaction();
            try {
                writeDao.updateAdapter.handle(parameter);
                writeDao.database.setTransactionSuccessful();
            } finally {
                writeDao.database.endTransaction();
            }

        } else {

            writeDao.insertParameter(parameter);

        }

    }
}
