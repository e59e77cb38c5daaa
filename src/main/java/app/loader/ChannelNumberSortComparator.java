package app.loader;

import app.db.entity.Channel;

import java.util.Comparator;

/**
 * Orders by number as strings; a TreeSet built with it drops channels sharing a number.
 */
public final class ChannelNumberSortComparator implements Comparator {
    public static final ChannelNumberSortComparator instance = new ChannelNumberSortComparator();

    @Override
    public final int compare(Object lhs, Object rhs) {
        return ((Channel)lhs).number.compareTo(((Channel)rhs).number);
    }
}
