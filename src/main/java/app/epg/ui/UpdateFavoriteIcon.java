/*
 * Applies one channel's favourite change to the EPG adapter. In the FAVORITES category the whole
 * list is rebuilt from the EPG manager's tvChannels. In any other category only the visible page
 * is touched, toggling the favourite icon on rows that show this channel.
 */
package app.epg.ui;

import android.view.View;
import android.widget.RelativeLayout;

import br.com.teltania.iptv.rapid.R;

import app.db.entity.Channel;
import app.loader.EpgManager;

import java.util.ArrayList;

public final class UpdateFavoriteIcon implements Runnable
{
    public final EpgAdapter owner;
    public final Channel channel;

    @Override
    public final void run()
    {
        EpgAdapter epgadapter = owner;
        Channel channel1 = channel;

        if(epgadapter.category.equals("FAVORITES"))
        {
            EpgManager epgmanager = epgadapter.host.homeFragment.activity.epgManager;
            // A fresh copy, so later changes to tvChannels do not alter the adapter's list.
            epgadapter.setChannels(new ArrayList(epgmanager.tvChannels.values()));
        }
        else
        {
            // Only the page at the pager's current item is updated; when that page holder is
            // absent, nothing changes.
            EpgAdapter.EpgPageHolder epgpageholder = epgadapter.pages.get(epgadapter.viewPager.getCurrentItem());
            if (epgpageholder != null)
            {
                // Walks the page's six row slots; each row's tag must be a ChannelTag for the cast
                // below.
                for (int i=0;i<6;i++)
                {
                    RelativeLayout row = (RelativeLayout)epgpageholder.channelsContainer.getChildAt(i);
                    // The icon's visibility follows channel.isFavorite, and only rows showing this
                    // channel change.
                    if (channel1.equals(((EpgAdapter.ChannelTag)row.getTag()).channel))
                        row.findViewById(R.id.itemEpgChannelFavoriteIcon).setVisibility(channel1.isFavorite ? View.VISIBLE : View.GONE);
                }

            }
        }
    }

    public UpdateFavoriteIcon(EpgAdapter epgadapter, Channel channel1)
    {
        owner = epgadapter;
        channel = channel1;
    }
}
