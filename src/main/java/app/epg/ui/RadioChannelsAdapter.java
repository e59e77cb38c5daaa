/*
 * Shows radio channels as pages of six vertical cells in a ViewPager2 whose page count is very
 * large, so paging seems endless. A page's position modulo cycleLength picks the block of six
 * channels it shows, and bound row holders are kept by page position in holders. Moving off the
 * top or bottom cell sets pendingFocus and changes the page. When the pager settles, the page
 * callback posts a task, and focusItem focuses the pending cell once that page's holder is
 * registered. Clicking the channel that is already current stops it; clicking any other channel
 * plays it.
 */
package app.epg.ui;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import br.com.teltania.iptv.rapid.R;

import app.db.entity.Channel;
import app.home.ui.EpgFragment;
import app.main.PlayerFragment;
import app.playback.Playable;
import app.playback.PlayerController;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RadioChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read under its own lock in onBindViewHolder and getItemCount.
     */
    public final List<Channel> channels = new ArrayList<>();
    public EpgFragment host;
    /**
     * Maps a page position to the holder bound there. It is filled in onBindViewHolder, cleared in
     * onViewRecycled and read by focusItem.
     */
    public final TreeMap<Integer, RowHolder> holders = new TreeMap<>();
    public final Handler handler = new Handler();
    /**
     * Number of distinct six-channel blocks the pages cycle through; at 1, every page shows
     * channels 0 to 5.
     */
    public int cycleLength = 1;
    /**
     * Cell index 0 to 5 to focus once the next page settles, or -1 for none.
     */
    public int pendingFocus = -1;
    /**
     * Decides what the selected channel's cell shows: a spinner when true, animated bars when
     * false.
     */
    public boolean animateRadioBars = true;
    public Channel selectedChannel = null;
    public final ViewPager2.OnPageChangeCallback pageListener = new PageListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A zero pixel offset means the pager rests exactly on this page, so the post happens
            // when the page settles rather than during the swipe.
            if (positionOffsetPixels == 0) {
                RadioChannelsAdapter.this.handler.post(new PageChangeRunnable(this, position));
            }
        }
    };
    public ViewPager2 pager;

    /**
     * The page callback; the runnables it posts reach the adapter through it.
     */
    public abstract class PageListener extends ViewPager2.OnPageChangeCallback {
        public final RadioChannelsAdapter adapter = RadioChannelsAdapter.this;
    }

    public static class CellTag {
        public Channel channel;
        /**
         * Fixed cell index 0 to 5 within the row; only the channel changes on rebind.
         */
        public final int position;

        private CellTag(int index) {
            this.position = index;
        }
    }

    public static class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnKeyListener {
        public final RadioChannelsAdapter adapter;
        public final LinearLayout row;
        public int position = -1;

        public RowHolder(RadioChannelsAdapter adapter, LinearLayout row) {
            super(row);
            this.adapter = adapter;
            this.row = row;
            // Each row holds exactly six cells, each tagged with its index and wired to this
            // holder for clicks and keys.
            for (int i = 0; i < 6; i++) {
                RelativeLayout item = (RelativeLayout) LayoutInflater.from(row.getContext()).inflate(R.layout.item_radio, row, false);
                item.setTag(new CellTag(i));
                item.setOnClickListener(this);
                item.setOnKeyListener(this);
                row.addView(item);
            }
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View v) {
            // Empty cells carry a null channel and are ignored.
            Channel channel = ((CellTag) v.getTag()).channel;
            if (channel != null) {
                PlayerController playerController = (PlayerController) this.adapter.host.homeFragment.playerController;
                // The check and the stop or play both run under the current-media lock, so the
                // current media cannot change between them.
                synchronized (playerController.currentMediaRef) {
                    // Clicking the channel that is already current stops it instead of restarting
                    // it.
                    if (channel.equals(playerController.currentMediaRef.get())) {
                        Playable media = playerController.currentMediaRef.get();
                        if (media != null) {
                            if (media instanceof Channel) {
                                PlayerFragment playerFragment = playerController.host;
                                if (playerFragment != null) {
                                    // Only a Channel is handed to the EPG manager's remember(),
                                    // and only when the controller has a host fragment.
                                    playerFragment.activity.epgManager.remember((Channel) media);
                                }
                            }
                            // Stopping clears the current media, reports the change from that
                            // media to null to the player fragment, and turns auto-play off.
                            playerController.currentMediaRef.set(null);
                            PlayerFragment playerFragment2 = playerController.host;
                            if (playerFragment2 != null) {
                                playerFragment2.onMediaChanged(media, null);
                            }
                            playerController.setAutoPlay(false);
                        }
                    } else {
                        playerController.play(channel);
                    }
                }
            }
        }

        @Override // android.view.View.OnKeyListener
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down is handled; repeats are not filtered, so holding a key keeps stepping
            // through cells.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Down from the bottom cell goes to the next page with cell 0 pending; from
                    // any other cell it moves one cell down in this column.
                    if (((CellTag) v.getTag()).position == 5) {
                        this.adapter.pendingFocus = 0;
                        this.adapter.pager.setCurrentItem(this.adapter.pager.getCurrentItem() + 1, false);
                    } else {
                        this.row.getChildAt(((CellTag) v.getTag()).position + 1).requestFocus();
                    }
                    return true;
                } else if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    return false;
                }
            } else if (((CellTag) v.getTag()).position == 0) {
                this.adapter.pendingFocus = 5;
                this.adapter.pager.setCurrentItem(this.adapter.pager.getCurrentItem() - 1, false);
                return true;
            } else {
                this.row.getChildAt(((CellTag) v.getTag()).position - 1).requestFocus();
                return true;
            }
            this.adapter.host.showCategoryPanel();
            return true;
        }
    }

    public RadioChannelsAdapter(EpgFragment parent, ViewPager2 radioPager) {
        this.host = parent;
        this.pager = radioPager;
        radioPager.registerOnPageChangeCallback(this.pageListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = new LinearLayout(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The row fills the page vertically, and its weight sum of 6 matches the six cells the
        // holder adds.
        view.setOrientation(LinearLayout.VERTICAL);
        view.setSoundEffectsEnabled(false);
        view.setWeightSum(6.0f);
        return new RowHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowHolder rowHolder = (RowHolder) holder;
        rowHolder.position = position;
        // Example: with cycleLength 4, page 10 gives offset 2, so its cells show channels 12 to
        // 17.
        int offset = position % rowHolder.adapter.cycleLength;
        // Registering here lets focusItem find the row once the page is bound.
        rowHolder.adapter.holders.put(rowHolder.position, rowHolder);
        for (int idx = 0; idx < 6; idx++) {
            RelativeLayout item = (RelativeLayout) rowHolder.row.getChildAt(idx);
            Channel channel = null;
            RadioChannelsAdapter adapter = rowHolder.adapter;
            int channelIndex = (offset * 6) + idx;
            // Read under the channels lock. Slots past the end of the list stay null
            // and render empty.
            synchronized (adapter.channels) {
                if (adapter.channels.size() > channelIndex) {
                    channel = adapter.channels.get(channelIndex);
                }
            }
            ((CellTag) item.getTag()).channel = channel;
            // Empty cells get their logo hidden and their texts cleared, so nothing from the
            // previous binding remains.
            if (channel == null) {
                item.findViewById(R.id.radioChannelLogo).setVisibility(View.GONE);
                ((ImageView) item.findViewById(R.id.radioChannelLogo)).setImageBitmap(null);
                ((TextView) item.findViewById(R.id.radioChannelNumber)).setText("");
                ((TextView) item.findViewById(R.id.radioChannelName)).setText("");
            } else {
                item.findViewById(R.id.radioChannelLogo).setVisibility(View.VISIBLE);
                ((TextView) item.findViewById(R.id.radioChannelNumber)).setText(channel.number);
                ((TextView) item.findViewById(R.id.radioChannelName)).setText(channel.name);
                if (channel.iconUrl != null) {
                    Glide.with(item.findViewById(R.id.radioChannelLogo).getContext()).load(channel.iconUrl).into((ImageView) item.findViewById(R.id.radioChannelLogo));
                } else {
                    ((ImageView) item.findViewById(R.id.radioChannelLogo)).setImageBitmap(BitmapFactory.decodeResource(rowHolder.adapter.host.getResources(), R.drawable.icon_channel));
                }
                // Only the selected channel's cell gets a status view; continue skips the clearing
                // step at the end of the loop.
                if (channel.equals(rowHolder.adapter.selectedChannel)) {
                    if (adapter.animateRadioBars) {
                        adapter.showLoading(item);
                        continue;
                    }
                    adapter.showRadioBars(item);
                    continue;
                }
            }
            ((RelativeLayout) item.findViewById(R.id.statusContainer)).removeAllViews();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        RowHolder rowHolder = (RowHolder) holder;
        synchronized (this.holders) {
            // Removing the entry under the holder's last page position keeps focusItem from
            // reaching a row now used for another page.
            this.holders.remove(Integer.valueOf(rowHolder.position));
        }
    }

    public final void focusItem(int position) {
        RowHolder holder;
        // Nothing happens unless a cell is pending. If the page's holder is not registered yet,
        // pendingFocus is kept for a later call.
        if (this.pendingFocus >= 0) {
            synchronized (this.holders) {
                holder = this.holders.get(Integer.valueOf(position));
            }
            if (holder != null) {
                int cell = this.pendingFocus;
                if (cell >= 0) {
                    holder.row.getChildAt(cell).requestFocus();
                }
                // Cleared after use so a later settle does not move focus again.
                this.pendingFocus = -1;
            }
        }
    }

    @Override
    public int getItemCount() {
        synchronized (this.channels) {
            // Near-endless count so the pager can wrap around the pages
            if (this.channels.size() > 1) {
                // This is the largest multiple of the channel count not above Integer.MAX_VALUE.
                // With 7 channels the remainder is 1, giving 2147483646 pages; with 0 or 1 channel
                // there is a single page.
                return Integer.MAX_VALUE - (Integer.MAX_VALUE % this.channels.size());
            }
            return 1;
        }
    }

    public void scrollToCenter() {
        int cycle = this.cycleLength;
        // Page near the middle that starts a full cycle
        int center = (((Integer.MAX_VALUE - (Integer.MAX_VALUE % cycle)) / cycle) / 2) * cycle;
        this.pendingFocus = 0;
        // When the pager is already on that page, focus is applied directly instead of through a
        // page change.
        if (this.pager.getCurrentItem() == center) {
            focusItem(center);
        } else {
            this.pager.setCurrentItem(center, false);
        }
    }

    public final void showRadioBars(View view) {
        // The bars are inset on all four sides by the EPG channel pane padding.
        int margin = this.host.homeFragment.getResources().getDimensionPixelOffset(R.dimen.epgChannelPanePadding);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(margin, margin, margin, margin);
        ImageView image = new ImageView(view.getContext());
        image.setLayoutParams(lp);
        image.setId(R.id.radioBars);
        // The background must be an AnimationDrawable, since it is cast and started once the view
        // is in the status container.
        image.setBackgroundResource(R.drawable.radio_bars);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        ((RelativeLayout) view.findViewById(R.id.statusContainer)).removeAllViews();
        ((RelativeLayout) view.findViewById(R.id.statusContainer)).addView(image);
        ((AnimationDrawable) image.getBackground()).start();
    }

    public final void showLoading(View view) {
        // A centred, indeterminate spinner that replaces whatever the status container held.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ProgressBar spinner = new ProgressBar(view.getContext());
        spinner.setId(R.id.seekBar);
        spinner.setLayoutParams(lp);
        spinner.setIndeterminate(true);
        ((RelativeLayout) view.findViewById(R.id.statusContainer)).removeAllViews();
        ((RelativeLayout) view.findViewById(R.id.statusContainer)).addView(spinner);
    }
}
