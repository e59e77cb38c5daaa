package app.db.entity;

public class Message {
    public final String id;
    public final String title;
    public final String content;
    public final long   sentTime;
    /**
     * readTime (0 while unread) alone is not final, so a message can be marked read after
     * construction.
     */
    public       long   readTime;

    public Message(String id, String title, String content, long sentTime, long readTime) {
        this.id       = id;
        this.title    = title;
        this.content  = content;
        this.sentTime = sentTime;
        this.readTime = readTime;
    }
}
