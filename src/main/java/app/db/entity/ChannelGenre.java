package app.db.entity;

/**
 * Genres compare by order only. The name is ignored, and null or any other type is never equal.
 */
public class ChannelGenre {
    public int    order;
    public String name;

    public ChannelGenre() {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelGenre && ((ChannelGenre) o).order == order;
    }
}
