package app.home.ui;

/**
 * Shows the channel pager.
 */
final class PlaybackEndedTask implements Runnable {
    private final VideoFragment controller;

    PlaybackEndedTask(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // false leaves the pager on the page the user moved to.
        controller.showChannelPager(false);
    }
}
