package app.db.entity;

public class Message {
    public final String title;
    public final String group;
    public final String description;
    public final long   startTime;
    /**
     * endTime alone is not final, so the end of a programme can be moved after construction.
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
