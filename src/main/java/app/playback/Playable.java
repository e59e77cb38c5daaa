package app.playback;

/**
 * The interface {@code Playable} defines the basic contract for any object that can be
 * played by the PlayerController.
 */
public interface Playable {
    /**
     * Determine whether the playable item supports seeking actions like fast-forwarding or rewinding.
     *
     * @return true if the item supports seeking, false otherwise.
     */
    boolean isSeekable();

    /**
     * Provides an indication of whether the playable item is a radio broadcast.
     *
     * @return true if the item is a radio broadcast, false otherwise.
     */
    boolean isRadio();

    /**
     * Provides an indication of whether the playable item is intended for mature audiences.
     *
     * @return true if the item is for mature audiences, false otherwise.
     */
    boolean isAdult();

    /**
     * Retrieves the age rating of the playable item.
     *
     * @return the age rating of the item.
     */
    int getAgeRating();

    /**
     * Whether the item can be loaded. No item in this app is ever marked unavailable.
     *
     * @return true if the item can be loaded.
     */
    default boolean isAvailable() {
        return true;
    }
}
