package app.playback;

/**
 * Shows the playback progress, position and duration of the current item on the host
 * when the item is seekable.
 */
public final class StatusNotifier implements Runnable {
    public final PlayerController player;
    public final Playable item;

    /**
     * Constructs a new {@code StatusNotifier}.
     *
     * @param player  the controller whose playback status is shown
     * @param item    the {@code Playable} item currently being played
     */
    public StatusNotifier(PlayerController player, Playable item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        // Both checks run when the task executes, not when it is posted. A host cleared in between
        // makes the task do nothing.
        if (player.host != null && item.isSeekable()) {
            player.host.showProgressInfo(player.getProgress(), player.getPositionText(), player.getDurationText());
        }
    }
}
