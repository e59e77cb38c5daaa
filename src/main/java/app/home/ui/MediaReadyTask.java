package app.home.ui;

/**
 * Shows the channel pager.
 */
final class MediaReadyTask implements Runnable {
    private final VideoFragment controller;

    MediaReadyTask(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Same action as PlaybackEndedTask.
        controller.showChannelPager(false);
    }
}
