package app.playback;

import app.model.PlaceholderItem;
import app.model.ScheduledProgramme;
import app.model.VideoItem;

/**
 * Determines whether a given Playable item is seekable: VideoItem, PlaceholderItem and
 * ScheduledProgramme items are, other items such as live channels are not.
 */
public final class MediaTypes {
    /**
     * Determines if a given Playable item is seekable.
     *
     * @param item The Playable item to be checked.
     * @return {@code true} if the item is a VideoItem, PlaceholderItem, or ScheduledProgramme; otherwise {@code false}.
     */
    public static boolean isSeekable(Playable item) {
        // A null item matches no instanceof test and counts as not seekable. Channel delegates
        // here, so channels are never seekable.
        return item instanceof VideoItem || item instanceof PlaceholderItem || item instanceof ScheduledProgramme;
    }
}
