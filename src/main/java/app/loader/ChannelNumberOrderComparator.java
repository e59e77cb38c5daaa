package app.loader;

import app.db.entity.Channel;

import java.util.Comparator;

/**
 * Same ordering by number string; anything other than a Channel throws ClassCastException.
 */
public final class ChannelNumberOrderComparator implements Comparator {
    public static final ChannelNumberOrderComparator instance = new ChannelNumberOrderComparator();

    @Override
    public final int compare(Object lhs, Object rhs) {
        return ((Channel)lhs).number.compareTo(((Channel)rhs).number);
    }
}
