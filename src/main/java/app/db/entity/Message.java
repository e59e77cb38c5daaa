package app.db.entity;

public class Message {
    public final String title;
    public final String group;
    public final String description;
    public final long   startTime;
    /**
     * endTime (the read time, 0 while unread) alone is not final, so a message can be marked read after
     * construction.
     */
    public       long   endTime;

    public Message(String title, String group, String description, long startTime, long endTime) {
        this.title       = title;
        this.group       = group;
        this.description = description;
        this.startTime   = startTime;
        this.endTime     = endTime;
    }
}
