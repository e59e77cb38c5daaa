package app.db.entity;

/**
 * Genres compare by channelId only. The label is ignored, and null or any other type is never equal.
 */
public class ChannelGenre {
    public int    channelId;
    public String label;

    public ChannelGenre() {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelGenre && ((ChannelGenre) o).channelId == channelId;
    }
}
