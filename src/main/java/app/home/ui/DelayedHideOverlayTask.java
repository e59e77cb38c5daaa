package app.home.ui;

/**
 * Hides the info pane when run after a delay.
 */
final class DelayedHideOverlayTask implements Runnable {
    private final VideoFragment controller;

    DelayedHideOverlayTask(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Same action as HideOverlayTask.
        controller.showInfoPane(false);
    }
}
