/*
 * Moves focus to the channel list's last item, at position getItemCount() - 1. When that item has
 * no laid-out view holder, findViewHolderForAdapterPosition returns null and focus stays where it
 * is.
 */
package app.epg.ui;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusLastPageItem implements Runnable {

    public final ChannelListAdapter.ChannelHolder owner;

    @Override
    public final void run() {
        ChannelListAdapter.ChannelHolder channelHolder = owner;
        RecyclerView.ViewHolder holder = channelHolder.adapterRef.get().recyclerView.findViewHolderForAdapterPosition(channelHolder.adapterRef.get().getItemCount() - 1);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }

    public FocusLastPageItem(ChannelListAdapter.ChannelHolder channelHolder) {
        owner = channelHolder;
    }
}
