package app.loader;

import app.db.entity.Channel;

import java.util.Comparator;

/**
 * Case-sensitive String order of numbers. Throws on non-Channel arguments or a null number.
 */
public final class ByTitleComparator implements Comparator {
	public static final ByTitleComparator INSTANCE = new ByTitleComparator();
	@Override
	public final int compare( Object o1, Object o2 ){
		Channel first = (Channel) o1;
		Channel second = (Channel) o2;

		return first.number.compareTo( second.number );
	}
}
