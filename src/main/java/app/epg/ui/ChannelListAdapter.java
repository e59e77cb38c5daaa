/*
 * Lists catch-up channels, with one extra entry at position 0 ahead of them. Each holder keeps a
 * weak reference to the adapter and handles its own clicks and D-pad keys. A click loads the
 * recording list for the holder's channel in the fragment, and right hides the list. Up or down at
 * either end wraps focus around: it scrolls the RecyclerView, then posts a focus task on the
 * adapter's handler.
 */
package app.epg.ui;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import br.com.teltania.iptv.rapid.R;

import app.db.entity.Channel;
import app.home.ui.VideoFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final VideoFragment fragment;
    public final List<Channel> channels;
    /**
     * Created on the constructing thread's looper; the wrap-around focus tasks are posted here so
     * they run on a later pass than the scroll request.
     */
    public final Handler handler = new Handler();
    public final RecyclerView recyclerView;

    public static class ChannelHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnKeyListener {
        public final WeakReference<ChannelListAdapter> adapterRef;
        public final WeakReference<ImageView> logoView;
        /**
         * Set on each bind; the key handler compares it with 0 and with the last index to decide
         * when to wrap.
         */
        public int position;
        public Channel channel;

        public ChannelHolder(ChannelListAdapter adapter, View itemView) {
            super(itemView);
            this.adapterRef = new WeakReference<>(adapter);
            this.logoView = new WeakReference<>(itemView.findViewById(R.id.channelLogo));
            itemView.setOnClickListener(this);
            itemView.setOnKeyListener(this);
        }

        public void onClick(View view) {
            // For the extra entry at position 0 the channel is null, and null is what gets passed
            // on.
            this.adapterRef.get().fragment.loadRecordingList(this.channel);
        }

        @Override // android.view.View.OnKeyListener
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the first press of a key is handled; repeats and key-up return false so the
            // default focus movement applies.
            if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
                return false;
            }
            int eventKeyCode = event.getKeyCode();
            if (eventKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.adapterRef.get().fragment.hideRecordingChannelList();
                return true;
            } else if (eventKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (this.position != 0) {
                    return false;
                }
                // Up on the first entry jumps to the last one, getItemCount() - 1. Focus is set
                // from a posted task because scrollToPosition does not lay out the target row
                // before returning.
                this.adapterRef.get().recyclerView.scrollToPosition(this.adapterRef.get().getItemCount() - 1);
                this.adapterRef.get().handler.post(new FocusLastPageItem(this));
                return true;
            } else if (eventKeyCode != KeyEvent.KEYCODE_DPAD_DOWN || this.position != this.adapterRef.get().getItemCount() - 1) {
                return false;
            } else {
                // Down on the last entry wraps to position 0 in the same way.
                this.adapterRef.get().recyclerView.scrollToPosition(0);
                this.adapterRef.get().handler.post(new FocusFirstPageItem(this));
                return true;
            }
        }
    }

    public ChannelListAdapter(VideoFragment fragment, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        // Holds the epg manager's catch-up list by reference, so changes there appear here after
        // the next notify.
        this.channels = fragment.activity.epgManager.catchUpChannels;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelHolder channelHolder = (ChannelHolder) holder;
        channelHolder.position = position;
        if (position == 0) {
            channelHolder.channel = null;
        } else {
            // Positions are shifted by one for the extra entry, so position 3 shows
            // channels.get(2).
            channelHolder.channel = this.channels.get(position - 1);
            if (channelHolder.channel.iconUrl != null) {
                Glide.with(this.fragment).load(channelHolder.channel.iconUrl).into(channelHolder.logoView.get());
                // Returning here skips the default-icon step below, which runs only for position 0
                // and for channels without an icon URL.
                return;
            }
        }
        channelHolder.logoView.get().setImageBitmap(BitmapFactory.decodeResource(this.fragment.getResources(), R.drawable.icon_channel));
    }

    @Override
    public int getItemCount() {
        // One more than the channel count, so an empty list still shows the single extra entry.
        return this.channels.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recording_channel, parent, false);
        return new ChannelHolder(this, itemView);
    }
}
