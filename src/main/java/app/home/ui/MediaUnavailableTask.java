package app.home.ui;

/**
 * Runnable that shows the channel pager.
 */
public final class MediaUnavailableTask implements Runnable {

    public final VideoFragment menu;

    public MediaUnavailableTask(final VideoFragment menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        // Passing false leaves the pager on the page the user moved to.
        this.menu.showChannelPager(false);
    }

}
