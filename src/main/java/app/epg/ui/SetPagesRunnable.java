/*
 * Replaces the radio adapter's channels with a new list and recomputes its page count before
 * redrawing.
 */
package app.epg.ui;

import java.util.List;

public final class SetPagesRunnable implements Runnable {

    public final RadioChannelsAdapter owner;
    public final List items;

    @Override
    public final void run() {
        RadioChannelsAdapter radiochannelsadapter = owner;
        // The list is cleared and refilled in place, so the adapter keeps the same list object.
        radiochannelsadapter.channels.clear();
        radiochannelsadapter.channels.addAll(items);
        // one page per six channels, at least one page
        radiochannelsadapter.cycleLength = Math.max((int) Math.ceil(radiochannelsadapter.channels.size() / 6d), 1);
        radiochannelsadapter.notifyDataSetChanged();
    }

    public SetPagesRunnable(RadioChannelsAdapter radiochannelsadapter, List list) {
        owner = radiochannelsadapter;
        items = list;
    }
}
