/*
 * Sorts channels by ascending number through the number field's own compareTo.
 */
package app.loader;

import app.db.entity.Channel;

import java.util.Comparator;

/**
 * Compares numbers exactly as ByTitleComparator does.
 */
public final class ByNumberComparator implements Comparator {
    /**
     * Holds no state, so this single shared instance serves every sort.
     */
    public static final ByNumberComparator INSTANCE = new ByNumberComparator();
    @Override
    public final int compare( Object o1, Object o2 ){
        Channel first = (Channel) o1;
        Channel second = (Channel) o2;

        return first.number.compareTo( second.number );
    }
}
