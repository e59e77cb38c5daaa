/*
 * Keeps the lookup and the resulting insert or update of one parameter in a single enclosing
 * transaction, so a failure in either rolls back both.
 */
package app.loader;

import app.db.entity.Parameter;

/**
 * Writes a parameter by handing a ParameterUpsertTask to store.database.runInTransaction.
 */
public final class ParameterSaveTask implements Runnable {

    public final SettingsStore store;
    public final Parameter parameter;

    public ParameterSaveTask(final SettingsStore store, final Parameter parameter) {

        super();

        this.store      = store;
        this.parameter  = parameter;

    }

    @Override
    public final void run() {

        store.database.runInTransaction(new ParameterUpsertTask(store, parameter));

    }
}
