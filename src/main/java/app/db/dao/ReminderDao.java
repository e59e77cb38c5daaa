/*
 * Declares no members; ReminderDaoImpl provides the Reminder operations itself.
 */
package app.db.dao;

public interface ReminderDao {

}
