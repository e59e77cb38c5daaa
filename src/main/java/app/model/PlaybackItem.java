/*
 * Carries what a synopsis view shows. That means a title joined with its subtitle, an age rating
 * normalised to digits or "L", descriptive text fields and a star rating. Equality depends only on
 * the underlying programme.
 */
package app.model;

/**
 * Display snapshot of a programme. Times and the star rating are passed separately rather than
 * read from programme.
 */
public final class PlaybackItem {
	public final Programme programme;
	public final long startTime;
	public final long endTime;
	public final String displayTitle;
	public final String imageUrl;
	public final String year;
	public final String cast;
	public final String director;
	public final String country;
	public final String ageRating;
	public final String category;
	public final String description;
	public final float starRating;

	public PlaybackItem( Programme programme, long startTime, long endTime, float starRating, String title, String subtitle, String originalTitle,
						 String rating, String category, String description, String country, String year, String director, String cast, String imageUrl ) {
		this.programme = programme;
		this.startTime = startTime;
		this.endTime = endTime;
		this.starRating = starRating;
		// For example, "News" with subtitle "Late" gives "News - Late", while a null or empty
		// subtitle keeps the title alone.
		this.displayTitle = subtitle != null && subtitle.length() > 0 ? String.format( "%s - %s", title, subtitle ) : title;
		// Only all-digit ratings are kept: "16" stays "16", while "16+" or null become "L".
		this.ageRating = rating != null && rating.matches( "[0-9]+" ) ? rating : "L";
		this.category = category;
		this.description = description;
		this.country = country;
		this.year = year;
		this.director = director;
		this.cast = cast;
		this.imageUrl = imageUrl;
	}

	@Override
	public boolean equals( Object o ) {
		// Two items wrapping equal programmes are equal even when their times or texts differ.
		return o instanceof PlaybackItem && ( (PlaybackItem) o ).programme.equals( programme );
	}
}
