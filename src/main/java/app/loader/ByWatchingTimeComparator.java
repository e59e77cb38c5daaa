package app.loader;

import app.db.entity.Channel;

import java.util.Comparator;

/**
 * Descending by watchingTime, so the newer channel comes first, e.g. 200 before 100.
 */
public final class ByWatchingTimeComparator implements Comparator {
	public static final ByWatchingTimeComparator INSTANCE = new ByWatchingTimeComparator();
	@Override
	public final int compare( Object o1, Object o2 ){
		final long time2;
		final long time1;

		return (time2 = ((Channel) o2).watchingTime) < (time1 = ((Channel) o1).watchingTime) ? -1 :
				( time2 == time1 ? 0 : 1 );
	}
}
