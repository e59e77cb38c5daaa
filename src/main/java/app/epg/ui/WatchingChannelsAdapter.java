/*
 * Shows the recently watched channels as a RecyclerView list and lets each row play, remove or
 * describe its channel. The adapter starts from a copy of the EPG manager's recent list and
 * registers for its callbacks: onRecentChanged posts a ListUpdater to the handler, and
 * onChannelUpdated goes to ListenerNotifier. Each WatchingChannelHolder keeps weak references to
 * its adapter and logo view and gets its channel in onBindViewHolder. A click hides the buttons
 * pane and plays that channel, a long click removes it from the recents on a new thread, and focus
 * shows the shared title and info labels.
 */
package app.epg.ui;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import br.com.teltania.iptv.rapid.R;

import app.db.entity.Channel;
import app.db.entity.ChannelGenre;
import app.loader.EpgManager;
import app.loader.ListenerNotifier;
import app.loader.RecentChannelRemover;
import app.playback.PlayerController;
import app.home.ui.VideoFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WatchingChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EpgManager.EpgListener {

    /**
     * Row data indexed directly by adapter position.
     */
    public List<Channel> channels;
    public EpgManager channelStore;
    public VideoFragment fragment;
    /**
     * Created with no Looper argument, so posts run on the thread that built the adapter.
     */
    public final Handler handler = new Handler();
    /**
     * The title and info labels belong to the fragment and are shared by all rows; only
     * titleView's text is written here, from the focused row's channel.
     */
    public TextView infoView;
    public TextView titleView;

    public static class WatchingChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener {
        /**
         * Weak, so a holder alone does not keep the adapter alive; each get() here expects the
         * adapter to still exist.
         */
        public final WeakReference<WatchingChannelsAdapter> adapter;
        /**
         * Set on each bind and read by the click, long-click and focus handlers, so they act on
         * the channel the row currently shows.
         */
        public Channel channel;
        public final WeakReference<ImageView> logoView;

        public WatchingChannelHolder(WatchingChannelsAdapter owner, View itemView) {
            super(itemView);
            adapter = new WeakReference<>(owner);
            logoView = new WeakReference<>((ImageView) itemView.findViewById(R.id.channelWatchingLogo));
            // The row view itself takes clicks, long clicks and focus, so the whole tile responds.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            // The buttons pane is hidden before playback starts; the cast requires
            // fragment.playerController to be a PlayerController.
            adapter.get().fragment.hideButtonsPane();
            ((PlayerController) adapter.get().fragment.playerController).play(channel);
        }

        @Override
        public boolean onLongClick(View view) {
            EpgManager epgManager = adapter.get().fragment.activity.epgManager;
            Channel channel = this.channel;
            // The removal runs on a new thread rather than on the UI thread that delivers the long
            // click.
            new Thread(new RecentChannelRemover(epgManager, channel)).start();
            // Returning true consumes the long press, so no click, and no playback, follows it.
            return true;
        }

        @Override
        public void onFocusChange(View view, boolean focused) {
            WatchingChannelsAdapter adapter;
            // The title reads as the channel's number, a space and its name, e.g. "101 News". Both
            // labels appear only while a row has focus.
            if (focused) {
                adapter = this.adapter.get();
                adapter.titleView.setText(String.format("%s %s", channel.number, channel.name));
                adapter = this.adapter.get();
                adapter.titleView.setVisibility(View.VISIBLE);
                adapter = this.adapter.get();
                adapter.infoView.setVisibility(View.VISIBLE);
                return;
            }
            // Losing focus hides both labels with INVISIBLE, so they keep their space in the
            // layout.
            adapter = this.adapter.get();
            adapter.titleView.setVisibility(View.INVISIBLE);
            adapter = this.adapter.get();
            adapter.infoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRecentChanged(List<Channel> recentChannels) {
        // Posting defers the list update to the handler's thread instead of applying it inside the
        // callback.
        handler.post(new ListUpdater(this, recentChannels));
    }

    @Override
    public void onChannelUpdated(Channel ch) {
        // Delegates to ListenerNotifier, passing this adapter along with the channel.
        ListenerNotifier.notifyChannelChanged(this, ch);
    }

    @Override
    public void onFavoriteChanged(Channel ch) {
    }

    @Override
    public void onListsChanged(List<Channel> groups, List<Channel> channels, List<ChannelGenre> categories) {
    }

    public WatchingChannelsAdapter(VideoFragment fragment, TextView titleView, TextView infoView) {
        this.fragment = fragment;
        this.titleView = titleView;
        this.infoView = infoView;
        channelStore = fragment.activity.epgManager;
        // A copy, so changes to the manager's recentChannels do not alter the rows directly.
        channels = new ArrayList<>(channelStore.recentChannels);
        // Registered last, once channels is in place.
        channelStore.addListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row view itself.
        return new WatchingChannelHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_watching, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WatchingChannelHolder watchingHolder = (WatchingChannelHolder) holder;
        // The position indexes channels directly; the list has no header rows.
        watchingHolder.channel = channels.get(position);
        // Without an iconUrl the built-in channel icon is decoded and shown instead.
        if (watchingHolder.channel.iconUrl != null) {
            // Glide.with(fragment) ties the image load to the fragment's lifecycle.
            Glide.with(fragment).load(watchingHolder.channel.iconUrl).into(watchingHolder.logoView.get());
        } else {
            watchingHolder.logoView.get().setImageBitmap(BitmapFactory.decodeResource(fragment.getResources(), R.drawable.icon_channel));
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
