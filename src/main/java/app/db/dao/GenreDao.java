package app.db.dao;

/**
 * Channel genre list operations.
 */
public interface GenreDao {

}
