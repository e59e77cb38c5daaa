package app.home.ui;

/**
 * Runnable that hides the info pane.
 */
public final class ResetMenuTask implements Runnable {

    public final VideoFragment menu;

    public ResetMenuTask(final VideoFragment menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        // Passing false hides the pane rather than showing it.
        this.menu.showInfoPane(false);
    }

}
