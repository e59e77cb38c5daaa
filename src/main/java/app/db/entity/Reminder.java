package app.db.entity;

/**
 * A plain holder of a position and a timestamp; neither field is checked.
 */
public class Reminder {
    public int  position;
    public long timestamp;
}
