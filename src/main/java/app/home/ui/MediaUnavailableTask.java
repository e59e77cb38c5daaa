package app.home.ui;

/**
 * Runnable that shows the channel pager.
 */
public final class MediaUnavailableTask implements Runnable {

    public final VideoFragment owner;

    public MediaUnavailableTask(final VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Passing false leaves the pager on the page the user moved to.
        this.owner.showChannelPager(false);
    }

}
