package app.model;

/**
 * Display snapshot of a programme. Times and progress are passed separately rather than read from
 * programme.
 */
public final class PlaybackItem {
	public final Programme programme;
	public final long startTime;
	public final long endTime;
	public final String displayTitle;
	public final String description;
	public final String genre;
	public final String cast;
	public final String director;
	public final String category;
	public final String ageRating;
	public final String channelName;
	public final String channelLogo;
	public final float progress;

	public PlaybackItem( Programme programme, long startTime, long endTime, float progress, String title, String subtitle, String subtitle2,
						 String rating, String channelName, String channelLogo, String category, String genre, String director, String cast, String description ) {
		this.programme = programme;
		this.startTime = startTime;
		this.endTime = endTime;
		this.progress = progress;
		// Same title and rating rules as Programme. A title that is already combined, passed with
		// an empty subtitle, stays unchanged.
		this.displayTitle = subtitle != null && subtitle.length() > 0 ? String.format( "%s - %s", title, subtitle ) : title;
		this.ageRating = rating != null && rating.matches( "[0-9]+" ) ? rating : "L";
		this.channelName = channelName;
		this.channelLogo = channelLogo;
		this.category = category;
		this.genre = genre;
		this.director = director;
		this.cast = cast;
		this.description = description;
	}

	/**
	 * Delegates to Programme.equals, so items for the same channel and start time are equal.
	 */
	@Override
	public boolean equals( Object o ) {
		return o instanceof PlaybackItem && ( (PlaybackItem) o ).programme.equals( programme );
	}
}
