package app.db.entity;

/**
 * A plain holder of a channel id and a start time; neither field is checked.
 */
public class Reminder {
    public int  channelId;
    public long startTime;
}
