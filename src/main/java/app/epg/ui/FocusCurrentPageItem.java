package app.epg.ui;

public final class FocusCurrentPageItem implements Runnable
{
    public final EpgAdapter owner;

    @Override
    public final void run()
    {
        EpgAdapter epgadapter = owner;
        synchronized (epgadapter.channels)
        {
            // scrollToChannel acts only with two or more channels; a single channel is focused
            // below on the current page.
            if (epgadapter.channels.size() > 1)
            {
                epgadapter.scrollToChannel(epgadapter.channels.get(0));
                return;
            }
            // Null when the current pager position has no holder yet, in which case nothing is
            // focused.
            EpgAdapter.EpgPageHolder epgpageholder = epgadapter.pages.get(epgadapter.viewPager.getCurrentItem());
            if (epgpageholder != null)
                epgpageholder.channelsContainer.getChildAt(0).requestFocus();
        }
    }

    public FocusCurrentPageItem(EpgAdapter epgadapter)
    {
        super();
        owner = epgadapter;
    }
}
