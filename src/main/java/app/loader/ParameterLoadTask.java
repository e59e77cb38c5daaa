/*
 * Fills the settings store's in-memory map, category then field to Parameter, from the Parameter
 * table, then runs the optional callback. When the table has no rows, it instead copies five
 * SharedPreferences groups into both the map and the table, turning each value into text, and
 * clears each group after copying it. Entries are only added to the map under its own lock and
 * never removed, so existing entries with other keys survive.
 */
package app.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.db.dao.ParameterDaoImpl;
import app.db.entity.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public final class ParameterLoadTask implements Runnable {

    public final SettingsStore store;
    /**
     * Runs on this same thread after loading or migration; null means nothing runs.
     */
    public final Runnable callback;

    public ParameterLoadTask(final SettingsStore store, final Runnable callback) {

        super();

        this.store = store;
        this.callback = callback;

    }

    @Override
    public final void run() {

        final ParameterDaoImpl dao = (ParameterDaoImpl) store.settingDao;
        // WHERE 1 matches every row.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Parameter WHERE 1", 0);
        dao.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(dao.database, query, false, null);
        final ArrayList<Parameter> list;
        try {

            final int categoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int fieldIndex = CursorUtil.getColumnIndexOrThrow(cursor, "field");
            final int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");

            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {

                final Parameter parameter = new Parameter(cursor.getString(categoryIndex), cursor.getString(fieldIndex));
                parameter.setValue(cursor.getString(valueIndex));
                list.add(parameter);

            }

        } finally {

            cursor.close();
            query.release();

        }

        // Rows are grouped by parameter.category, then keyed by parameter.field; a repeated
        // pair keeps the last row.
        if (list.size() > 0) {
            // One lock spans all rows, so readers that lock store.store see either none of them or
            // all of them.
            synchronized (store.store) {
                for (final Parameter parameter : list) {

                    Map<String, Parameter> fields = store.store.get(parameter.category);
                    if (fields == null) {

                        fields = new TreeMap<String, Parameter>();
                        store.store.put(parameter.category, fields);

                    }

                    fields.put(parameter.field, parameter);

                }
            }
        } else {

            // migrate the legacy shared preferences into the parameter table
            final String[] groups = {
                    "Authentication",
                    "ParentalControl",
                    "MessageLoader",
                    "ChannelLoader",
                    "Setup",
            };

            for (final String group : groups) {

                final SharedPreferences preferences = store.app.getSharedPreferences(group, Context.MODE_PRIVATE);

                for (final Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {

                    final Parameter parameter = new Parameter(group, entry.getKey());
                    // Boolean, Float, Integer and Long are written straight into value as their
                    // toString text, String goes through setValue, and any other type, such as a
                    // string set, leaves value as the constructor set it.
                    if (entry.getValue() instanceof Boolean) {

                        parameter.value = Boolean.toString((Boolean) entry.getValue());

                    } else if (entry.getValue() instanceof Float) {

                        parameter.value = Float.toString((Float) entry.getValue());

                    } else if (entry.getValue() instanceof Integer) {

                        parameter.value = Integer.toString((Integer) entry.getValue());

                    } else if (entry.getValue() instanceof Long) {

                        parameter.value = Long.toString((Long) entry.getValue());

                    } else if (entry.getValue() instanceof String) {

                        parameter.setValue((String) entry.getValue());

                    }

                    // Locked per entry here, since each entry is also written to the table right
                    // after.
                    synchronized (store.store) {

                        Map<String, Parameter> fields = store.store.get(parameter.category);
                        if (fields == null) {

                            fields = new TreeMap<String, Parameter>();
                            store.store.put(parameter.category, fields);

                        }

                        fields.put(parameter.field, parameter);

                    }

                    ((ParameterDaoImpl) store.settingDao).insertParameter(parameter);


                }

                // A group is cleared only after all its entries were copied; apply commits in
                // memory at once and writes to disk in the background. Migration runs again only
                // while the table is empty.
                preferences.edit().clear().apply();

            }

        }

        if (null != callback) {

            callback.run();

        }

    }
}
