/*
 * When run, swaps the adapter's channel list for the given one and notifies it that the whole data
 * set changed.
 */
package app.epg.ui;

import java.util.List;

public final class ListUpdater implements Runnable {
    public final WatchingChannelsAdapter owner;
    public final List items;

    public final void run() {
        owner.channels = this.items;
        owner.notifyDataSetChanged();
    }

    public ListUpdater(WatchingChannelsAdapter owner, List items) {
        this.owner = owner;
        this.items = items;
    }
}
