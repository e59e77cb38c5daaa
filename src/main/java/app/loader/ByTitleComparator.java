package app.loader;

import app.db.entity.Channel;

import java.util.Comparator;

/**
 * Case-sensitive String order of titles. Throws on non-Channel arguments or a null title.
 */
public final class ByTitleComparator implements Comparator {
	public static final ByTitleComparator INSTANCE = new ByTitleComparator();
	@Override
	public final int compare( Object o1, Object o2 ){
		Channel dto1 = (Channel) o1;
		Channel dto2 = (Channel) o2;

		return dto1.title.compareTo( dto2.title );
	}
}
