/*
 * Runs one ParameterUpsertTask inside a Room transaction, so the lookup and the insert or update
 * it performs commit together or not at all.
 */
package app.loader;

import app.db.entity.Parameter;

/**
 * Same as ParameterSaveTask: the upsert goes through store.database.runInTransaction.
 */
public final class ParameterRefreshTask implements Runnable {

    public final SettingsStore store;
    public final Parameter parameter;

    public ParameterRefreshTask(final SettingsStore store, final Parameter parameter) {

        super();

        this.store      = store;
        this.parameter  = parameter;

    }

    @Override
    public final void run() {

        store.database.runInTransaction(new ParameterUpsertTask(store, parameter));

    }
}
