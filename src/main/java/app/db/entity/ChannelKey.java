package app.db.entity;

/**
 * Keys compare by channelId only. The label is ignored, and null or any other type is never equal.
 */
public class ChannelKey {
    public int    channelId;
    public String label;

    public ChannelKey() {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelKey && ((ChannelKey) o).channelId == channelId;
    }
}
