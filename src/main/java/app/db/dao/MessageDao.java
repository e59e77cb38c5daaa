/*
 * Declares no members; MessageDaoImpl provides the Message operations itself.
 */
package app.db.dao;

public interface MessageDao {

}
