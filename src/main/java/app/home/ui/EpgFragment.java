/*
 * Shows a program guide inside a parent VideoFragment. It has a TV pager and a radio pager, a
 * header clock and date, a row of time labels, and a category panel. Channel, radio and category
 * lists arrive through EpgManager callbacks, which are registered only between onStart and onStop
 * while a parent exists. List and favorite updates are posted to handlers instead of being applied
 * in the callback. refreshEpg rounds the current time down to a 10-minute slot and shifts it by
 * hourOffset. Only when that slot differs from selectedDate does it relabel the header and refresh
 * every cached page of the channel adapter. Swipes and the time receiver registered in onResume
 * both lead into refreshEpg.
 */
package app.home.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.db.entity.Channel;
import app.db.entity.ChannelGenre;
import app.epg.ui.EpgAdapter;
import app.epg.ui.HolderBindRunnable;
import app.epg.ui.RadioChannelsAdapter;
import app.epg.ui.SetPagesRunnable;
import app.epg.ui.UpdateFavoriteIcon;
import app.loader.EpgManager;
import app.loader.ListenerNotifier;

import br.com.teltania.core_view.view.ProgramContainer;
import br.com.teltania.iptv.rapid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EpgFragment extends Fragment implements EpgManager.EpgListener {
    public static final int INITIAL_OFFSET;

    public EpgAdapter channelAdapter;
    /**
     * Null until the first selectCategory call; the value "RADIO" swaps in the radio pager and
     * makes the time-slot methods do nothing.
     */
    public String selectedCategory;
    public ProgramContainer programContainer;
    public TextView clockView;
    public LinearLayout categoryList;
    public RelativeLayout channelCategoryContainer;
    public LinearLayout timeContainer;
    public TextView dateView;
    public ViewPager2 channelPager;
    public ViewPager2 radioPager;

    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * The weekday comes first in this pattern, and refreshEpg upper-cases the first character so
     * the header date always starts with a capital letter.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d 'de' MMMM", Locale.getDefault());
    /**
     * The no-argument Handler posts to the looper of the thread that builds the fragment;
     * onListsChanged uses it to apply category updates there.
     */
    public final Handler handler = new Handler();

    /**
     * Whole hours added to the current slot; it never goes below zero because previousTimeSlot
     * only decrements while it is positive, so past slots are never shown.
     */
    public int hourOffset = 0;

    public RadioChannelsAdapter radioAdapter;

    /**
     * Slot start last pushed to the views and the adapter; refreshEpg compares against it to skip
     * redundant redraws, and null makes the next refresh redraw.
     */
    public Calendar selectedDate;

    /**
     * Focus owner saved when the category panel opens and restored by hideCategoryPanel;
     * selectCategory clears it first, so choosing a new category does not move focus back.
     */
    public View focusBeforePanel;

    /**
     * Set on attach and on start, cleared on stop; while it is null, selectCategory only hides the
     * panel, and addCategoryView needs it to be non-null.
     */
    public VideoFragment homeFragment;

    /**
     * Set once the views are torn down, so posted updates no longer touch them.
     */
    public boolean destroyed = false;

    /**
     * Passes force as true, so when a tick or clock change moves the slot, each cached page is
     * rebound on its own new thread.
     */
    public final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            refreshEpg(true);
        }
    };

    public EpgFragment() {}

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root must be a ProgramContainer, since it is cast here and later receives
        // the swipe listener.
        programContainer = (ProgramContainer) inflater.inflate(R.layout.fragment_epg, container, false);

        clockView = programContainer.findViewById(R.id.channelGridClock);
        channelCategoryContainer = programContainer.findViewById(R.id.epgChannelCategoryContainer);
        categoryList = programContainer.findViewById(R.id.epgChannelCategory);
        dateView = programContainer.findViewById(R.id.epgDate);
        timeContainer = programContainer.findViewById(R.id.epgTimeContainer);
        channelPager = programContainer.findViewById(R.id.channelEpgPager);
        radioPager = programContainer.findViewById(R.id.radioPager);

        programContainer.findViewById(R.id.headerClickable)
                .setOnClickListener(new GuideToggleClick(this));
        programContainer.findViewById(R.id.buttonChannelGridClose)
                .setOnClickListener(new GuideCloseClick(this));
        // A left swipe moves the guide one hour forward and a right swipe one hour back; in the
        // radio category both do nothing.
        programContainer.setSwipeListener(new ProgramContainer.SwipeListener() {
            @Override public void onSwipeLeft() {
                nextTimeSlot();
            }

            @Override public void onSwipeRight() {
                previousTimeSlot();
            }
        });
        channelCategoryContainer.setOnClickListener(new ChannelGuideBackClick(this));
        channelAdapter = new EpgAdapter(this, channelPager);
        // Keeps one page on each side of the current one created, so the neighbouring pages
        // already exist when the user pages.
        channelPager.setOffscreenPageLimit(1);
        channelPager.setAdapter(channelAdapter);
        radioAdapter = new RadioChannelsAdapter(this, radioPager);
        radioPager.setOffscreenPageLimit(1);
        radioPager.setAdapter(radioAdapter);
        // Runs only after both adapters exist, because refreshEpg writes the slot into
        // channelAdapter and walks its pages; selectedDate is null on a fresh view, so this call
        // always draws the labels.
        refreshEpg(true);
        return programContainer;
    }

    @Override public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // getParentFragment is cast directly, so this fragment expects to be nested in a
        // VideoFragment or to have no parent at all.
        homeFragment = (VideoFragment) getParentFragment();
    }

    @Override public void onStart() {
        // Fetched again because onStop sets it to null, and a stopped fragment can start again
        // without a new onAttach.
        homeFragment = (VideoFragment) getParentFragment();
        // Registration is skipped when there is no VideoFragment; onStop removes it again.
        if(homeFragment != null) {
            homeFragment.activity.epgManager.addListener(this);
        }
        super.onStart();
    }

    @Override public void onStop() {
        if(homeFragment != null) {
            homeFragment.activity.epgManager.removeListener(this);
        }
        homeFragment = null;
        super.onStop();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        programContainer.setSwipeListener(null);
        channelCategoryContainer.setOnClickListener(null);
        // Both adapters drop their cached channels and pages and let go of their pager and host,
        // so they keep no references to the old views or to this fragment.
        EpgAdapter adapter = channelAdapter;
        adapter.channels.clear();
        adapter.pages.clear();
        adapter.viewPager.unregisterOnPageChangeCallback(adapter.pageChangeListener);
        adapter.host = null;
        adapter.viewPager = null;
        RadioChannelsAdapter radio = radioAdapter;
        radio.holders.clear();
        radio.channels.clear();
        radio.pager.unregisterOnPageChangeCallback(radio.pageListener);
        radio.host = null;
        radio.pager = null;
        channelAdapter = null;
        radioAdapter = null;
        programContainer = null;
        clockView = null;
        channelCategoryContainer = null;
        categoryList = null;
        dateView = null;
        timeContainer = null;
        channelPager = null;
        radioPager = null;
        focusBeforePanel = null;
        // A new view gets its date, time labels and adapter date from the next refreshEpg.
        selectedDate = null;
    }

    @Override public void onResume() {
        super.onResume();
        // ACTION_TIME_TICK arrives every minute, and clock or time zone changes can also move the
        // slot. The receiver is unregistered in onPause.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        // Registered on the activity and removed in onPause, so it fires only while the fragment
        // is resumed, when the views exist.
        requireActivity().registerReceiver(timeReceiver, intentFilter);
    }

    @Override public void onPause() {
        super.onPause();
        requireActivity().unregisterReceiver(timeReceiver);
    }

    @Override public void onListsChanged(List<Channel> channels, List<Channel> radios, List<ChannelGenre> categories) {
        // Categories reach the panel through this fragment's handler, while channels and radios go
        // through each adapter's own handler.
        handler.post(new CategoryListUpdater(this, categories));
        EpgAdapter adapter = channelAdapter;
        adapter.handler.post(() -> adapter.setChannels(channels));
        RadioChannelsAdapter radio = radioAdapter;
        radio.handler.post(new SetPagesRunnable(radio, radios));
    }

    @Override public void onChannelUpdated(Channel channel) {
        ListenerNotifier.notifyChannelChanged(this, channel);
    }

    @Override public void onFavoriteChanged(Channel channel) {
        EpgAdapter adapter = channelAdapter;
        // Only the favorite icon for this channel is updated, posted on the adapter's handler.
        adapter.handler.post(new UpdateFavoriteIcon(adapter, channel));
    }

    @Override public void onRecentChanged(List<Channel> channels) {
    }

    public void nextTimeSlot() {
        // Each call moves the window one hour forward with no upper limit; passing false refreshes
        // the cached pages in place instead of starting bind threads.
        if(!"RADIO".equals(selectedCategory)) {
            ++hourOffset;
            refreshEpg(false);
        }
    }

    /**
     * Returns whether the window moved, so a caller can tell when the guide already sits at the
     * current slot.
     */
    public boolean previousTimeSlot() {
        if(!"RADIO".equals(selectedCategory) && 0 < hourOffset) {
            --hourOffset;
            refreshEpg(false);
            return true;
        }
        return false;
    }

    public final void refreshEpg(boolean force) {
        // The clock shows the unrounded current time, using a new formatter on each call.
        clockView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        Calendar now = Calendar.getInstance();

        // Round down to the start of the current 10-minute slot
        int minute = now.get(Calendar.MINUTE);
        if(minute % 10 != 0) {
            // Example: at 14:37, 37 / 10 * 10 gives 30, so the slot starts at 14:30; at 14:40 the
            // minute is left as it is.
            now.set(Calendar.MINUTE, (minute / 10) * 10);
        }

        // Zeroing seconds and milliseconds makes two calls within the same slot give equal
        // calendars, so compareTo returns 0.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        // Adds whole hours, so an offset of 2 turns 14:30 into 16:30 and may cross midnight into
        // the next day.
        now.add(Calendar.HOUR, hourOffset);

        // Skips everything below when the slot has not changed, so minute ticks inside one
        // 10-minute slot update only the clock; force only matters once a change is found.
        if(selectedDate == null || selectedDate.compareTo(now) != 0) {
            // A clone is stored because the label loop below keeps advancing now.
            selectedDate = (Calendar) now.clone();
            String text = dateFormat.format(now.getTime());
            text = text.substring(0, 1).toUpperCase() + text.substring(1);
            dateView.setText(text);

            // Each label is advanced before it is formatted, so with a 14:30 start the first child
            // reads 14:40 and the second 14:50; every child must be a TextView.
            for(int i = 0; i < timeContainer.getChildCount(); ++i) {
                now.add(Calendar.MINUTE, 10);
                TextView time = (TextView) timeContainer.getChildAt(i);
                time.setText(timeFormat.format(now.getTime()));
            }

            EpgAdapter adapter = channelAdapter;
            // The adapter gets the stored clone, not now, which the loop has already moved
            // forward.
            adapter.calendar = selectedDate;
            // With force, each holder gets a full rebind on a new thread; otherwise each holder is
            // refreshed on the calling thread while pages is locked.
            synchronized (adapter.pages) {
                for (EpgAdapter.EpgPageHolder holder : adapter.pages.values()) {
                    if (force) {
                        new Thread(new HolderBindRunnable(adapter, holder)).start();
                        continue;
                    }
                    EpgAdapter.EpgPageHolder.refresh(holder);
                }
            }
        }
    }

    public void selectCategory(String category) {
        // A repeated category or a missing parent skips the switch, but the panel is still hidden.
        if(homeFragment != null && !category.equals(selectedCategory)) {
            focusBeforePanel = null;
            selectedCategory = category;
            TextView title = programContainer.findViewById(R.id.channelGridTitle);
            title.setText(homeFragment.getLocalizedString(category));
            // RADIO shows only the radio pager and centers it; any other category shows the
            // channel pager.
            if("RADIO".equals(category)) {
                radioPager.setVisibility(View.VISIBLE);
                channelPager.setVisibility(View.GONE);
                radioAdapter.scrollToCenter();
            } else {
                radioPager.setVisibility(View.GONE);
                channelPager.setVisibility(View.VISIBLE);
                EpgAdapter adapter = channelAdapter;
                // The channel list is rebuilt only when the adapter's own category differs, from a
                // new list of the manager's tvChannels values reached through the adapter's host.
                if (!category.equals(adapter.category)) {
                    adapter.category = category;
                    EpgManager manager = adapter.host.homeFragment.activity.epgManager;
                    adapter.setChannels(new ArrayList<>(manager.tvChannels.values()));
                }
            }
        }
        hideCategoryPanel();
    }

    public boolean hideCategoryPanel() {
        // Returns true only when an open panel was just hidden, so a caller can tell whether
        // anything was closed.
        if(channelCategoryContainer.getVisibility() == View.VISIBLE) {
            channelCategoryContainer.setVisibility(View.GONE);
            dateView.setVisibility(View.VISIBLE);
            EpgAdapter adapter = channelAdapter;
            synchronized (adapter.pages) {
                // The flag is set inside the same lock as the page loop, keeping it in step with
                // the pages being made visible.
                adapter.iconsVisible = true;
                for (EpgAdapter.EpgPageHolder holder : adapter.pages.values()) {
                    holder.channelsContainer.setVisibility(View.VISIBLE);
                }
            }
            // The radio pager's left margin shrinks back to the window spacing; showCategoryPanel
            // widens it by the channel column width.
            RelativeLayout.LayoutParams radioParams = (RelativeLayout.LayoutParams) radioPager.getLayoutParams();
            radioParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.widowSpacing);
            radioPager.requestLayout();
            if (focusBeforePanel != null) {
                focusBeforePanel.requestFocus();
                focusBeforePanel = null;
            }
            return true;
        } else {
            return false;
        }
    }

    public void showCategoryPanel() {
        if(channelCategoryContainer.getVisibility() != View.VISIBLE) {
            // Saved before the panel takes focus so hideCategoryPanel can restore it; findFocus
            // returns null when nothing inside the container has focus.
            focusBeforePanel = programContainer.findFocus();
            RelativeLayout.LayoutParams radioParams = (RelativeLayout.LayoutParams) radioPager.getLayoutParams();
            // The margin becomes epgChannelWidth plus widowSpacing, the reverse of the margin set
            // in hideCategoryPanel.
            radioParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.epgChannelWidth)
                    + getResources().getDimensionPixelOffset(R.dimen.widowSpacing);
            radioPager.requestLayout();
            EpgAdapter adapter = channelAdapter;
            synchronized (adapter.pages) {
                adapter.iconsVisible = false;
                for (EpgAdapter.EpgPageHolder holder : adapter.pages.values()) {
                    holder.channelsContainer.setVisibility(View.INVISIBLE);
                }
            }
            dateView.setVisibility(View.INVISIBLE);
            channelCategoryContainer.setVisibility(View.VISIBLE);

            String category = selectedCategory;
            // Focuses the tab whose tag equals the selected category; each child needs a non-null
            // tag, as addCategoryView sets, and with no match focus stays where it was.
            for (int i = 0; i < categoryList.getChildCount(); ++i) {
                View child = categoryList.getChildAt(i);
                if(child.getTag().equals(category)) {
                    child.requestFocus();
                    break;
                }
            }
        }
    }

    public final void addCategoryView(String categoryName, int id, int resIcon) {
        View categoryTab = getLayoutInflater().inflate(R.layout.item_channel_category, categoryList, false);
        categoryTab.setId(id);
        // The tag holds the category name that showCategoryPanel matches to focus this tab.
        categoryTab.setTag(categoryName);
        // The first and last ids point focus at each other, so moving up from the first tab or
        // down from the last one wraps around the list.
        if(id == R.id.channelCategoryFirst) {
            categoryTab.setNextFocusUpId(R.id.channelCategoryLast);
        } else if(id == R.id.channelCategoryLast) {
            categoryTab.setNextFocusDownId(R.id.channelCategoryFirst);
        }
        TextView category = categoryTab.findViewById(R.id.category);
        category.setText(homeFragment.getLocalizedString(categoryName));
        // A resIcon of 0 means no icon, and the icon view keeps the visibility it has in the
        // layout.
        if(resIcon != 0) {
            ImageView categoryIcon = categoryTab.findViewById(R.id.categoryIcon);
            categoryIcon.setImageResource(resIcon);
            categoryTab.findViewById(R.id.categoryIcon).setVisibility(View.VISIBLE);
        }
        categoryTab.setOnClickListener(new ChannelTabClick(this));
        categoryTab.setOnKeyListener(new GuideKeyListener(this));
        categoryList.addView(categoryTab);
    }

    static {
        INITIAL_OFFSET = 0;
    }
}
