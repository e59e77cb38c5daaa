/*
 * Feeds a ViewPager2 with pages of a programme guide, each showing six channel rows beside a
 * one-hour strip of programmes. setChannels filters the channel list by category and derives
 * pageCount; getItemCount reports a huge count, so pages repeat as the pager scrolls, mapped back
 * by position % pageCount. Each bound holder is recorded in pages under its adapter position, so
 * selectItem, run when a scroll settles, can focus the row saved in pendingChannelIndex or
 * pendingProgramIndex. D-pad handling in EpgPageHolder moves focus between rows, across pages and
 * through the host's time slots.
 */
package app.epg.ui;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import app.db.entity.Channel;
import app.home.ui.EpgFragment;
import app.loader.EpgManager;
import app.loader.FavoriteTask;
import app.model.Programme;
import app.playback.PlayerController;
import app.playback.PlayerListener;

import br.com.teltania.iptv.rapid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class EpgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Formats programme start times as hours and minutes in the device's default locale.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public final Handler handler = new Handler();
    public EpgFragment host;
    public ViewPager2 viewPager;
    /**
     * Start of the one-hour window shown; bindChannelPrograms reads it without a null check, so it
     * must be set before any page binds.
     */
    public Calendar calendar;
    /**
     * Read only inside setChannels, so a new category takes effect on the next setChannels call.
     */
    public String category = "ALL_CHANNELS";
    /**
     * Number of six-channel pages, never below 1, so position % pageCount is always defined.
     */
    public int pageCount = 1;
    /**
     * Row to focus once the next page settles; -1 means none. selectItem consumes and clears both
     * pending indices.
     */
    public int pendingChannelIndex = -1;
    public int pendingProgramIndex = -1;
    /**
     * INVISIBLE rather than GONE, so the channel column keeps its space when hidden.
     */
    public boolean iconsVisible = true;
    public final List<Channel> channels = new ArrayList<>();
    /**
     * Holders currently bound, keyed by adapter position; filled in onBindViewHolder and emptied
     * in onViewRecycled.
     */
    public final TreeMap<Integer, EpgPageHolder> pages = new TreeMap<>();
    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Zero pixel offset means the page sits exactly in place, so focus is moved only once
            // a scroll has settled, including jumps made by setCurrentItem without smooth
            // scrolling.
            if (positionOffsetPixels == 0) {
                selectItem(position);
            }
        }
    };

    /**
     * Registers the page callback at once; the adapter still has to be set on the pager by the
     * caller.
     */
    public EpgAdapter(EpgFragment host, ViewPager2 viewPager2) {
        this.host = host;
        this.viewPager = viewPager2;
        this.viewPager.registerOnPageChangeCallback(this.pageChangeListener);
    }

    @Override
    public int getItemCount() {
        // Locks the list that setChannels rewrites. With 10 channels the count is 2147483647 minus
        // 2147483647 % 10, which is 7, giving 2147483640; with zero or one channel it is 1.
        synchronized (this.channels) {
            // very large item count so the pager can be scrolled around endlessly
            return this.channels.size() > 1 ? Integer.MAX_VALUE - (Integer.MAX_VALUE % this.channels.size()) : 1;
        }
    }

    @Override
    public EpgPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpgPageHolder(this, (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg_page, parent, false));
    }

    /**
     * An index past the end yields null, which onBindViewHolder and refresh turn into an empty
     * row.
     */
    public static Channel getChannel(EpgAdapter adapter, int index) {
        synchronized (adapter.channels) {
            Channel channel;
            if (adapter.channels.size() > index) {
                channel = adapter.channels.get(index);
            } else {
                channel = null;
            }
            return channel;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EpgPageHolder epgPageHolder = (EpgPageHolder) holder;
        if (epgPageHolder.adapter.iconsVisible) {
            epgPageHolder.channelsContainer.setVisibility(View.VISIBLE);
        } else {
            epgPageHolder.channelsContainer.setVisibility(View.INVISIBLE);
        }
        // Example: position 1073741824 with pageCount 3 gives pagePosition 1, so the slots show
        // channels 6 to 11.
        epgPageHolder.position = position;
        epgPageHolder.pagePosition = position % epgPageHolder.adapter.pageCount;
        // Registered so selectItem and the key handlers can find the holder by the pager's current
        // item.
        epgPageHolder.adapter.pages.put(position, epgPageHolder);
        for (int slot = 0; slot < 6; slot++) {
            Channel channel = EpgAdapter.getChannel(epgPageHolder.adapter, (epgPageHolder.pagePosition * 6) + slot);
            RelativeLayout relativeLayout = (RelativeLayout) epgPageHolder.channelsContainer.getChildAt(slot);
            ImageView logo = (ImageView) relativeLayout.findViewById(R.id.itemEpgChannelLogo);
            TextView number = (TextView) relativeLayout.findViewById(R.id.itemEpgChannelNumber);
            TextView name = (TextView) relativeLayout.findViewById(R.id.itemEpgChannelName);
            ImageView favoriteIcon = (ImageView) relativeLayout.findViewById(R.id.itemEpgChannelFavoriteIcon);
            String logoUrl;
            // An empty slot clears its tag, so onClick and onLongClick ignore that row.
            if (channel == null) {
                ((ChannelTag) relativeLayout.getTag()).channel = null;
                logo.setVisibility(View.GONE);
                number.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                favoriteIcon.setVisibility(View.GONE);
            } else if (!channel.equals(((ChannelTag) relativeLayout.getTag()).channel)) {
                ((ChannelTag) relativeLayout.getTag()).channel = channel;
                logo.setVisibility(View.VISIBLE);
                number.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                logoUrl = channel.iconUrl != null ? channel.iconUrl : null;
                if (logoUrl != null) {
                    Glide.with(logo.getContext()).load(logoUrl).into(logo);
                } else {
                    // Without an icon URL the bundled channel icon is used as the logo.
                    logo.setImageBitmap(BitmapFactory.decodeResource(epgPageHolder.adapter.host.getResources(), R.drawable.icon_channel));
                }
                number.setText(channel.number);
                name.setText(channel.name);
                favoriteIcon.setVisibility(channel.isFavorite ? View.VISIBLE : View.INVISIBLE);
            }
            // Programmes are rebound for every slot, empty ones too, so an empty slot still gets a
            // blank focusable row.
            epgPageHolder.bindChannelPrograms((LinearLayout) epgPageHolder.programContainer.getChildAt(slot), channel);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        EpgPageHolder epgPageHolder = (EpgPageHolder) holder;
        synchronized (this.pages) {
            // Dropped by position, so selectItem no longer finds a holder whose views may now show
            // another page.
            this.pages.remove(Integer.valueOf(epgPageHolder.position));
        }
    }

    /**
     * A null list is ignored and leaves the current channels and page count untouched. Example: 13
     * matching channels give ceil(13 / 6) = 3 pages; none give 1 page.
     */
    public final void setChannels(List<Channel> list) {
        if (list != null) {
            synchronized (this.channels) {
                this.channels.clear();
                for (Channel channel : list) {
                    // FAVORITES keeps channels whose isFavorite flag is set. Any other category
                    // keeps channels whose group equals it.
                    if (this.category.equals("ALL_CHANNELS") || ((this.category.equals("FAVORITES") && channel.isFavorite) || this.category.equals(channel.genre))) {
                        this.channels.add(channel);
                    }
                }
                this.pageCount = Math.max((int) Math.ceil(((double) this.channels.size()) / 6.0d), 1);
            }
            // notify the observers that the data set changed
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing with one channel or fewer, or when the channel is not in the filtered list.
     */
    public void scrollToChannel(Channel channel) {
        synchronized (this.channels) {
            if (this.channels.size() > 1) {
                int index = this.channels.indexOf(channel);
                if (index >= 0) {
                    int page = index / 6;
                    int count = this.pageCount;
                    // a position near the middle of the endless range that maps onto the channel's page
                    int target = (((Integer.MAX_VALUE - (Integer.MAX_VALUE % count)) / count) / 2) * count + page;
                    // Row within the page; selectItem applies it when the page settles.
                    this.pendingChannelIndex = index % 6;
                    // Staying on the same item fires no scroll callback, so focus is applied
                    // directly here.
                    if (this.viewPager.getCurrentItem() == target) {
                        selectItem(target);
                    } else {
                        this.viewPager.setCurrentItem(target, false);
                    }
                }
            }
        }
    }

    /**
     * With nothing pending it falls back to the first channel row. Both pending indices are
     * cleared even when no holder is bound at this position.
     */
    public final void selectItem(int position) {
        if (this.pendingChannelIndex < 0 && this.pendingProgramIndex < 0) {
            this.pendingChannelIndex = 0;
        }
        EpgPageHolder epgPageHolder;
        synchronized (this.pages) {
            epgPageHolder = this.pages.get(position);
        }
        if (epgPageHolder != null) {
            View focusTarget;
            if (this.pendingChannelIndex >= 0) {
                focusTarget = epgPageHolder.channelsContainer.getChildAt(this.pendingChannelIndex);
            } else if (((ViewGroup) epgPageHolder.programContainer.getChildAt(this.pendingProgramIndex)).getChildCount() > 0) {
                focusTarget = ((ViewGroup) epgPageHolder.programContainer.getChildAt(this.pendingProgramIndex)).getChildAt(0);
            } else {
                focusTarget = epgPageHolder.programContainer.getChildAt(this.pendingProgramIndex);
            }
            focusTarget.requestFocus();
        }
        this.pendingChannelIndex = -1;
        this.pendingProgramIndex = -1;
    }

    /**
     * One guide page. Six channel rows and six programme rows are paired by the index in their
     * tags, which the key handler uses to move focus between matching rows.
     */
    public static class EpgPageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
        public final LinearLayout channelsContainer;
        public final EpgAdapter adapter;
        public int position;
        public int pagePosition;
        public final LinearLayout programContainer;

        public EpgPageHolder(EpgAdapter owner, RelativeLayout relativeLayout) {
            super(relativeLayout);
            adapter = owner;
            position = -1;
            pagePosition = -1;
            this.channelsContainer = (LinearLayout) relativeLayout.findViewById(R.id.epgChannelsContainer);
            this.programContainer = (LinearLayout) relativeLayout.findViewById(R.id.epgProgramContainer);
            this.channelsContainer.setWeightSum(6.0f);
            this.programContainer.setWeightSum(6.0f);
            // Exactly six rows are built, matching the six slots used everywhere else in the
            // adapter.
            for (int i = 0; i < 6; i++) {
                View channelRow = LayoutInflater.from(relativeLayout.getContext()).inflate(R.layout.item_epg_channel, this.channelsContainer, false);
                channelRow.setOnClickListener(this);
                channelRow.setOnLongClickListener(this);
                channelRow.setOnKeyListener(this);
                channelRow.setTag(new ChannelTag(i));
                this.channelsContainer.addView(channelRow);
                LinearLayout programRow = new LinearLayout(relativeLayout.getContext());
                // Width matches the parent and height 0 with weight 1, so the six programme rows
                // split the height equally under the weight sum of 6.
                programRow.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
                // 0 is horizontal, so programmes run left to right.
                programRow.setOrientation(0);
                programRow.setBackgroundResource(R.drawable.selector_program_container_focusable);
                // A weight sum of 60 matches the minutes in the one-hour window, so
                // addProgramViews can use minutes as weights.
                programRow.setWeightSum(60.0f);
                programRow.setFocusable(true);
                programRow.setOnKeyListener(this);
                // The row's own tag has no programme; gap views share this same tag object.
                programRow.setTag(new ProgramTag(i));
                this.programContainer.addView(programRow);
            }
        }

        @Override
        public void onClick(View view) {
            // A channel row hides the guide and plays its channel; a programme view asks for its
            // details. A row or gap carries no programme and is ignored.
            if ((view.getTag() instanceof ChannelTag) && ((ChannelTag) view.getTag()).channel != null) {
                this.adapter.host.homeFragment.hideEpg(false);
                PlayerListener playerListener = this.adapter.host.homeFragment.playerController;
                Channel channel = ((ChannelTag) view.getTag()).channel;
                ((PlayerController) playerListener).play(channel);
            } else if ((view.getTag() instanceof ProgramTag) && ((ProgramTag) view.getTag()).program != null) {
                this.adapter.host.homeFragment.programNavigator.requestDetails(((ProgramTag) view.getTag()).program);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if ((view.getTag() instanceof ChannelTag) && ((ChannelTag) view.getTag()).channel != null) {
                EpgManager epgManager = this.adapter.host.homeFragment.activity.epgManager;
                Channel channel = ((ChannelTag) view.getTag()).channel;
                // The favourite change runs on a new thread; returning true consumes the long
                // press, so no click follows it.
                new Thread(new FavoriteTask(epgManager, channel)).start();
                return true;
            } else if (view.getTag() instanceof ProgramTag) {
                return false;
            } else {
                return false;
            }
        }

        /**
         * The updating flag is set for the whole rebuild, so left and right keys in this row are
         * ignored meanwhile. Programmes are walked from the channel's current one through
         * getNextProgramme until one starts at or after the window end.
         */
        public final synchronized void bindChannelPrograms(LinearLayout row, Channel channel) {
            ((ProgramTag) row.getTag()).updating = true;
            row.removeAllViews();
            List<Programme> programmes = new ArrayList<>();
            long startMillis = adapter.calendar.getTimeInMillis();
            // the grid shows one hour starting at the calendar time
            long endMillis = 3600000L + startMillis;
            if (channel != null) {
                Programme currentProgramme = channel.getCurrentProgram();
                while (currentProgramme != null && currentProgramme.startTime < endMillis) {
                    // Keeps only programmes that overlap the window. Example: for a window from
                    // 20:00 to 21:00, a programme from 19:30 to 20:15 is kept, and one ending at
                    // 20:00 is skipped.
                    if (currentProgramme.endTime > startMillis) {
                        programmes.add(currentProgramme);
                    }

                    currentProgramme = currentProgramme.getNextProgramme();
                }
            }
            // With programmes the row's background is cleared, since its child views draw their
            // own; an empty row keeps the focusable selector.
            if (programmes.size() > 0) {
                row.setBackground(null);
                // Window bounds are converted from milliseconds to whole minutes.
                addProgramViews(row, (startMillis / 1000) / 60, (endMillis / 1000) / 60, programmes);
            } else {
                row.setBackgroundResource(R.drawable.selector_program_container_focusable);
            }
            ((ProgramTag) row.getTag()).updating = false;
        }

        /**
         * windowStart and windowEnd are the window bounds in whole minutes. Each programme's weight
         * is its length clipped to the window, and gaps are filled so the weights add up to 60.
         */
        public final synchronized void addProgramViews(LinearLayout row, long windowStart, long windowEnd, List<Programme> programmes) {
            // Minute where the previous programme ended; gaps are measured from it. Example: a
            // 60-minute window with one programme from minute 10 to 30 gives a gap of 10, the
            // programme 20, and a trailing gap 30, together 60.
            long lastEnd = windowStart;
            for (Programme programme : programmes) {
                long startMinutes = programme.startTime / 1000 / 60;
                long endMinutes = programme.endTime / 1000 / 60;
                if (lastEnd < startMinutes) {
                    // empty focusable gap before the programme
                    View gap = new View(row.getContext());
                    // The gap shares the row's tag, so the key handler sees the row index and
                    // updating flag, and onClick finds no programme.
                    gap.setTag(row.getTag());
                    gap.setLayoutParams(new LinearLayout.LayoutParams(0, -1, (float) (startMinutes - lastEnd)));
                    gap.setBackgroundResource(R.drawable.selector_program_container_focusable);
                    gap.setFocusable(true);
                    gap.setOnKeyListener(this);
                    row.addView(gap);
                }
                // Inflated against channelsContainer only for layout parameters and not attached;
                // its params are replaced next.
                RelativeLayout programView = (RelativeLayout) LayoutInflater.from(row.getContext()).inflate(R.layout.item_epg_program, this.channelsContainer, false);
                programView.setTag(new ProgramTag(((ProgramTag) row.getTag()).index, programme));
                // Weight is the programme clipped to the window. Example: 19:30 to 20:15 in a
                // 20:00 to 21:00 window gives min(1215, 1260) - max(1170, 1200) = 15 minutes,
                // counted from midnight.
                programView.setLayoutParams(new LinearLayout.LayoutParams(0, -1, (float) (Math.min(endMinutes, windowEnd) - Math.max(startMinutes, windowStart))));
                programView.setOnClickListener(this);
                programView.setOnKeyListener(this);
                ImageView ageIcon = (ImageView) programView.findViewById(R.id.epgProgramAge);
                TextView titleView = (TextView) programView.findViewById(R.id.epgProgramTitle);
                TextView startView = (TextView) programView.findViewById(R.id.epgProgramStart);
                // The rating icon is looked up by name from ratingLabel, which must not be null;
                // getIdentifier returns 0 when no such drawable exists.
                ageIcon.setImageResource(row.getResources().getIdentifier(new StringBuilder().append("icon_rating_").append(programme.ratingLabel.toLowerCase()).toString(), "drawable", row.getContext().getPackageName()));
                // Parental control decides whether the real title or the restricted text is shown.
                titleView.setText(this.adapter.host.homeFragment.activity.parentalControl.isAllowed(programme) ? programme.title : this.adapter.host.homeFragment.getString(R.string.program_restricted));
                startView.setText(this.adapter.timeFormat.format(new Date(programme.startTime)));
                row.addView(programView);
                // lastEnd may pass windowEnd for a programme running past the window, in which
                // case no trailing gap is added.
                lastEnd = endMinutes;
            }
            if (lastEnd < windowEnd) {
                View trailingGap = new View(row.getContext());
                trailingGap.setTag(row.getTag());
                trailingGap.setLayoutParams(new LinearLayout.LayoutParams(0, -1, (float) (windowEnd - lastEnd)));
                trailingGap.setBackgroundResource(R.drawable.selector_program_container_focusable);
                trailingGap.setFocusable(true);
                trailingGap.setOnKeyListener(this);
                row.addView(trailingGap);
            }
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only key-down is handled; key-up events fall through and return false.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                ViewGroup viewGroup;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (view.getTag() instanceof ChannelTag) {
                            // Moving up from the top channel row goes to the last row of the
                            // previous page, through the pending index that selectItem applies
                            // once the scroll settles.
                            if (((ChannelTag) view.getTag()).index == 0) {
                                this.adapter.pendingChannelIndex = 5;
                                this.adapter.viewPager.setCurrentItem(this.adapter.viewPager.getCurrentItem() - 1, false);
                            } else {
                                this.channelsContainer.getChildAt(((ChannelTag) view.getTag()).index - 1).requestFocus();
                            }
                            return true;
                        } else if (view.getTag() instanceof ProgramTag) {
                            // Same wrap for programme rows, landing on the previous page's bottom
                            // programme row.
                            if (((ProgramTag) view.getTag()).index == 0) {
                                this.adapter.pendingProgramIndex = 5;
                                this.adapter.viewPager.setCurrentItem(this.adapter.viewPager.getCurrentItem() - 1, false);
                            } else {
                                viewGroup = (ViewGroup) this.programContainer.getChildAt(((ProgramTag) view.getTag()).index - 1);
                                // Focus goes to the first programme of the row above, or to the
                                // row itself when it is empty.
                                if (viewGroup.getChildCount() > 0) {
                                    viewGroup.getChildAt(0).requestFocus();
                                } else {
                                    viewGroup.requestFocus();
                                }
                            }
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (view.getTag() instanceof ChannelTag) {
                            // Moving down from the bottom row goes to the first row of the next
                            // page.
                            if (((ChannelTag) view.getTag()).index == 5) {
                                this.adapter.pendingChannelIndex = 0;
                                this.adapter.viewPager.setCurrentItem(this.adapter.viewPager.getCurrentItem() + 1, false);
                            } else {
                                this.channelsContainer.getChildAt(((ChannelTag) view.getTag()).index + 1).requestFocus();
                            }
                            return true;
                        } else if (view.getTag() instanceof ProgramTag) {
                            if (((ProgramTag) view.getTag()).index == 5) {
                                this.adapter.pendingProgramIndex = 0;
                                this.adapter.viewPager.setCurrentItem(this.adapter.viewPager.getCurrentItem() + 1, false);
                            } else {
                                viewGroup = (ViewGroup) this.programContainer.getChildAt(((ProgramTag) view.getTag()).index + 1);
                                if (viewGroup.getChildCount() > 0) {
                                    viewGroup.getChildAt(0).requestFocus();
                                } else {
                                    viewGroup.requestFocus();
                                }
                            }
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (view.getTag() instanceof ChannelTag) {
                            // Left from the channel column opens the category panel.
                            this.adapter.host.showCategoryPanel();
                            return true;
                        } else if (view.getTag() instanceof ProgramTag) {
                            // While the row is being rebuilt, the key is consumed and nothing
                            // moves.
                            if (((ProgramTag) view.getTag()).updating) {
                                return true;
                            }
                            // Only the row itself or its first child changes the time slot; any
                            // other view returns false so the default focus search moves left
                            // inside the row.
                            if ((view instanceof LinearLayout) || ((ViewGroup) view.getParent()).getChildAt(0) == view) {
                                if (!(view instanceof LinearLayout)) {
                                    ((ViewGroup) view.getParent()).requestFocus();
                                }
                                // If previousTimeSlot returns false, the case breaks and the key
                                // is not consumed.
                                if (this.adapter.host.previousTimeSlot()) {
                                    int rowIndex = ((ProgramTag) view.getTag()).index;
                                    EpgPageHolder currentPage = this.adapter.pages.get(this.adapter.viewPager.getCurrentItem());
                                    if (currentPage != null) {
                                        viewGroup = (ViewGroup) currentPage.programContainer.getChildAt(rowIndex);
                                        if (viewGroup.getChildCount() > 0) {
                                            // Going back in time focuses the last programme of the
                                            // same row, so leftward movement continues from the
                                            // right edge.
                                            viewGroup.getChildAt(viewGroup.getChildCount() - 1).requestFocus();
                                        } else {
                                            viewGroup.requestFocus();
                                        }
                                    }
                                    return true;
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (view.getTag() instanceof ChannelTag) {
                            // Right from a channel row enters the programme row with the same
                            // index, at its first programme or the row itself.
                            viewGroup = (ViewGroup) this.programContainer.getChildAt(((ChannelTag) view.getTag()).index);
                            (viewGroup.getChildCount() > 0 ? viewGroup.getChildAt(0) : this.programContainer.getChildAt(((ChannelTag) view.getTag()).index)).requestFocus();
                            return true;
                        } else if (view.getTag() instanceof ProgramTag) {
                            if (((ProgramTag) view.getTag()).updating) {
                                return true;
                            }
                            // Mirrors the left case at the last child; the result of nextTimeSlot
                            // is not checked, so the key is always consumed here.
                            if ((view instanceof LinearLayout) || ((ViewGroup) view.getParent()).getChildAt(((ViewGroup) view.getParent()).getChildCount() - 1) == view) {
                                if (!(view instanceof LinearLayout)) {
                                    ((ViewGroup) view.getParent()).requestFocus();
                                }
                                this.adapter.host.nextTimeSlot();
                                int rowIndex = ((ProgramTag) view.getTag()).index;
                                EpgPageHolder currentPage = this.adapter.pages.get(this.adapter.viewPager.getCurrentItem());
                                if (currentPage != null) {
                                    viewGroup = (ViewGroup) currentPage.programContainer.getChildAt(rowIndex);
                                    if (viewGroup.getChildCount() > 0) {
                                        viewGroup.getChildAt(0).requestFocus();
                                    } else {
                                        viewGroup.requestFocus();
                                    }
                                }
                                return true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Unhandled keys return false, leaving them to default focus navigation.
            return false;
        }

        /**
         * Rebinds only the programme strips of all six rows, for example after the calendar moves;
         * channel headers are left as they are.
         */
        public static void refresh(EpgPageHolder epgPageHolder) {
            for (int i = 0; i < 6; i++) {
                epgPageHolder.bindChannelPrograms((LinearLayout) epgPageHolder.programContainer.getChildAt(i), EpgAdapter.getChannel(epgPageHolder.adapter, (epgPageHolder.pagePosition * 6) + i));
            }
        }
    }

    /**
     * index is the fixed row within the page; channel is what the row shows now, and null for an
     * empty slot.
     */
    public static class ChannelTag {
        public final int index;
        public Channel channel;

        public ChannelTag(int index) {
            this.index = index;
        }

    }

    /**
     * Rows and gaps use the tag without a programme; each programme view gets its own tag with the
     * row index and its programme.
     */
    public static class ProgramTag {
        public final int index;
        public final Programme program;
        /**
         * Set only by bindChannelPrograms; the row and its gaps share one tag object, so they all
         * see the flag.
         */
        public boolean updating;

        public ProgramTag(int index, Programme programme) {
            this.updating = false;
            this.index = index;
            this.program = programme;
        }

        public ProgramTag(int index) {
            this.updating = false;
            this.index = index;
            this.program = null;
        }

    }

}
