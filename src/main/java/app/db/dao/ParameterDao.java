/*
 * Declares no members; ParameterDaoImpl provides the Parameter operations itself.
 */
package app.db.dao;

public interface ParameterDao {

}
