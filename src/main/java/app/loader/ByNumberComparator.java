package app.loader;

import app.db.entity.Channel;

import java.util.Comparator;

/**
 * Compares titles exactly as ByTitleComparator does.
 */
public final class ByNumberComparator implements Comparator {
    public static final ByNumberComparator INSTANCE = new ByNumberComparator();
    @Override
    public final int compare( Object o1, Object o2 ){
        Channel dto1 = (Channel) o1;
        Channel dto2 = (Channel) o2;

        return dto1.title.compareTo( dto2.title );
    }
}
