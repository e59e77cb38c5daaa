package app.model;

import java.util.Date;

public final class EpgEvent {
	public final String title;
	public final String episodeTitle;
	public final String rating;
	public final Date airDate;
	public final String dateCode;
	public final boolean isNew;

	public EpgEvent( String title, String episodeTitle, String rating, String dateCode, Date airDate, boolean isNew ) {
		this.title = title;
		this.episodeTitle = episodeTitle;
		this.rating = rating;
		this.airDate = airDate;
		// Only a 12-character code is regrouped as 4.4.4, e.g. "AAAABBBBCCCC" becomes
		// "AAAA.BBBB.CCCC". Null or any other length gives "".
		this.dateCode = dateCode != null && dateCode.length() == 12 ? dateCode.substring( 0, 4 ) + "." + dateCode.substring( 4, 8 ) + "." + dateCode.substring( 8, 12 ) : "";
		this.isNew = isNew;
	}
}
