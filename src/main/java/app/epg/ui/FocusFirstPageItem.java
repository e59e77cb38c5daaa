/*
 * Moves focus to the channel list's first item; if position 0 has no view holder yet,
 * findViewHolderForAdapterPosition returns null and nothing happens.
 */
package app.epg.ui;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusFirstPageItem implements Runnable {

    public final ChannelListAdapter.ChannelHolder owner;

    @Override
    public final void run() {
        RecyclerView.ViewHolder holder = owner.adapterRef.get().recyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }

    public FocusFirstPageItem(ChannelListAdapter.ChannelHolder channelHolder) {
        owner = channelHolder;
    }
}
