package app.playback;

/**
 * Reports the playback status to the host when the item can be sought,
 * i.e. when it is not a live channel.
 */
public final class StatusReporter implements Runnable {
    public final PlayerController player;
    public final Playable item;

    /**
     * Constructs a new {@code StatusReporter}.
     *
     * @param player  the controller whose playback status is reported
     * @param item    the {@code Playable} object for which the status is reported
     */
    public StatusReporter(PlayerController player, Playable item) {
        this.player = player;
        this.item = item;
    }

    /**
     * If the media can be sought, passes the current playback progress and time information to the host.
     */
    @Override
    public final void run() {
        // Checked at run time. Live channels, or a host already gone, skip the update entirely.
        if (player.host != null && item.isSeekable()) {
            player.host.showProgressInfo(player.getProgress(), player.getPositionText(), player.getDurationText());
        }
    }
}
