/*
 * Swaps the pager adapter's channel list for the given one, then signals a full data change.
 */
package app.epg.ui;

import java.util.List;

public final class ChannelsUpdate implements Runnable
{
    public final EpgPagerAdapter adapter;
    public final List channels;

    @Override
    public final void run()
    {
        // The list reference itself is stored, not copied.
        adapter.channels = channels;
        // notify the pager that its data changed
        adapter.notifyDataSetChanged();
    }

    public ChannelsUpdate(EpgPagerAdapter epgpageradapter, List list)
    {
        adapter = epgpageradapter;
        channels = list;
    }
}
