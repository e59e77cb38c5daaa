/*
 * Runnable that hides the owner's channel pager, calling hideChannelPager with false and true.
 */
package app.home.ui;

public final class HideChannelPagerRunnable implements Runnable {
    public final VideoFragment owner;

    public HideChannelPagerRunnable(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.hideChannelPager(false, true);
    }
}
