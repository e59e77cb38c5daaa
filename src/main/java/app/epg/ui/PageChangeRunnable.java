/*
 * Focuses the item at the stored position in the radio channels adapter, as a deferred call from
 * its page listener.
 */
package app.epg.ui;

public final class PageChangeRunnable implements Runnable {

    public final RadioChannelsAdapter.PageListener owner;
    public final int position;

    @Override
    public final void run() {
        owner.adapter.focusItem(position);
    }

    public PageChangeRunnable(RadioChannelsAdapter.PageListener pageListener, int position) {
        owner = pageListener;
        this.position = position;
    }
}
