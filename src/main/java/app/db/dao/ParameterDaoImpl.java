/*
 * Writes rows of three strings (category, field and value) to the `Parameter` table, where a row
 * is found by its category and field pair. The constructor builds an insert adapter and an update
 * adapter over one RoomDatabase, binding each string as text or SQL NULL. insertParameter wraps a
 * single insert in its own transaction.
 */
package app.db.dao;

import app.db.entity.Parameter;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Individual implementation of a DAO.
 */
@SuppressWarnings("unchecked")
public final class ParameterDaoImpl implements ParameterDao {

    /**
     * The database used by both adapters and by insertParameter's transaction.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<Parameter> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<Parameter> updateAdapter;

    public ParameterDaoImpl(RoomDatabase database) {
        super();
        this.database = database;
        // With OR ABORT, a row that breaks a table constraint, such as a repeated key, makes the
        // insert throw instead of overwriting; insertParameter lets that exception escape.
        this.insertionAdapter = new EntityInsertionAdapter<Parameter>(database) {
            @Override
            public String createQuery() {
                // category fills `category`, field `field` and value `value`.
                return "INSERT OR ABORT INTO `Parameter` (`category`,`field`,`value`) VALUES (?,?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, Parameter value) {
                // Each of the three strings binds as text, or as SQL NULL when null.
                if(value.category == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.category);
                }
                if(value.field == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.field);
                }
                if(value.value == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.value);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Parameter>(database) {
            @Override
            public String createQuery() {
                // Rows are keyed by (`category`, `field`); positions 4 and 5 repeat category and
                // field, so in effect only `value` changes.
                return "UPDATE OR ABORT `Parameter` SET `category` = ?,`field` = ?,`value` = ? WHERE `category` = ? AND `field` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Parameter value) {
                if(value.category == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.category);
                }
                if(value.field == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.field);
                }
                if(value.value == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.value);
                }
                // A null category or field binds NULL in the WHERE clause, where `=` NULL is never
                // true, so such a Parameter updates no row.
                if(value.category == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.category);
                }
                if(value.field == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.field);
                }
            }
        };
    }

    /**
     * If the insert throws, endTransaction rolls it back and the exception propagates to the
     * caller.
     */
    public void insertParameter(Parameter parameter) {
        // Must come before beginTransaction; Room throws here if the caller is inside a suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // setTransactionSuccessful() runs only after insert returns normally; endTransaction()
            // runs even when insert throws.
            this.insertionAdapter.insert(parameter);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

}
