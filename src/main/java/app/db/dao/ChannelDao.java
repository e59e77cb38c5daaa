/*
 * Declares no members; ChannelDaoImpl provides the Channel operations itself.
 */
package app.db.dao;

public interface ChannelDao {

}
