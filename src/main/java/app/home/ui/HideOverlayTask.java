package app.home.ui;

/**
 * Hides the info pane.
 */
final class HideOverlayTask implements Runnable {
    private final VideoFragment controller;

    HideOverlayTask(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // false hides the pane.
        controller.showInfoPane(false);
    }
}
