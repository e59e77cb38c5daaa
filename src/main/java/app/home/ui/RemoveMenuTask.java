package app.home.ui;

/**
 * Removes the menu overlay pane from the root view and clears the reference to it.
 */
final class RemoveMenuTask implements Runnable {
    /**
     * The fragment is reached through the listener's owner rather than held directly.
     */
    private final MenuAnimationListener listener;

    RemoveMenuTask(MenuAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Remove before clearing, since removeView needs the reference. Other tasks treat a null
        // menuPane as "menu closed".
        listener.owner.rootView.removeView(listener.owner.menuPane);
        listener.owner.menuPane = null;
    }
}
