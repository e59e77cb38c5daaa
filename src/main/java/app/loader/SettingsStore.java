/*
 * Caches settings as Parameter objects grouped by entity and then key, creating entries on demand
 * and writing them to the database. Calls made on the main thread hand the database work to a new
 * thread, while calls from any other thread run it in a transaction directly.
 */
package app.loader;

import android.os.Looper;
import app.db.dao.ParameterDao;
import app.db.entity.Parameter;
import app.main.PlayerActivity;
import br.com.teltania.core.persistence.DatabaseHelper;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class SettingsStore {
    public final Map<String, Map<String, Parameter>> store = Collections.synchronizedMap(new TreeMap<String, Map<String, Parameter>>());

    public final DatabaseHelper database;

    public final ParameterDao settingDao;

    public final PlayerActivity app;

    public SettingsStore(PlayerActivity app) {
        this.app      = app;
        this.database = this.app.database;

        this.settingDao = this.database.getParameterDao();
    }

    public final Parameter getOrCreateSetting(String entity, String key) {
        // The explicit lock makes each lookup-then-insert atomic, which the synchronized map alone
        // does not.
        synchronized (this.store) {
            Map<String, Parameter> group = this.store.get(entity);

            if (group == null) {
                group = new TreeMap<>();
                this.store.put(entity, group);
            }

            Parameter setting = group.get(key);

            if (setting == null) {
                setting = new Parameter(entity, key);
                group.put(key, setting);

                // Database work happens only for a setting created by this call; a setting already
                // cached is returned as is.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Thread(new ParameterRefreshTask(this, setting)).start();
                } else {
                    this.database.runInTransaction(new ParameterUpsertTask(this, setting));
                }
            }

            return setting;
        }
    }

    public void setValue(String entity, String key, String value) {
        Parameter setting;
        synchronized (this.store) {
            Map<String, Parameter> group = this.store.get(entity);

            if (group == null) {
                group = new TreeMap<>();
                this.store.put(entity, group);
            }

            setting = group.get(key);

            if (setting == null) {
                setting = new Parameter(entity, key);
                group.put(key, setting);
            }

            setting.setValue(value);
        }

        // Persistence runs after the lock is released, so a slow write does not block other
        // lookups.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new ParameterSaveTask(this, setting)).start();
        } else {
            this.database.runInTransaction(new ParameterUpsertTask(this, setting));
        }
    }

    public void setBooleanValue(String entity, String key, boolean value) {
        // Stored as the text "true" or "false".
        this.setValue(entity, key, Boolean.toString(value));
    }
}
