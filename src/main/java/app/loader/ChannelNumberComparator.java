package app.loader;

import app.db.entity.Channel;

import java.util.Comparator;

/**
 * Orders by number string comparison; "10" sorts before "9", and null numbers throw.
 */
public final class ChannelNumberComparator implements Comparator {
    public static final ChannelNumberComparator instance = new ChannelNumberComparator();

    @Override
    public final int compare(Object lhs, Object rhs) {
        return ((Channel)lhs).number.compareTo(((Channel)rhs).number);
    }
}
