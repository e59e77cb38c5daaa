/*
 * Drives the full-screen playback screen. It manages a player surface and the panes layered over
 * it: the channel pager or recording controls, the buttons pane, the channel-number display, the
 * EPG child fragment, the synopsis, the recording list, reminders, the menu and a parental
 * password pane. From the panes that are visible it decides what each key, digit or swipe does.
 * onCreateView builds the views, the PlayerController, the reminder scheduler and the recording
 * requester; most other methods dereference these, and onDestroyView releases and nulls them, so
 * no other method may run before the first or after the second. Player callbacks and the pager,
 * info-message and channel-number timers work through tasks posted to uiHandler instead of
 * touching views directly. Panes opened on demand register their header clock in clockViews and
 * are removed by a posted task once their slide-out animation ends.
 */
package app.home.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.api.DeviceAuthenticator;
import app.db.entity.Reminder;
import app.db.entity.Channel;
import app.db.entity.ChannelGenre;
import app.epg.ui.ChannelListAdapter;
import app.epg.ui.EpgPagerAdapter;
import app.epg.ui.MessageAdapter;
import app.epg.ui.MyDevicesAdapter;
import app.epg.ui.RecordingsAdapter;
import app.epg.ui.WatchingChannelsAdapter;
import app.format.Formats;
import app.image.SwipeTouchListener;
import app.loader.EpgManager;
import app.loader.ListenerNotifier;
import app.loader.RecordingRequester;
import app.loader.ReminderScheduler;
import app.main.PlayerActivity;
import app.main.PlayerFragment;
import app.model.PlaybackItem;
import app.model.Programme;
import app.model.ScheduledProgramme;
import app.playback.StatusReporter;
import app.playback.ParentalControl;
import app.playback.Playable;
import app.playback.PlayerListener;
import app.playback.PlayerController;
import app.support.Outlines;

import br.com.teltania.core_view.view.FocusableGridLayoutManager;
import br.com.teltania.iptv.rapid.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ui.PlayerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoFragment extends PlayerFragment implements ViewPager.OnPageChangeListener, EpgManager.EpgListener {
    /**
     * Assigned 0 in the static initializer below rather than at the declaration.
     */
    public static final int DEFAULT_STATE;
    public RelativeLayout recordingListPane;
    public RecyclerView recordingChannelList;
    public RelativeLayout recordingChannelListContainer;
    public RecyclerView recordingList;
    public GridLayoutManager recordingLayoutManager;
    public ChannelListAdapter channelListAdapter;
    public RecordingsAdapter recordingsAdapter;
    public EpgPagerAdapter channelPagerAdapter;
    public WatchingChannelsAdapter watchingChannelsAdapter;
    public Animation fadeIn;
    public Animation fadeOut;
    public Animation slideInBottom;
    public Animation slideOutBottom;
    public Animation slideInLeft;
    public Animation slideOutLeft;
    public FrameLayout epgContainer;
    public RelativeLayout menuPane;
    public String clockText;
    /**
     * Created in onCreateView and stopped and nulled in onDestroyView. updateSynopsisAction reads
     * its scheduled map to decide between the add-reminder and remove-reminder actions.
     */
    public ReminderScheduler reminders;
    /**
     * Created in onCreateView. The navigate methods and showSynopsis() call requestDetails on it
     * to move the synopsis to another programme.
     */
    public RecordingRequester programNavigator;
    public ViewGroup rootView;
    public ViewGroup newMessageBadge;
    /**
     * View that had focus when showEpg hid the buttons pane. hideEpg(true) returns focus to it,
     * and hideEpg clears it in either mode.
     */
    public View epgReturnFocus;
    public TextView newMessageCount;
    /**
     * Pane that showEpg hid and that hideEpg(true) fades back in. showEpg only ever stores the
     * buttons pane here.
     */
    public View epgHiddenPane;
    public TextView mediaMessage;
    /**
     * Pane chosen by showSynopsis to hide while the synopsis is up: the recording list, then the
     * EPG, then the buttons pane, whichever is visible first. hideSynopsis(true) restores it
     * unless returnToPager takes precedence.
     */
    public View synopsisHiddenPane;
    public RelativeLayout overlayPane;
    public TextView overlayText;
    public LinearLayout buttonsPane;
    public ViewGroup recordingPane;
    public RelativeLayout channelPagerContainer;
    public ViewGroup parentalControlPane;
    public LinearLayout numericPad;
    /**
     * While this is non-null, onDigit sends every digit to enterPasswordDigit instead of the
     * channel-number display, even with the menu open.
     */
    public Runnable pendingPasswordAction;
    public TextView parentalControlBlocked;
    /**
     * Holds the parental pane's pending action while the menu is open, so the menu's own password
     * prompt can use pendingPasswordAction. hideMenu moves it back.
     */
    public Runnable savedPasswordAction;
    public TextView passwordDigit1;
    public TextView passwordDigit2;
    public TextView passwordDigit3;
    public TextView passwordDigit4;
    public ViewGroup synopsisPane;
    public String newParentalPassword;
    public LinearLayout reminderPane;
    public ProgressBar bufferingIndicator;
    public TextView timeDisplay;
    public TextView channelDisplay;
    public TextView infoMessage;
    public ViewPager channelPager;
    public TextView infoAudio;
    public TextView infoSubtitle;
    /**
     * View that had focus when the synopsis opened. hideSynopsis(true) refocuses it when it
     * restores synopsisHiddenPane.
     */
    public View synopsisReturnFocus;
    /**
     * Last page reported by onPageSelected. It also becomes the pager's starting page when
     * onCreateView runs again, because it is a field that outlives the views.
     */
    public int currentPage = 0;
    /**
     * Header clock labels of the open menu, synopsis and recording list panes. refreshChannels
     * writes clockText into each of them. Every add, remove and iteration is synchronized on the
     * list itself.
     */
    public final List<TextView> clockViews = new ArrayList<>();
    public final Runnable hideChannelPagerTask = new HideChannelPagerRunnable(this);
    public final Runnable channelNumberTask = new CommitChannelNumberRunnable(this);
    public final Runnable hideInfoMessageTask = new HideInfoMessageRunnable(this);
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment. onDestroyView drops everything still queued on it.
     */
    public final Handler uiHandler = new Handler();
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch of the recording seek bar.
     */
    public boolean seeking = false;
    /**
     * When false, showChannelPager only selects the page. In that state reminders and media-change
     * posts are dropped, and the hide methods restore no pane.
     */
    public boolean active = false;
    /**
     * Set by dragging the pager or by paging with left and right. While set,
     * showChannelPager(true) leaves the page the user chose instead of jumping back to the playing
     * channel.
     */
    public boolean userPaging = false;
    /**
     * Set by showSynopsis when the pager showed a channel other than the one playing.
     * hideSynopsis(true) then reopens the pager instead of any hidden pane.
     */
    public boolean returnToPager = false;
    public long lastKeyTime = 0L;
    public int lastKeyCode = 0;
    // Shows the remaining lock time after too many wrong parental control passwords
    public final Runnable blockedCountdownTask = new Runnable() {
        @Override
        public void run() {
            VideoFragment fragment = VideoFragment.this;
            if (fragment.parentalControlBlocked != null) {
                ParentalControl parentalControl = fragment.activity.parentalControl;
                int remaining;
                // The lock lasts 60 seconds from the last failure once there are 3 failures. The
                // long difference is cast to int before the division by 1000. If the last failure
                // was 45000 ms ago, (60000 - 45000) / 1000 gives 15 seconds.
                if (parentalControl.failures >= 3L) {
                    remaining = (int) (parentalControl.lastFailure + 60000L - System.currentTimeMillis()) / 1000;
                } else {
                    remaining = 0;
                }
                if (remaining > 0) {
                    fragment.parentalControlBlocked.setText(String.format(fragment.getString(R.string.parental_control_blocked),
                            Integer.valueOf(remaining)));
                    fragment.parentalControlBlocked.setVisibility(View.VISIBLE);
                    // The task reposts itself once a second until remaining reaches 0, so a single
                    // post runs the whole countdown and then hides the label.
                    fragment.parentalControlBlocked.postDelayed(fragment.blockedCountdownTask, 1000L);
                } else {
                    fragment.parentalControlBlocked.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Digits typed on the parental numeric pad, capped at 4 by enterPasswordDigit.
     * requestParentalPassword and removeParentalControlPane reset it to empty.
     */
    public final StringBuilder passwordInput = new StringBuilder();
    /**
     * Set by requestParentalPassword together with the action that a correct entry will run.
     */
    public boolean verifyPassword = true;
    /**
     * Posted 500 ms after the fourth digit. Any earlier posting is removed first, so only one
     * check is queued.
     */
    public final Runnable passwordCheckTask = new PasswordCheckTask(this);
    public boolean buffering = false;
    /**
     * Recorded by showMenu so that hideMenu can bring the buttons pane back when the menu closes.
     */
    public boolean buttonsPaneWasVisible = false;
    /**
     * Reset to true each time showMenu builds a new menu pane.
     */
    public boolean menuFresh = true;

    static {
        DEFAULT_STATE = 0;
    }

    public final void showNewMessages() {
        // The badge appears only in ADVANCED mode with account info enabled, while the pager or
        // buttons pane is on screen. The visibility check stops the fade-in from restarting while
        // the badge is already shown.
        if (active) {
            DeviceAuthenticator authenticator = activity.authenticator;
            if (authenticator.showAccountInfo && DeviceAuthenticator.UiMode.ADVANCED.equals(authenticator.uiMode)
                    && (channelPagerContainer.getVisibility() == View.VISIBLE
                    || buttonsPane.getVisibility() == View.VISIBLE)) {
                int unread = activity.messageLoader.unreadCount;
                if (unread > 0 && newMessageBadge.getVisibility() != View.VISIBLE) {
                    // Exactly one unread message uses the singular string; two or more use the
                    // formatted plural with the count.
                    if (unread == 1) {
                        newMessageCount.setText(R.string.new_message);
                    } else {
                        newMessageCount.setText(getString(R.string.new_messages, Integer.valueOf(unread)));
                    }
                    newMessageBadge.startAnimation(fadeIn);
                    newMessageBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void showReminder(Reminder bookmark) {
        if (active) {
            Channel channel = activity.epgManager.getChannelById(bookmark.channelId);
            // No reminder is shown for a channel that is not known or that is already playing.
            if (channel == null || channel.equals(((PlayerController) playerController).getCurrentMedia())) {
                return;
            }
            Programme programme = channel.getCurrentProgram();
            // The reminder fires only while its programme is the channel's current one, matched by
            // start time. A stale reminder for an earlier or later programme is dropped.
            if (programme == null || programme.startTime != bookmark.startTime) {
                return;
            }

            // The first reminder clears every other pane and inflates the container. Later
            // reminders are added to the same container.
            if (reminderPane == null) {
                hideChannelPager(true, true);
                hideButtonsPane();
                hideRecordingList(false);
                hideEpg(false);
                hideSynopsis(false);
                hideMenu();
                hideOverlayPane();
                reminderPane = (LinearLayout) getLayoutInflater().inflate(R.layout.container_reminder, rootView, false);
                // A click anywhere on the container hides the reminders.
                reminderPane.setOnClickListener(new HideRemindersClickListener(this));
                rootView.addView(reminderPane);
                reminderPane.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
            }

            LinearLayout reminder = (LinearLayout) getLayoutInflater().inflate(R.layout.item_reminder, rootView, false);
            String date = Formats.longDateFormat.format(programme.startTime);
            // Upper-cases only the first character of the formatted date and leaves the rest as
            // the formatter produced it.
            date = date.substring(0, 1).toUpperCase() + date.substring(1);
            // The play button carries the programme as its tag for its click listener.
            reminder.findViewById(R.id.reminderPlay).setTag(programme);
            reminder.findViewById(R.id.reminderPlay).setOnClickListener(new SelectItemClickListener(this));
            ImageView icon = (ImageView) reminder.findViewById(R.id.channelLogo);
            TextView number = (TextView) reminder.findViewById(R.id.channelNumber);
            TextView channelName = (TextView) reminder.findViewById(R.id.channelName);
            TextView title = (TextView) reminder.findViewById(R.id.title);
            TextView dateText = (TextView) reminder.findViewById(R.id.date);
            TextView time = (TextView) reminder.findViewById(R.id.time);
            ImageView rating = (ImageView) reminder.findViewById(R.id.age);

            String logoUrl = programme.channel.iconUrl;
            // Without a channel logo URL, the bundled icon_channel drawable is decoded instead.
            if (logoUrl != null) {
                Glide.with(this).load(logoUrl).into(icon);
            } else {
                icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel));
            }
            number.setText(programme.channel.number);
            channelName.setText(programme.channel.name);

            // Restricted programmes show a placeholder title, but the channel, date and time stay
            // visible.
            if (activity.parentalControl.isAllowed(programme)) {
                title.setText(programme.title);
            } else {
                title.setText(R.string.program_restricted);
            }
            dateText.setText(date);

            time.setText(String.format("%s - %s.", Formats.timeFormat.format(programme.startTime),
                    Formats.timeFormat.format(programme.endTime)));
            // The drawable name comes from the lower-cased rating label, so label "L" looks up
            // icon_rating_l in this package.
            int iconId = getResources().getIdentifier("icon_rating_" + programme.ratingLabel.toLowerCase(), "drawable",
                    requireContext().getPackageName());
            rating.setImageResource(iconId);
            LinearLayout reminderList = reminderPane.findViewById(R.id.reminderContainer);
            // With three or more reminders already listed, the oldest one at index 0 is dropped,
            // so three are listed after the add.
            if (reminderList.getChildCount() > 2) {
                reminderList.removeViewAt(0);
            }
            reminderList.addView(reminder);
            // Focus goes to the newest reminder so that OK plays it straight away.
            reminder.findViewById(R.id.reminderPlay).requestFocus();
        }
    }

    /**
     * Returns at once when no recording list is open, because the container only exists while it
     * is.
     */
    public void showRecordingChannelList() {
        if (recordingChannelListContainer == null) return;
        Channel channel = recordingsAdapter.filterChannel;
        // Adapter positions sit one after the channel index. A null filter for continue watching
        // gives indexOf -1 and so position 0, and channel index 4 gives position 5.
        int position = channelListAdapter.channels.indexOf(channel);
        int offset = position + 1;
        recordingChannelList.scrollToPosition(offset);
        // Focus is requested 200 ms later, after the scroll has laid out the target row.
        uiHandler.postDelayed(new FocusRecyclerItemTask(this, offset), 200L);
        recordingChannelListContainer.setVisibility(View.VISIBLE);
        // The slide animation runs only in touch mode. With a D-pad the list just appears.
        if (rootView.isInTouchMode()) {
            recordingChannelListContainer.startAnimation(slideInLeft);
        }
    }

    /**
     * Does nothing when a recording list is already open. The pane is built fresh on each open and
     * dropped by hideRecordingList.
     */
    public final void showRecordingList() {
        Playable currentMedia = ((PlayerController) playerController).getCurrentMedia();
        if (recordingListPane == null) {
            hideNewMessageBadge();
            // The buttons pane and parental pane fade out instead of being restored later.
            // hideRecordingList(true) brings the buttons pane back.
            buttonsPane.startAnimation(fadeOut);
            buttonsPane.setVisibility(View.GONE);
            if (parentalControlPane != null) {
                parentalControlPane.startAnimation(fadeOut);
                parentalControlPane.setVisibility(View.GONE);
            }
            Channel channel = null;
            if (currentMedia instanceof Channel) {
                channel = (Channel) currentMedia;
            } else if (currentMedia instanceof ScheduledProgramme) {
                channel = ((ScheduledProgramme) currentMedia).channel;
            }

            // The list is only filtered by channels that have recordings
            Channel targetChannel = null;
            // A playing channel without catch-up also falls back to null, which loadRecordingList
            // shows as the unfiltered continue-watching list.
            if (channel == null || channel.hasCatchUp) {
                targetChannel = channel;
            }

            recordingListPane = (RelativeLayout) getLayoutInflater().inflate(R.layout.container_recording_list, rootView, false);
            recordingListPane.findViewById(R.id.recordingListClose).setOnClickListener(new RecordingListCloseClick(this));
            // The close button cannot take D-pad focus, but touch can still click it.
            recordingListPane.findViewById(R.id.recordingListClose).setFocusable(false);
            recordingListPane.findViewById(R.id.headerClickable).setOnClickListener(new RecordingChannelListToggleListener(this));
            ((TextView) recordingListPane.findViewById(R.id.recordingListClock)).setText(clockText);
            // Registered so refreshChannels keeps this header clock current until
            // hideRecordingList removes it.
            synchronized (clockViews) {
                clockViews.add((TextView) recordingListPane.findViewById(R.id.recordingListClock));
            }
            recordingChannelListContainer = recordingListPane.findViewById(R.id.recordingChannelListContainer);
            recordingChannelList = recordingListPane.findViewById(R.id.recordingChannelList);
            recordingList = recordingListPane.findViewById(R.id.recordingListContainer);
            recordingChannelListContainer.setOnClickListener(new HideRecordingChannelListClickListener(this));
            // The recordings are shown in 4 columns.
            recordingLayoutManager = new FocusableGridLayoutManager(requireContext(), 4);
            recordingsAdapter = new RecordingsAdapter(this);
            recordingList.setHasFixedSize(true);
            recordingList.setPreserveFocusAfterLayout(true);
            recordingList.setLayoutManager(recordingLayoutManager);
            recordingList.setItemAnimator(new DefaultItemAnimator());
            // The scroll listener is given the same adapter and layout manager that the list uses.
            recordingList.addOnScrollListener(new RecordingsAdapter.RecordingsScrollListener(recordingsAdapter, recordingLayoutManager));
            recordingList.setAdapter(recordingsAdapter);
            // The channel list is built with the grid so showRecordingChannelList can scroll and
            // focus it later.
            channelListAdapter = new ChannelListAdapter(this, recordingChannelList);
            recordingChannelList.setAdapter(channelListAdapter);
            recordingChannelList.setHasFixedSize(true);
            recordingChannelList.setPreserveFocusAfterLayout(true);
            recordingChannelList.setLayoutManager(new GridLayoutManager(getContext(), 1));
            recordingChannelList.setItemAnimator(new DefaultItemAnimator());
            rootView.addView(recordingListPane);
            recordingListPane.startAnimation(slideInBottom);
            recordingListPane.requestFocus();
            // Runs last because loadRecordingList returns early while recordingListPane is null
            // and needs recordingsAdapter in place.
            loadRecordingList(targetChannel);
        }
    }

    /**
     * Pages are offset by one from the adapter's channel list, so channel index i sits on page i +
     * 1. A channel missing from the list gives index -1 and so page 0. Pages 0 and getCount() - 1 lie
     * outside the range of channel pages.
     */
    public final void selectChannelPage(Channel channel) {
        int position = channelPagerAdapter.channels.indexOf(channel) + 1;
        // Moving from the first channel page to the last goes to page 0 instead, and moving from
        // the last to the first goes to page getCount() - 1, so the pager moves one step rather than
        // across every page. If getCount() returns 7, leaving page 1 for channel index 4 (page 5, which
        // is getCount() - 2) lands on page 0.
        if (channelPager.getCurrentItem() == 1 && position == channelPagerAdapter.getCount() - 2) {
            position = 0;
        } else if (channelPager.getCurrentItem() == channelPagerAdapter.getCount() - 2 && position == 1) {
            position = channelPagerAdapter.getCount() - 1;
        }
        // Passing false jumps straight to the page without a scroll animation.
        channelPager.setCurrentItem(position, false);
    }

    /**
     * Codes 300, 400 and 500 wake a thread waiting on authenticator.authThreadRef. For 300 and 400 the
     * state changes inside the same synchronized block, so the woken waiter already sees the new
     * state. 500 wakes the waiter without changing the state and also posts a task to the UI. 600
     * and 700 only post UI tasks, and any other code is ignored.
     */
    @Override
    public void onStreamError(int resultCode) {
        switch (resultCode) {
            case 300: {
                DeviceAuthenticator authenticator = activity.authenticator;
                // notify must be called while holding the object's monitor, or Java throws
                // IllegalMonitorStateException. It wakes a single waiting thread.
                synchronized (authenticator.authThreadRef) {
                    authenticator.setState(DeviceAuthenticator.AuthState.INITIAL);
                    authenticator.authThreadRef.notify();
                }
                break;
            }

            case 400: {
                DeviceAuthenticator authenticator = activity.authenticator;
                synchronized (authenticator.authThreadRef) {
                    authenticator.setState(DeviceAuthenticator.AuthState.INACTIVE);
                    authenticator.authThreadRef.notify();
                }
                break;
            }

            case 500: {
                // The unavailable message is queued for the UI before the waiting thread is woken.
                uiHandler.post(new ShowUnavailableTask(this));
                DeviceAuthenticator authenticator = activity.authenticator;
                synchronized (authenticator.authThreadRef) {
                    authenticator.authThreadRef.notify();
                }
                break;
            }

            case 600:
                uiHandler.post(new ShowDeviceMessage(this));
                break;

            case 700:
                uiHandler.post(new NetworkMessageRunnable(this));
                break;

            default:
                break;
        }
    }

    /**
     * Opens or refreshes the synopsis pane for item, and does nothing while isRemoving() is true. Programmes
     * for which canShow is false get a placeholder title and synopsis and no banner image.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void showSynopsis(PlaybackItem item) {
        if (!isRemoving()) {
            // This is evaluated once, up front; it chooses between real and placeholder text and
            // whether the banner loads.
            boolean isPlayable = activity.parentalControl.isAllowed(item.programme);
            returnToPager = false;
            // If the user paged the pager to a different channel than the one playing, closing the
            // synopsis returns to the pager.
            if (channelPagerContainer.getVisibility() == View.VISIBLE) {
                Channel currentChannel = channelPagerAdapter.getChannelAt(currentPage);
                if (currentChannel != null
                        && !currentChannel.equals(((PlayerController) playerController).getCurrentMedia())) {
                    returnToPager = true;
                }
            }
            if (parentalControlPane != null) {
                parentalControlPane.startAnimation(fadeOut);
                parentalControlPane.setVisibility(View.GONE);
            }
            hideNewMessageBadge();
            hideChannelDisplay(false);
            hideChannelPager(true, true);

            // The return focus and hidden pane are captured only when the synopsis is not already
            // showing. Moving between programmes inside an open synopsis therefore keeps the pane
            // that was there first.
            if (synopsisPane == null || synopsisPane.getVisibility() != View.VISIBLE) {
                synopsisReturnFocus = rootView.findFocus();
                if (recordingListPane != null && recordingListPane.getVisibility() == View.VISIBLE) {
                    synopsisHiddenPane = recordingListPane;
                } else if (epgContainer.getVisibility() == View.VISIBLE) {
                    synopsisHiddenPane = epgContainer;
                } else if (buttonsPane.getVisibility() == View.VISIBLE) {
                    synopsisHiddenPane = buttonsPane;
                } else {
                    synopsisHiddenPane = null;
                }
                if (synopsisHiddenPane != null && synopsisHiddenPane.getVisibility() == View.VISIBLE) {
                    synopsisHiddenPane.startAnimation(fadeOut);
                    synopsisHiddenPane.setVisibility(View.GONE);
                }
            }

            if (synopsisPane == null) {
                synopsisPane = (ViewGroup) getLayoutInflater().inflate(R.layout.container_synopsis, rootView, false);
                // Swipes invert horizontally: swiping left calls navigateRight (next programme)
                // and swiping right calls navigateLeft (previous). Swiping down calls
                // navigateDown, which walks to the previous channel.
                synopsisPane.setOnTouchListener(new SwipeTouchListener(getContext()) {
                    @Override
                    public boolean onSwipeDown() {
                        return navigateDown();
                    }

                    @Override
                    public boolean onSwipeLeft() {
                        return navigateRight();
                    }

                    @Override
                    public boolean onSwipeRight() {
                        return navigateLeft();
                    }

                    @Override
                    public boolean onSwipeUp() {
                        return navigateUp();
                    }
                });
                // The pane starts GONE so that the visibility check near the end plays the
                // slide-in on its first showing.
                synopsisPane.setVisibility(View.GONE);
                synopsisPane.findViewById(R.id.synopsisClose).setOnClickListener(new SynopsisCloseClickListener(this));
                rootView.addView(synopsisPane);
                // Added once on inflation; updateSynopsisAction retags this button each time the
                // item changes.
                synopsisPane.findViewById(R.id.synopsisPlay).setOnClickListener(new SynopsisActionClickListener(this));
                ((TextView) synopsisPane.findViewById(R.id.synopsisHeaderClock)).setText(clockText);
                synchronized (clockViews) {
                    clockViews.add((TextView) synopsisPane.findViewById(R.id.synopsisHeaderClock));
                }
            }
            // The item is kept as the tag. refreshChannels, updateSynopsisAction and the navigate
            // methods read it back.
            synopsisPane.setTag(item);
            TextView headerTitle = (TextView) synopsisPane.findViewById(R.id.headerTitle);
            TextView programTypeText = (TextView) synopsisPane.findViewById(R.id.programType);
            ImageView channelBackground = (ImageView) synopsisPane.findViewById(R.id.channelLogo);
            ProgressBar synopsisProgress = (ProgressBar) synopsisPane.findViewById(R.id.synopsisProgressBar);
            RatingBar ratingBar = (RatingBar) synopsisPane.findViewById(R.id.ratingBar);
            ImageView bannerIcon = (ImageView) synopsisPane.findViewById(R.id.synopsisIcon);
            ImageView channelIcon = (ImageView) synopsisPane.findViewById(R.id.synopsisChannelIcon);
            TextView titleText = (TextView) synopsisPane.findViewById(R.id.title);
            TextView dateText = (TextView) synopsisPane.findViewById(R.id.date);
            TextView timeText = (TextView) synopsisPane.findViewById(R.id.time);
            TextView categoryText = (TextView) synopsisPane.findViewById(R.id.category);
            TextView summary = (TextView) synopsisPane.findViewById(R.id.synopsis);
            TextView castText = (TextView) synopsisPane.findViewById(R.id.actors);
            TextView directorText = (TextView) synopsisPane.findViewById(R.id.director);
            TextView countryText = (TextView) synopsisPane.findViewById(R.id.country);
            TextView yearText = (TextView) synopsisPane.findViewById(R.id.year);
            ImageView ageRating = (ImageView) synopsisPane.findViewById(R.id.age);
            headerTitle.setText(String.format("%s %s", item.programme.channel.number, item.programme.channel.name));

            int programTypeRes;
            // Labels are chosen in order: any recording, then anything already started (live),
            // then the channel's next programme. Anything else is sorted by its start relative to
            // the end of today and of tomorrow.
            if (item.programme instanceof ScheduledProgramme) {
                programTypeRes = R.string.recording;
            } else if (item.startTime <= System.currentTimeMillis()) {
                programTypeRes = R.string.live;
            } else {
                Programme nextProgramme = item.programme.channel.getNextProgram();
                if (nextProgramme != null && nextProgramme.startTime == item.startTime) {
                    programTypeRes = R.string.next;
                } else {
                    Calendar startTime = Calendar.getInstance();
                    startTime.setTimeInMillis(item.startTime);
                    Calendar tonight = Calendar.getInstance();
                    // This is 23:59:59.999 today on the device clock.
                    tonight.set(Calendar.HOUR_OF_DAY, 23);
                    tonight.set(Calendar.MINUTE, 59);
                    tonight.set(Calendar.SECOND, 59);
                    tonight.set(Calendar.MILLISECOND, 999);
                    // If it is 20:00 now, a start at 22:00 today gives later_on. A start at 09:00
                    // tomorrow gives tomorrow, and anything later gives soon.
                    if (tonight.getTimeInMillis() > startTime.getTimeInMillis()) {
                        programTypeRes = R.string.later_on;
                    } else {
                        Calendar tomorrowEnd = Calendar.getInstance();
                        tomorrowEnd.set(Calendar.HOUR_OF_DAY, 23);
                        tomorrowEnd.set(Calendar.MINUTE, 59);
                        tomorrowEnd.set(Calendar.SECOND, 59);
                        tomorrowEnd.set(Calendar.MILLISECOND, 999);
                        tomorrowEnd.add(Calendar.DATE, 1);
                        programTypeRes = tomorrowEnd.getTimeInMillis() > startTime.getTimeInMillis()
                                ? R.string.tomorrow : R.string.soon;
                    }
                }
            }
            programTypeText.setText(programTypeRes);

            synopsisProgress.setProgress(item.programme.getProgress());
            String channelLogo = item.programme.channel.iconUrl;
            // The channel logo goes into both the background view and the small icon, with the
            // bundled drawable as fallback for each.
            if (channelLogo != null) {
                Glide.with(this).load(channelLogo).into(channelBackground);
            } else {
                channelBackground.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel));
            }
            channelIcon.setVisibility(View.VISIBLE);
            if (channelLogo != null) {
                Glide.with(this).load(channelLogo).into(channelIcon);
            } else {
                channelIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel));
            }
            // The listener method onResourceReady hides the channel icon. Restricted items and items without an
            // image keep the icon.
            if (isPlayable && item.imageUrl != null) {
                FragmentActivity hostActivity = requireActivity();
                Glide
                        .with(hostActivity)
                        .load(item.imageUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                             DataSource dataSource, boolean isFirstResource) {
                                channelIcon.setVisibility(View.GONE);
                                // Returning false lets Glide go on and put the image into
                                // bannerIcon.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                             boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(bannerIcon);
            }

            String date = Formats.longDateFormat.format(item.startTime);
            date = date.substring(0, 1).toUpperCase() + date.substring(1);
            ratingBar.setRating(item.starRating);
            // Lifting the limits before layout lets the listener below measure the full height the
            // text gets.
            summary.setMaxLines(Integer.MAX_VALUE);
            summary.setEllipsize(null);
            if (isPlayable) {
                titleText.setText(item.displayTitle);
                summary.setText(item.description);
            } else {
                titleText.setText(R.string.program_restricted);
                summary.setText(R.string.program_restricted);
            }

            // Limit the synopsis to the lines that fit once it has been laid out
            summary.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so it runs once per showSynopsis call.
                    summary.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Integer division of the pane height by the line height. A 300 px view with
                    // 40 px lines allows 7 lines, and the last one ends with an ellipsis.
                    summary.setMaxLines(summary.getHeight() / summary.getLineHeight());
                    summary.setEllipsize(TextUtils.TruncateAt.END);
                }
            });
            dateText.setText(date);
            timeText.setText(String.format("%s - %s.", Formats.timeFormat.format(item.startTime),
                    Formats.timeFormat.format(item.endTime)));
            categoryText.setText(item.category);
            castText.setText(item.cast);
            directorText.setText(item.director);
            countryText.setText(item.country);
            yearText.setText(item.year);
            // The rating drawable is looked up by name the same way showReminder does it, from the
            // lower-cased label.
            String drawableName = "icon_rating_" + item.ageRating.toLowerCase();
            int ratingRes = getResources().getIdentifier(drawableName, "drawable", requireContext().getPackageName());
            ageRating.setImageResource(ratingRes);
            // Sets the main button to watch, add reminder or remove reminder for this item.
            updateSynopsisAction(item);

            // Only the first showing animates. A refresh of a visible synopsis just updates its
            // content. bringToFront puts the pane above panes added after it.
            if (synopsisPane.getVisibility() != View.VISIBLE) {
                synopsisPane.startAnimation(slideInBottom);
                synopsisPane.setVisibility(View.VISIBLE);
                synopsisPane.bringToFront();
            }
            // Focus returns to the action button even when the pane was already open.
            synopsisPane.findViewById(R.id.synopsisPlay).requestFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The six animations are loaded once and reused by every pane that fades or slides.
        fadeIn = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_out);
        slideInBottom = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_bottom);
        slideOutBottom = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_bottom);
        slideInLeft = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_left);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_video, container, false);
        mediaMessage = (TextView) rootView.findViewById(R.id.mediaMessage);
        newMessageBadge = (ViewGroup) rootView.findViewById(R.id.newMessageIcon);
        newMessageCount = (TextView) rootView.findViewById(R.id.newMessageCount);
        timeDisplay = (TextView) rootView.findViewById(R.id.timeDisplay);
        channelDisplay = (TextView) rootView.findViewById(R.id.channelDisplay);
        infoMessage = (TextView) rootView.findViewById(R.id.infoMessage);
        bufferingIndicator = (ProgressBar) rootView.findViewById(R.id.buffering);
        channelPagerContainer = (RelativeLayout) rootView.findViewById(R.id.channelPagerContainer);
        channelPager = (ViewPager) rootView.findViewById(R.id.channelPager);
        recordingPane = (ViewGroup) rootView.findViewById(R.id.recordingPane);
        infoAudio = (TextView) rootView.findViewById(R.id.infoAudio);
        infoSubtitle = (TextView) rootView.findViewById(R.id.infoSubtitle);
        epgContainer = (FrameLayout) rootView.findViewById(R.id.fragmentEpgContainer);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // EpgFragment is added as a child of this fragment. commitAllowingStateLoss does not throw
        // if the state was already saved.
        transaction.add(R.id.fragmentEpgContainer,
                fragmentManager.getFragmentFactory().instantiate(requireActivity().getClassLoader(), EpgFragment.class.getName()));
        transaction.commitAllowingStateLoss();
        newMessageBadge.setOnClickListener(new OpenMessagesClickListener(this));
        RecyclerView lastWatchedGrid = (RecyclerView) rootView.findViewById(R.id.channelLastWatchedGrid);
        TextView lastWatchedMessage = (TextView) rootView.findViewById(R.id.channelLastWatchedMessage);
        TextView tapAndHoldToRemove = (TextView) rootView.findViewById(R.id.tapAndHoldToRemove);
        watchingChannelsAdapter = new WatchingChannelsAdapter(this, lastWatchedMessage, tapAndHoldToRemove);
        // The last-watched channels are shown in 10 columns.
        lastWatchedGrid.setLayoutManager(new GridLayoutManager(getContext(), 10, GridLayoutManager.VERTICAL, false));
        lastWatchedGrid.setAdapter(watchingChannelsAdapter);
        buttonsPane = (LinearLayout) rootView.findViewById(R.id.buttonsPane);
        buttonsPane.findViewById(R.id.buttonsPaneBack).setOnClickListener(new HideButtonsPaneClick(this));
        buttonsPane.findViewById(R.id.buttonsPaneSynopsis).setOnClickListener(new ShowSynopsisClickListener(this));
        buttonsPane.findViewById(R.id.buttonsPaneGuide).setOnClickListener(new ShowEpgClick(this));
        buttonsPane.findViewById(R.id.buttonsPaneAudio).setOnClickListener(new AudioButtonClick(this));
        buttonsPane.findViewById(R.id.buttonsPaneSubtitle).setOnClickListener(new SubtitleButtonClick(this));
        buttonsPane.findViewById(R.id.buttonsPaneStartOver).setOnClickListener(new RecordClick(this));
        buttonsPane.findViewById(R.id.buttonsPaneRecordings).setOnClickListener(new ShowRecordingListClick(this));
        buttonsPane.findViewById(R.id.buttonsPaneMenu).setOnClickListener(new ShowMenuClick(this));
        rootView.findViewById(R.id.channelPagerAudioPane).setOnClickListener(new AudioPaneClickListener(this));
        rootView.findViewById(R.id.channelPagerSubtitlePane).setOnClickListener(new SubtitlePaneClickListener(this));
        channelPagerAdapter = new EpgPagerAdapter(this);
        channelPager.setAdapter(channelPagerAdapter);
        ViewPager pager = channelPager;
        // The pager's listener list may not exist yet. This fragment adds itself here and onDestroyView()
        // removes it again.
        pager.addOnPageChangeListener(this);
        // This restores the page last stored by onPageSelected.
        channelPager.setCurrentItem(currentPage, false);
        rootView.findViewById(R.id.showButtonsPane).setOnClickListener(new ShowPanelClickListener(this));
        rootView.findViewById(R.id.recordPause).setOnClickListener(new PlayPauseClick(this));
        rootView.findViewById(R.id.recordStepBackward).setOnClickListener(new StepBackwardClick(this));
        rootView.findViewById(R.id.recordNext).setOnClickListener(new NextChannelClickListener(this));
        rootView.findViewById(R.id.recordRewind).setOnClickListener(new SeekBackwardClickListener(this));
        rootView.findViewById(R.id.recordForward).setOnClickListener(new SeekForwardClickListener(this));
        ((SeekBar) recordingPane.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Only drags by the user push back the 5-second hide timer. Progress updates from
                // playback do not.
                if (fromUser) {
                    scheduleHideBar();
                }
                progress = value;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayerListener control = playerController;
                // The bar runs from 0 to 100. Progress 25 gives 0.25, which seeks to a quarter of
                // the value controller.player.getDuration() returns.
                float fraction = progress / 100.0F;
                PlayerController controller = (PlayerController) control;
                // This is wall-clock time, compared with controller.lastSeekTime for the
                // half-second window.
                long time = new Date().getTime();
                long lastSeek = controller.lastSeekTime;
                // Ignore seeks that follow each other within half a second
                if (lastSeek == 0L || time - lastSeek > 500L) {
                    controller.lastSeekTime = time;
                    controller.seekTo((long) (controller.player.getDuration() * fraction));
                    Playable media = controller.currentMediaRef.get();
                    // The status report is posted on the controller's handler with the media read
                    // just before.
                    controller.handler.post(new StatusReporter(controller, media));
                }
                // Cleared whether or not the seek ran, so a skipped seek does not leave the flag
                // set.
                seeking = false;
            }
        });
        PlayerView playerView = (PlayerView) rootView.findViewById(R.id.videoSurface);
        // The controller gets this fragment as its listener. The player callbacks further down
        // come from it.
        playerController = new PlayerController(this, playerView);
        View videoSurface = playerView.getVideoSurfaceView();
        // PlayerView returns no surface view when it is configured without one. In that case no
        // swipe or click handling is installed.
        if (videoSurface != null) {
            videoSurface.setOnTouchListener(new SwipeTouchListener(getContext()) {
                @Override
                public boolean onSwipeDown() {
                    // Clearing userPaging makes the pager follow the new channel the next time it
                    // shows.
                    userPaging = false;
                    ((PlayerController) playerController).nextChannel();
                    return true;
                }

                @Override
                public boolean onSwipeLeft() {
                    PlayerController controller = (PlayerController) playerController;
                    if (controller.isSeekable()) {
                        // Horizontal swipes jump 20 seconds forward or back, only when the media
                        // is seekable.
                        controller.seekTo(controller.player.getCurrentPosition() + 20000L);
                    }
                    return true;
                }

                @Override
                public boolean onSwipeRight() {
                    PlayerController controller = (PlayerController) playerController;
                    if (controller.isSeekable()) {
                        controller.seekTo(controller.player.getCurrentPosition() - 20000L);
                    }
                    return true;
                }

                @Override
                public boolean onSwipeUp() {
                    userPaging = false;
                    ((PlayerController) playerController).previousChannel();
                    return true;
                }
            });
            videoSurface.setOnClickListener(new VideoSurfaceClickListener(this));
        }
        // The player view is kept out of D-pad focus so focus stays on the panes.
        playerView.setFocusable(false);

        // The recording controls replace the channel pager when the controller already holds a
        // ScheduledProgramme.
        boolean isRecording = ((PlayerController) playerController).currentMediaRef.get() instanceof ScheduledProgramme;
        if (isRecording) {
            recordingPane.setVisibility(View.VISIBLE);
            channelPager.setVisibility(View.GONE);
        } else {
            recordingPane.setVisibility(View.GONE);
            channelPager.setVisibility(View.VISIBLE);
        }
        // Registered here and removed in onDestroyView. onListsChanged and onChannelUpdated arrive
        // through this listener.
        activity.epgManager.addListener(this);
        uiHandler.post(new MessagesRefresher(this));
        // Both helpers are created before applyUiMode, whose hideMenu path reaches
        // activity.authenticator.
        programNavigator = new RecordingRequester(this);
        reminders = new ReminderScheduler(this);
        PlayerActivity playerActivity = activity;
        DeviceAuthenticator.UiMode uiMode;
        // The UI mode is read under the lock of uiMode; code that writes it has to
        // hold the same lock.
        synchronized (playerActivity.uiMode) {
            uiMode = playerActivity.uiMode.get();
        }
        // The mode read under the lock is applied outside it, which keeps view work out of the
        // synchronized block.
        applyUiMode(uiMode);
        return rootView;
    }

    @Override
    public void refreshChannels() {
        // clockText is stored first so panes inflated later start with the current time.
        String time = clockText = Formats.timeFormat.format(new Date());
        if (timeDisplay != null) {
            timeDisplay.setText(time);
        }
        synchronized (clockViews) {
            for (TextView view : clockViews) {
                view.setText(clockText);
            }
        }
        if (channelPagerAdapter != null) {
            channelPagerAdapter.refresh();
        }
        // Only a visible synopsis is refreshed. updateSynopsisAction also turns a reminder button
        // into watch once the item's start time has passed.
        if (synopsisPane != null && synopsisPane.getVisibility() == View.VISIBLE) {
            PlaybackItem item = (PlaybackItem) synopsisPane.getTag();
            if (item != null) {
                ((ProgressBar) synopsisPane.findViewById(R.id.synopsisProgressBar))
                        .setProgress(item.programme.getProgress());
                updateSynopsisAction(item);
            }
        }
        // A null check because playerController is nulled in onDestroyView.
        if (playerController != null) {
            ((PlayerController) playerController).refreshPlayback();
        }
    }

    /**
     * Tears down what onCreateView() built: EpgFragment, listeners, the player and every view reference, and
     * finally unlinks the activity. The fields are null afterwards, so other methods here must not
     * run after it.
     */
    @Override
    public void onDestroyView() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The EPG fragment is removed only if it is not already on its way out. The transaction is
        // committed even when empty.
        Fragment epgFragment = (EpgFragment) fragmentManager.findFragmentById(R.id.fragmentEpgContainer);
        if (epgFragment != null && !epgFragment.isRemoving()) {
            transaction.remove(epgFragment);
        }
        epgContainer.removeAllViews();
        transaction.commitAllowingStateLoss();
        // This undoes the addListener in onCreateView while activity is still set.
        activity.epgManager.removeListener(this);
        // So do the tasks posted for the views, such as the player's buffering state.
        uiHandler.removeCallbacksAndMessages(null);
        // Clear the views of this context that the input method manager still references
        Context context = getContext();
        if (context != null) {
            InputMethodManager imm = null;
            try {
                imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            } catch (Throwable ex) {
            }

            if (imm != null) {
                // Every declared field of the input method manager is read by reflection. Any
                // field that holds a View from this fragment's context is set to null. A Throwable
                // on any field is swallowed, and the loop goes on with the next one.
                Field[] fields = imm.getClass().getDeclaredFields();
                for (Field field : fields) {
                    try {
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        Object fieldValue = field.get(imm);
                        if (fieldValue instanceof View) {
                            View view = (View) fieldValue;
                            // Views are matched by identity of their context, so views of other
                            // contexts are left in place.
                            if (view.getContext() == context) {
                                field.set(imm, null);
                            }
                        }
                    } catch (Throwable ex) {
                    }
                }
            }
        }
        // Release the player
        PlayerController controller = (PlayerController) playerController;
        // The view lets go of the player before release, then the controller's references are
        // nulled.
        controller.playerView.setPlayer(null);
        controller.player.release();
        controller.playerView = null;
        controller.host = null;
        controller.player = null;
        playerController = null;
        programNavigator.app = null;
        programNavigator = null;
        ReminderScheduler reminderScheduler = reminders;
        reminderScheduler.app = null;
        // The scheduler's app is nulled before its worker is stopped.
        reminderScheduler.stopWorker();
        reminders = null;
        // Undoes the listener registration made in onCreateView().
        channelPager.removeOnPageChangeListener(this);
        WatchingChannelsAdapter channelsAdapter = watchingChannelsAdapter;
        // The adapter unregisters from its channel store before its references are nulled.
        channelsAdapter.channelStore.removeListener(channelsAdapter);
        channelsAdapter.channels.clear();
        channelsAdapter.fragment = null;
        channelsAdapter.titleView = null;
        channelsAdapter.infoView = null;
        channelsAdapter.channelStore = null;
        EpgPagerAdapter pagerAdapter = channelPagerAdapter;
        // This reaches epgManager through pagerAdapter.fragment.activity, so it must run before
        // activity is nulled at the end of this method.
        pagerAdapter.fragment.activity.epgManager.removeListener(pagerAdapter);
        watchingChannelsAdapter = null;
        channelPagerAdapter = null;
        channelListAdapter = null;
        recordingsAdapter = null;
        mediaMessage = null;
        newMessageBadge = null;
        newMessageCount = null;
        rootView = null;
        timeDisplay = null;
        channelDisplay = null;
        infoMessage = null;
        bufferingIndicator = null;
        channelPagerContainer = null;
        channelPager = null;
        recordingPane = null;
        infoAudio = null;
        infoSubtitle = null;
        epgContainer = null;
        buttonsPane = null;
        overlayPane = null;
        overlayText = null;
        parentalControlPane = null;
        numericPad = null;
        parentalControlBlocked = null;
        passwordDigit1 = null;
        passwordDigit2 = null;
        passwordDigit3 = null;
        passwordDigit4 = null;
        synopsisPane = null;
        reminderPane = null;
        synopsisReturnFocus = null;
        synopsisHiddenPane = null;
        recordingListPane = null;
        recordingChannelList = null;
        recordingChannelListContainer = null;
        recordingList = null;
        recordingLayoutManager = null;
        menuPane = null;
        epgReturnFocus = null;
        epgHiddenPane = null;
        // Clock labels of the destroyed panes are dropped so refreshChannels no longer writes to
        // them.
        clockViews.clear();
        // The base class tears down only after every reference here has been nulled.
        super.onDestroyView();
        PlayerActivity playerActivity = activity;
        if (playerActivity != null) {
            // The activity's back-reference is cleared, then this fragment's own, after
            // super.onDestroyView.
            playerActivity.fragment = null;
            activity = null;
        }
    }

    @Override
    public void updateSynopsisAction(PlaybackItem item) {
        // Only the item currently tagged on the synopsis is updated. A stale item from a posted
        // refresh is ignored.
        if (synopsisPane != null && item.equals(synopsisPane.getTag())) {
            ImageView icon;
            int iconRes;
            // A programme that has not started yet, and is not a recording, offers add or remove
            // reminder instead of watch.
            if (!(item.programme instanceof ScheduledProgramme) && item.startTime > System.currentTimeMillis()) {
                // Programmes that have not started yet offer a reminder instead of playback
                ((TextView) synopsisPane.findViewById(R.id.synopsisPlayLabel)).setText(R.string.reminder);
                boolean scheduled = true;
                ReminderScheduler scheduler = reminders;
                // Takes scheduler.worker before scheduler.scheduled. Any other code that holds both
                // has to take them in the same order.
                synchronized (scheduler.worker) {
                    synchronized (scheduler.scheduled) {
                        // The scheduled map is keyed by channel id and holds reminder start times.
                        // No entry for the channel, or no matching time, means no reminder.
                        if (scheduler.scheduled.get(item.programme.channel.id) == null
                                || !scheduler.scheduled.get(item.programme.channel.id).contains(item.startTime)) {
                            scheduled = false;
                        }
                    }
                }
                View reminderIcon = synopsisPane.findViewById(R.id.iconReminder);
                if (scheduled) {
                    reminderIcon.setVisibility(View.VISIBLE);
                    // The button's tag string names the action its click will take: "delete",
                    // "insert" or "play".
                    synopsisPane.findViewById(R.id.synopsisPlay).setTag("delete");
                    icon = (ImageView) synopsisPane.findViewById(R.id.synopsisPlayIcon);
                    iconRes = R.drawable.icon_delete;
                } else {
                    reminderIcon.setVisibility(View.GONE);
                    synopsisPane.findViewById(R.id.synopsisPlay).setTag("insert");
                    icon = (ImageView) synopsisPane.findViewById(R.id.synopsisPlayIcon);
                    iconRes = R.drawable.icon_insert;
                }
            } else {
                synopsisPane.findViewById(R.id.iconReminder).setVisibility(View.GONE);
                synopsisPane.findViewById(R.id.synopsisPlay).setTag("play");
                ((TextView) synopsisPane.findViewById(R.id.synopsisPlayLabel)).setText(R.string.watch);
                icon = (ImageView) synopsisPane.findViewById(R.id.synopsisPlayIcon);
                iconRes = R.drawable.icon_player_play;
            }
            icon.setImageResource(iconRes);
        }
    }

    public final void commitChannelNumber() {
        PlayerListener control = playerController;
        // The number is looked up from the zero-padded text that onDigit built, such as "007".
        Channel channel = activity.epgManager.getChannelByNumberText(channelDisplay.getText().toString());
        // Hiding with commit false also cancels the pending 3-second task, so the channel is
        // played once.
        hideChannelDisplay(false);
        ((PlayerController) control).play(channel);
    }

    public final void enterPasswordDigit(char digit) {
        // All input is ignored while parental control reports a recent failure, that is, during
        // the lockout.
        if (!activity.parentalControl.isRecentlyFailed()) {
            boolean changed = false;
            // '<' deletes the last digit. On an empty input it does nothing and changes nothing.
            if (digit == '<') {
                if (passwordInput.length() > 0) {
                    passwordInput.setLength(passwordInput.length() - 1);
                    changed = true;
                }
            } else if (passwordInput.length() < 4) {
                passwordInput.append(digit);
                changed = true;
            }
            if (changed) {
                // Each field shows '*' while its position is filled, so three digits mask the
                // first three fields and leave the fourth blank.
                passwordDigit1.setText(passwordInput.length() >= 1 ? "*" : "");
                passwordDigit2.setText(passwordInput.length() >= 2 ? "*" : "");
                passwordDigit3.setText(passwordInput.length() >= 3 ? "*" : "");
                passwordDigit4.setText(passwordInput.length() != 4 ? "" : "*");
                // Reaching four digits starts the 500 ms check, so the last '*' is visible before
                // the result.
                if (passwordInput.length() == 4) {
                    uiHandler.removeCallbacks(passwordCheckTask);
                    uiHandler.postDelayed(passwordCheckTask, 500L);
                }
            }
        }
    }

    public void loadRecordingList(Channel channel) {
        RelativeLayout pane = recordingListPane;
        if (pane != null) {
            // A null channel means the unfiltered continue-watching list, which shows the hint on
            // removing items. Filtered lists hide it.
            if (channel == null) {
                ((ImageView) pane.findViewById(R.id.recordingListChannelLogo)).setImageResource(R.drawable.icon_channel);
                ((TextView) recordingListPane.findViewById(R.id.recordingListChannelName))
                        .setText(getString(R.string.continue_watching));
                recordingListPane.findViewById(R.id.recordingListInfoRemove).setVisibility(View.VISIBLE);
            } else {
                ((TextView) pane.findViewById(R.id.recordingListChannelName))
                        .setText(String.format("%s %s", channel.number, channel.name));
                recordingListPane.findViewById(R.id.recordingListInfoRemove).setVisibility(View.GONE);
                String logoUrl = channel.iconUrl;
                if (logoUrl != null) {
                    Glide.with(this).load(logoUrl)
                            .into((ImageView) recordingListPane.findViewById(R.id.recordingListChannelLogo));
                } else {
                    ((ImageView) recordingListPane.findViewById(R.id.recordingListChannelLogo))
                            .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel));
                }
            }
            RecordingsAdapter adapter = recordingsAdapter;
            // The old items are dropped before the loader starts, and totalCount -1 means the
            // total is not known yet.
            adapter.filterChannel = channel;
            adapter.recordings = new ArrayList<>();
            adapter.focusedView = null;
            adapter.totalCount = -1;
            adapter.notifyDataSetChanged();
            new RecordingsAdapter.LoadRecordingsThread(adapter, 0).start();
            // Choosing a channel from the side list closes that list as well.
            hideRecordingChannelList();
        }
    }

    public void hideButtonsPane() {
        if (buttonsPane.getVisibility() == View.VISIBLE) {
            LinearLayout pad = numericPad;
            if (pad != null) {
                // The parental numeric pad hides together with the buttons pane.
                pad.setVisibility(View.GONE);
            }
            buttonsPane.startAnimation(slideOutBottom);
            buttonsPane.setVisibility(View.GONE);
            // When playback is not running, the pager is shown so the screen is not left empty.
            // Otherwise the badge goes with the pane.
            if (active && !((PlayerController) playerController).isPlaying()) {
                showChannelPager(true);
            } else {
                hideNewMessageBadge();
            }
        }
    }

    @Override
    public void onPause() {
        // Only delegates. Playback state is handled in onStop instead.
        super.onPause();
    }

    public final void hideChannelDisplay(boolean commit) {
        if (channelDisplay.getVisibility() == View.VISIBLE) {
            // With commit true, commitChannelNumber plays the typed channel and itself calls back
            // here with false to hide the display.
            if (commit) {
                commitChannelNumber();
            } else {
                channelDisplay.startAnimation(fadeOut);
                channelDisplay.setVisibility(View.GONE);
                uiHandler.removeCallbacks(channelNumberTask);
                // With nothing playing or the player idle, dismissing the number opens the EPG
                // instead.
                if (((PlayerController) playerController).getCurrentMedia() == null
                        || ((PlayerController) playerController).isIdle()) {
                    showEpg();
                }
            }
        }
    }

    public final void hideChannelPager(boolean force, boolean hideBadge) {
        RelativeLayout container = channelPagerContainer;
        if (container != null && container.getVisibility() == View.VISIBLE) {
            // userPaging and the hide timer are reset whenever the pager is visible, even when the
            // pager stays up.
            userPaging = false;
            uiHandler.removeCallbacks(hideChannelPagerTask);
            // Without force, the pager hides only while playback runs, so it stays over stopped or
            // paused video.
            if (force || ((PlayerController) playerController).isPlaying()) {
                if (hideBadge) {
                    hideNewMessageBadge();
                }
                channelPagerContainer.startAnimation(slideOutBottom);
                channelPagerContainer.setVisibility(View.GONE);
            }
        }
    }

    public void hideEpg(boolean restore) {
        if (epgContainer.getVisibility() == View.VISIBLE) {
            EpgFragment epgFragment = (EpgFragment) getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
            if (epgFragment != null) {
                // The category panel is closed before the container slides away.
                epgFragment.hideCategoryPanel();
            }
            PlayerController controller = (PlayerController) playerController;
            // When the player is idle or has no media, the controller is asked to update as the
            // guide closes.
            if (controller.isIdle() || controller.currentMediaRef.get() == null) {
                controller.requestUpdate();
            }
            epgContainer.startAnimation(slideOutBottom);
            epgContainer.setVisibility(View.GONE);
            if (active) {
                View hiddenPane;
                // With restore, the pane hidden by showEpg fades back with its focus. Otherwise,
                // if nothing is playing, the pager is shown.
                if (restore && (hiddenPane = epgHiddenPane) != null) {
                    hiddenPane.startAnimation(fadeIn);
                    epgHiddenPane.setVisibility(View.VISIBLE);
                    View focus = epgReturnFocus;
                    if (focus != null) {
                        focus.requestFocus();
                    }
                } else if (!controller.isPlaying()) {
                    showChannelPager(true);
                }
                if (parentalControlPane != null) {
                    parentalControlPane.startAnimation(fadeIn);
                    parentalControlPane.setVisibility(View.VISIBLE);
                }
                showNewMessages();
            }
            // Both fields are cleared even when inactive, so a later showEpg starts clean.
            epgHiddenPane = null;
            epgReturnFocus = null;
        }
    }

    @Override
    public void onListsChanged(List<Channel> channels, List<Channel> otherChannels, List<ChannelGenre> groups) {
        Playable media = ((PlayerController) playerController).getCurrentMedia();
        boolean isChannel = media instanceof Channel;
        // A playing channel that vanished from both lists is treated as nothing playing. While the
        // current channel remains listed, nothing happens.
        if (isChannel && !channels.contains(media) && !otherChannels.contains(media)) {
            media = null;
        }
        if (media == null) {
            // Fallback order: the last channel id (only ids above 0), then channel "000", then the
            // stored "lastChannel" number, then the first entry of tvChannels.
            if (activity.getChannelId() > 0) {
                PlayerActivity playerActivity = activity;
                media = playerActivity.epgManager.getChannelById(playerActivity.getChannelId());
            }
            if (media == null) {
                media = activity.epgManager.getChannelByNumberText("000");
                // The stored number is tried when "000" is missing. It is also tried during the
                // hour (3600000 ms) after activity.stopTime even if "000" exists, and then
                // it wins when found. For example, 10 minutes after a stop with "000" present and
                // "012" stored, channel 012 is played.
                if (media == null || System.currentTimeMillis() - activity.stopTime < 3600000L) {
                    String lastChannel = settings.getOrCreateSetting("Setup", "lastChannel").value;
                    if (lastChannel != null) {
                        media = activity.epgManager.getChannelByNumberText(lastChannel);
                    }
                }
            }
            if (media == null) {
                Map.Entry<String, Channel> entry = activity.epgManager.tvChannels.firstEntry();
                media = entry != null ? entry.getValue() : null;
            }
            // Playback of the chosen channel is posted to the UI handler. media can still be null
            // when tvChannels is empty.
            uiHandler.post(new PlayInitialChannelTask(this, media));
        }
    }

    @Override
    public void onResume() {
        // Only delegates; onStart does the refresh.
        super.onResume();
    }

    /**
     * authenticator.stopHashThread is called even when no menu is open.
     */
    public final void hideMenu() {
        activity.authenticator.stopHashThread();
        RelativeLayout pane = menuPane;
        if (pane != null) {
            TextView clock = (TextView) pane.findViewById(R.id.menuHeaderClock);
            synchronized (clockViews) {
                // Clock unregistration happens at once, before the slide-out animation.
                clockViews.remove(clock);
            }
            // The parental pane's password action, parked by showMenu, becomes pending again.
            pendingPasswordAction = savedPasswordAction;
            savedPasswordAction = null;
            ViewGroup parentalPane = parentalControlPane;
            // The digit fields, pad and blocked label point back at the parental pane's own views,
            // which showMenu had switched to the menu's. The countdown restarts on that pane's
            // label.
            if (parentalPane != null) {
                passwordDigit1 = (TextView) parentalPane.findViewById(R.id.parentalControlDigit1);
                passwordDigit2 = (TextView) parentalControlPane.findViewById(R.id.parentalControlDigit2);
                passwordDigit3 = (TextView) parentalControlPane.findViewById(R.id.parentalControlDigit3);
                passwordDigit4 = (TextView) parentalControlPane.findViewById(R.id.parentalControlDigit4);
                numericPad = (LinearLayout) parentalControlPane.findViewById(R.id.parentalControlNumericPad);
                parentalControlBlocked = (TextView) parentalControlPane.findViewById(R.id.parentalControlBlocked);
                parentalControlBlocked.post(blockedCountdownTask);
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
            animation.setAnimationListener(new MenuAnimationListener(this) {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted rather than done inside the animation callback. menuPane
                    // is therefore still set until that task runs.
                    uiHandler.post(new RemoveMenuTask(this));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}
            });
            menuPane.startAnimation(animation);
            // The buttons pane comes back only if it was visible when the menu opened, focused on
            // its menu button.
            if (active && buttonsPaneWasVisible) {
                buttonsPane.startAnimation(fadeIn);
                buttonsPane.setVisibility(View.VISIBLE);
                buttonsPane.findViewById(R.id.buttonsPaneMenu).requestFocus();
                if (parentalControlPane != null) {
                    parentalControlPane.startAnimation(fadeIn);
                    parentalControlPane.setVisibility(View.VISIBLE);
                }
                showNumericPad();
                showNewMessages();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are refreshed and a player update is requested each time the fragment becomes
        // visible.
        refreshChannels();
        ((PlayerController) playerController).requestUpdate();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((PlayerController) playerController).setAutoPlay(false);
        // A parental unlock does not survive stopping. Restricted content needs the password
        // again.
        activity.parentalControl.unlocked = false;
    }

    public void hideRecordingChannelList() {
        RelativeLayout container = recordingChannelListContainer;
        if (container != null && container.getVisibility() == View.VISIBLE) {
            // Focus goes back to the last focused recording, or to the pane, before the list is
            // hidden.
            View focused = recordingsAdapter.focusedView;
            if (focused != null) {
                focused.requestFocus();
            } else {
                recordingListPane.requestFocus();
            }
            recordingChannelListContainer.setVisibility(View.GONE);
            // The slide-out runs only in touch mode, matching showRecordingChannelList.
            if (rootView.isInTouchMode()) {
                recordingChannelListContainer.startAnimation(slideOutLeft);
            }
        }
    }

    public final void hideSynopsis(boolean restore) {
        if (synopsisPane != null && synopsisPane.getVisibility() == View.VISIBLE) {
            TextView clock = (TextView) synopsisPane.findViewById(R.id.synopsisHeaderClock);
            synchronized (clockViews) {
                // Clock unregistration happens at once, before the animation ends.
                clockViews.remove(clock);
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
            animation.setAnimationListener(new SynopsisAnimationListener(this) {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The pane is removed by a posted task after the slide-out finishes.
                    uiHandler.post(new RemoveSynopsisTask(this));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}
            });
            synopsisPane.startAnimation(animation);
            synopsisPane.setVisibility(View.GONE);
            if (active) {
                // With restore, returnToPager wins over synopsisHiddenPane. Without either, the
                // pager appears only when no other pane is up and nothing plays.
                if (restore && (returnToPager || synopsisHiddenPane != null)) {
                    if (returnToPager) {
                        showChannelPager(false);
                    } else {
                        synopsisHiddenPane.setVisibility(View.VISIBLE);
                        synopsisHiddenPane.startAnimation(fadeIn);
                        View focus = synopsisReturnFocus;
                        if (focus != null) {
                            focus.requestFocus();
                        }
                    }
                } else if (nothingShown() && !((PlayerController) playerController).isPlaying()) {
                    showChannelPager(true);
                }
                if (parentalControlPane != null) {
                    parentalControlPane.startAnimation(fadeIn);
                    parentalControlPane.setVisibility(View.VISIBLE);
                }
                showNewMessages();
            }
            // Both are cleared even when inactive, so a later showSynopsis captures fresh ones.
            synopsisReturnFocus = null;
            synopsisHiddenPane = null;
        }
    }

    public final boolean onDigit(char digit) {
        // Password entry takes every digit first, even with the menu open.
        if (pendingPasswordAction != null) {
            enterPasswordDigit(digit);
            return true;
        }
        // With the menu open and no password prompt, the digit is not consumed and false is
        // returned.
        if (menuPane == null) {
            // Typing a channel number clears every other pane first.
            hideChannelPager(true, true);
            hideButtonsPane();
            hideRecordingList(false);
            hideEpg(false);
            hideSynopsis(false);
            hideReminders();
            StringBuilder builder;
            if (channelDisplay.getVisibility() == View.VISIBLE) {
                String text = channelDisplay.getText().toString();
                // Leading zeros are stripped, so "007" continues as "7". "000" does not match,
                // because the number must start with 1-9, so entry restarts from empty.
                Matcher matcher = Pattern.compile("^0*([1-9][0-9]*)$").matcher(text);
                String number;
                if (matcher.find()) {
                    number = matcher.group(1);
                } else {
                    number = null;
                }
                builder = number != null ? new StringBuilder(number) : new StringBuilder();
            } else {
                builder = new StringBuilder();
            }
            // At most three digits count. A leading 0 typed first pads to "000" and restarts on
            // the next key, so it never completes the number.
            if (builder.length() < 3) {
                builder.append(digit);
            }
            // Typing 5, 1, 2 shows "005", then "051", then "512", which is complete and plays at
            // once. Shorter entries wait for the 3-second task.
            boolean complete = builder.length() == 3;
            while (builder.length() < 3) {
                builder.insert(0, "0");
            }
            channelDisplay.setText(builder.toString());
            channelDisplay.setVisibility(View.VISIBLE);
            uiHandler.removeCallbacks(channelNumberTask);
            // Each digit restarts the 3-second delay before the shown number is committed.
            uiHandler.postDelayed(channelNumberTask, 3000L);
            if (complete) {
                commitChannelNumber();
            }
            return true;
        }
        return false;
    }

    public final boolean navigateUp() {
        // Vertical navigation is disabled while the buttons pane or parental numeric pad is up.
        if (buttonsPane.getVisibility() != View.VISIBLE) {
            LinearLayout pad = numericPad;
            if (pad == null || pad.getVisibility() != View.VISIBLE) {
                // With no overlay, up changes to the next channel. The channel pager or buttons
                // pane being visible does not count as an overlay here.
                if (noOverlayShown()) {
                    userPaging = false;
                    ((PlayerController) playerController).nextChannel();
                    return true;
                }
                if (synopsisPane != null && synopsisPane.getVisibility() == View.VISIBLE) {
                    Channel current = ((PlaybackItem) synopsisPane.getTag()).programme.channel;
                    Channel channel;
                    // Skip channels without a current programme
                    for (channel = current.next; channel.getCurrentProgram() == null && !channel.next.equals(current);
                         channel = channel.next) {
                    }
                    programNavigator.requestDetails(channel.getCurrentProgram());
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean navigateLeft() {
        if (buttonsPane.getVisibility() != View.VISIBLE) {
            LinearLayout pad = numericPad;
            if (pad == null || pad.getVisibility() != View.VISIBLE) {
                // The checks run in order: seeking with no pane up, opening the channel list of an
                // empty recording list, moving the synopsis back, and paging the live-channel
                // pager.
                if (nothingShown() && ((PlayerController) playerController).isSeekable()) {
                    ((PlayerController) playerController).seekBackward();
                    return true;
                }
                // An open recording list with no item views lets left open the channel list, since
                // there is no grid item to move focus into.
                if (recordingListPane != null && recordingList.getChildCount() == 0) {
                    showRecordingChannelList();
                    return true;
                }
                if (synopsisPane != null && synopsisPane.getVisibility() == View.VISIBLE) {
                    programNavigator.requestDetails(((PlaybackItem) synopsisPane.getTag()).programme, "previous");
                    return true;
                }
                if (noOverlayShown() && ((PlayerController) playerController).isLiveChannel()) {
                    if (nothingShown()) {
                        showChannelPager(true);
                    }
                    userPaging = true;
                    ViewPager pager = channelPager;
                    // Page changes past the ends are handled by the wrap in onPageScrolled.
                    pager.setCurrentItem(pager.getCurrentItem() - 1, false);
                    return true;
                }
                // Here the hide timer restarts, but false is returned so the key still gets
                // default handling.
                if (noOverlayShown() && ((PlayerController) playerController).isSeekable()) {
                    scheduleHideBar();
                }
            }
        }
        return false;
    }

    public final boolean navigateRight() {
        if (buttonsPane.getVisibility() != View.VISIBLE) {
            LinearLayout pad = numericPad;
            if (pad == null || pad.getVisibility() != View.VISIBLE) {
                // These checks mirror navigateLeft: seek forward, next programme, or the next
                // pager page. There is no recording-list case.
                if (nothingShown() && ((PlayerController) playerController).isSeekable()) {
                    ((PlayerController) playerController).seekForward();
                    return true;
                }
                if (synopsisPane != null && synopsisPane.getVisibility() == View.VISIBLE) {
                    programNavigator.requestDetails(((PlaybackItem) synopsisPane.getTag()).programme, "next");
                    return true;
                }
                if (noOverlayShown() && ((PlayerController) playerController).isLiveChannel()) {
                    if (nothingShown()) {
                        showChannelPager(true);
                    }
                    userPaging = true;
                    ViewPager pager = channelPager;
                    pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                    return true;
                }
                if (noOverlayShown() && ((PlayerController) playerController).isSeekable()) {
                    scheduleHideBar();
                }
            }
        }
        return false;
    }

    public final boolean navigateDown() {
        if (buttonsPane.getVisibility() != View.VISIBLE) {
            LinearLayout pad = numericPad;
            if (pad == null || pad.getVisibility() != View.VISIBLE) {
                // With no overlay, down changes to the previous channel, the reverse of
                // navigateUp.
                if (noOverlayShown()) {
                    userPaging = false;
                    ((PlayerController) playerController).previousChannel();
                    return true;
                }
                if (synopsisPane != null && synopsisPane.getVisibility() == View.VISIBLE) {
                    Channel current = ((PlaybackItem) synopsisPane.getTag()).programme.channel;
                    Channel channel;
                    // Skip channels without a current programme
                    for (channel = current.previous;
                         channel.getCurrentProgram() == null && !channel.previous.equals(current);
                         channel = channel.previous) {
                    }
                    programNavigator.requestDetails(channel.getCurrentProgram());
                    return true;
                }
            }
        }
        return false;
    }

    public final void showButtonsPane() {
        // The badge is not hidden, so it stays with the buttons pane.
        hideChannelPager(true, false);
        Playable media = ((PlayerController) playerController).getCurrentMedia();
        if (media instanceof ScheduledProgramme) {
            buttonsPane.findViewById(R.id.buttonsPaneStartOver).setVisibility(View.GONE);
        } else {
            // Any media that is not a recording is treated as a Channel here. For recordings, the
            // recordings button keeps its earlier visibility.
            Channel channel = (Channel) media;
            // Start-over appears only for channels offering start-over or catch-up.
            if (!channel.hasStartOver && !channel.hasCatchUp) {
                buttonsPane.findViewById(R.id.buttonsPaneStartOver).setVisibility(View.GONE);
            } else {
                buttonsPane.findViewById(R.id.buttonsPaneStartOver).setVisibility(View.VISIBLE);
            }
            // The recordings button appears only when at least one catch-up channel exists.
            if (activity.epgManager.catchUpChannels.size() > 0) {
                buttonsPane.findViewById(R.id.buttonsPaneRecordings).setVisibility(View.VISIBLE);
            } else {
                buttonsPane.findViewById(R.id.buttonsPaneRecordings).setVisibility(View.GONE);
            }
        }
        if (numericPad != null) {
            showNumericPad();
        }
        buttonsPane.startAnimation(slideInBottom);
        buttonsPane.setVisibility(View.VISIBLE);
        buttonsPane.findViewById(R.id.buttonsPaneBack).requestFocus();
    }

    public final void showChannelPager(boolean selectCurrent) {
        Playable media = ((PlayerController) playerController).getCurrentMedia();
        // Nothing happens without media, or for media that reports itself unavailable.
        if (media != null && media.isAvailable()) {
            // While inactive, only the selected page is synced; nothing is shown.
            if (!active) {
                if (media instanceof Channel) {
                    selectChannelPage((Channel) media);
                }
            } else if (noOverlayShown()) {
                hideButtonsPane();
                infoAudio.setText(((PlayerController) playerController).getAudioLabel());
                PlayerController controller = (PlayerController) playerController;
                infoSubtitle.setText(controller.translateLabel(controller.subtitleName));
                if (media instanceof Channel) {
                    // selectCurrent returns the pager to the playing channel unless the user is
                    // paging.
                    if (selectCurrent && !userPaging) {
                        selectChannelPage((Channel) media);
                    }
                    recordingPane.setVisibility(View.GONE);
                    channelPager.setVisibility(View.VISIBLE);
                } else if (media instanceof ScheduledProgramme) {
                    ImageView logo = (ImageView) recordingPane.findViewById(R.id.channelLogo);
                    ImageView age = (ImageView) recordingPane.findViewById(R.id.programAge);
                    TextView title = (TextView) recordingPane.findViewById(R.id.programTitle);
                    TextView progressStart = (TextView) recordingPane.findViewById(R.id.progressStart);
                    TextView progressEnd = (TextView) recordingPane.findViewById(R.id.progressEnd);
                    Programme programme = (ScheduledProgramme) media;
                    String logoUrl = programme.channel.iconUrl;
                    if (logoUrl != null) {
                        Glide.with(this).load(logoUrl).into(logo);
                    } else {
                        logo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel));
                    }
                    title.setText(activity.parentalControl.isAllowed(media) ? programme.title
                            : getString(R.string.program_restricted));
                    age.setImageResource(getResources().getIdentifier("icon_rating_" + programme.ratingLabel.toLowerCase(),
                            "drawable", requireContext().getPackageName()));
                    progressStart.setText(controller.getPositionText());
                    progressEnd.setText(controller.getDurationText());
                    ImageView pause = (ImageView) recordingPane.findViewById(R.id.recordPause);
                    SeekBar seekBar = (SeekBar) recordingPane.findViewById(R.id.seekBar);
                    pause.setImageResource(controller.isPlaying() ? R.drawable.icon_player_pause
                            : R.drawable.icon_player_play);
                    // Progress runs from 0 to 1 and the bar from 0 to 100, so 0.42 sets 42.
                    seekBar.setProgress((int) (controller.getProgress() * 100.0F));
                    // Focus moves to the recording controls only when they are not already up, so
                    // refreshes do not steal focus.
                    if (channelPagerContainer.getVisibility() != View.VISIBLE
                            || recordingPane.getVisibility() != View.VISIBLE) {
                        recordingPane.findViewById(R.id.showButtonsPane).requestFocus();
                    }
                    channelPager.setVisibility(View.GONE);
                    recordingPane.setVisibility(View.VISIBLE);
                }
                // The pager slides in only when neither it nor the buttons pane was showing.
                // Otherwise its content changes in place.
                if (nothingShown()) {
                    channelPagerContainer.startAnimation(slideInBottom);
                    channelPagerContainer.setVisibility(View.VISIBLE);
                }
                showNewMessages();
                // Each showing restarts the 5-second hide timer.
                scheduleHideBar();
            }
        }
    }

    public final void showEpg() {
        if (epgContainer.getVisibility() != View.VISIBLE) {
            // Only the buttons pane is remembered for hideEpg to restore, along with the focus
            // inside it.
            if (buttonsPane.getVisibility() == View.VISIBLE) {
                epgReturnFocus = rootView.findFocus();
                epgHiddenPane = buttonsPane;
            }
            if (parentalControlPane != null) {
                parentalControlPane.startAnimation(fadeOut);
                parentalControlPane.setVisibility(View.GONE);
            }
            View hiddenPane = epgHiddenPane;
            if (hiddenPane != null && hiddenPane.getVisibility() == View.VISIBLE) {
                epgHiddenPane.startAnimation(fadeOut);
                epgHiddenPane.setVisibility(View.GONE);
            }
            hideNewMessageBadge();
            // The EPG takes the whole screen, so the number entry, synopsis, reminders, pager and
            // menu all close.
            hideChannelDisplay(false);
            hideSynopsis(false);
            hideReminders();
            hideChannelPager(true, true);
            hideMenu();
            EpgFragment epgFragment = (EpgFragment) getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
            if (epgFragment != null) {
                // The guide opens on the ALL_CHANNELS category.
                epgFragment.selectCategory("ALL_CHANNELS");
                PlayerController controller = (PlayerController) playerController;
                Channel channel;
                // currentMediaRef is read three times under its own lock, so all reads see the same media
                // as long as writers hold that lock too.
                synchronized (controller.currentMediaRef) {
                    if (controller.currentMediaRef.get() instanceof Channel) {
                        channel = (Channel) controller.currentMediaRef.get();
                    } else if (controller.currentMediaRef.get() instanceof ScheduledProgramme) {
                        channel = ((ScheduledProgramme) controller.currentMediaRef.get()).channel;
                    } else {
                        channel = null;
                    }
                }
                // Selection of the playing channel, or of a recording's channel, is posted to the
                // EPG fragment's handler. channel may be null.
                epgFragment.handler.post(new SelectChannelTask(epgFragment, channel));
            }
            epgContainer.startAnimation(slideInBottom);
            epgContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showSynopsis() {
        Playable media = ((PlayerController) playerController).getCurrentMedia();
        // With the pager up, the channel on its current page is used instead of the playing
        // channel. This does not apply to a playing recording.
        if (media == null || media instanceof Channel) {
            RelativeLayout container = channelPagerContainer;
            if (container != null && container.getVisibility() == View.VISIBLE) {
                media = channelPagerAdapter.getChannelAt(currentPage);
            }
        }
        if (media != null) {
            RecordingRequester navigator;
            Programme programme;
            if (media instanceof Channel) {
                navigator = programNavigator;
                programme = ((Channel) media).getCurrentProgram();
            } else {
                // Media that is neither a channel nor a recording is ignored.
                if (!(media instanceof ScheduledProgramme)) {
                    return;
                }
                navigator = programNavigator;
                programme = (ScheduledProgramme) media;
            }
            // A channel gives its current programme, and a recording gives itself.
            navigator.requestDetails(programme);
        }
    }

    public final void showMenu() {
        if (menuPane == null) {
            menuFresh = true;
            // The parental pane's pending action is parked so the menu's own prompt can use
            // pendingPasswordAction. hideMenu restores it.
            savedPasswordAction = pendingPasswordAction;
            pendingPasswordAction = null;
            // This is read before the buttons pane is hidden below, so hideMenu knows to bring it
            // back.
            buttonsPaneWasVisible = buttonsPane.getVisibility() == View.VISIBLE;
            hideChannelPager(true, true);
            hideSynopsis(false);
            hideReminders();
            hideEpg(false);
            hideRecordingList(false);
            hideNewMessageBadge();
            buttonsPane.startAnimation(fadeOut);
            buttonsPane.setVisibility(View.GONE);
            if (parentalControlPane != null) {
                parentalControlPane.startAnimation(fadeOut);
                parentalControlPane.setVisibility(View.GONE);
            }
            menuPane = (RelativeLayout) getLayoutInflater().inflate(R.layout.container_menu, rootView, false);
            menuPane.findViewById(R.id.menuButtonAudio).setOnFocusChangeListener(new MenuFocusChangeListener(this));
            menuPane.findViewById(R.id.menuButtonSubtitle).setOnFocusChangeListener(new MenuFocusChangeListener(this));
            menuPane.findViewById(R.id.menuButtonVideo).setOnFocusChangeListener(new MenuFocusChangeListener(this));
            menuPane.findViewById(R.id.menuButtonParentalControl)
                    .setOnFocusChangeListener(new MenuFocusChangeListener(this));
            menuPane.findViewById(R.id.menuButtonMessages).setOnFocusChangeListener(new MenuFocusChangeListener(this));
            menuPane.findViewById(R.id.menuButtonMyDevices).setOnFocusChangeListener(new MenuFocusChangeListener(this));
            menuPane.findViewById(R.id.menuButtonMyAccount).setOnFocusChangeListener(new MenuFocusChangeListener(this));
            menuPane.findViewById(R.id.menuButtonAudio).setOnClickListener(new MenuButtonClickListener(this));
            menuPane.findViewById(R.id.menuButtonSubtitle).setOnClickListener(new MenuButtonClickListener(this));
            menuPane.findViewById(R.id.menuButtonVideo).setOnClickListener(new MenuButtonClickListener(this));
            menuPane.findViewById(R.id.menuButtonParentalControl).setOnClickListener(new MenuButtonClickListener(this));
            menuPane.findViewById(R.id.menuButtonMessages).setOnClickListener(new MenuButtonClickListener(this));
            menuPane.findViewById(R.id.menuButtonMyDevices).setOnClickListener(new MenuButtonClickListener(this));
            menuPane.findViewById(R.id.menuButtonMyAccount).setOnClickListener(new MenuButtonClickListener(this));
            menuPane.findViewById(R.id.menuButtonAudio).setOnKeyListener(new AudioMenuKeyListener(this));
            menuPane.findViewById(R.id.menuButtonSubtitle).setOnKeyListener(new SubtitleMenuKeyListener(this));
            menuPane.findViewById(R.id.menuButtonVideo).setOnKeyListener(new VideoMenuKeyListener(this));
            menuPane.findViewById(R.id.menuButtonParentalControl)
                    .setOnKeyListener(new ParentalControlMenuKeyListener(this));
            menuPane.findViewById(R.id.menuButtonMessages).setOnKeyListener(new MessagesMenuKeyListener(this));
            menuPane.findViewById(R.id.menuButtonMyDevices).setOnKeyListener(new MyDevicesMenuKeyListener(this));
            menuPane.findViewById(R.id.menuButtonMyAccount).setOnKeyListener(new MyAccountMenuKeyListener(this));
            // Without account info, the three account buttons are hidden. Focus is rewired so
            // parental control and cancel are neighbours and up from audio wraps to parental
            // control.
            if (!activity.authenticator.showAccountInfo) {
                menuPane.findViewById(R.id.menuButtonMessages).setVisibility(View.GONE);
                menuPane.findViewById(R.id.menuButtonMyDevices).setVisibility(View.GONE);
                menuPane.findViewById(R.id.menuButtonMyAccount).setVisibility(View.GONE);
                menuPane.findViewById(R.id.menuButtonParentalControl).setNextFocusDownId(R.id.menuButtonCancel);
                menuPane.findViewById(R.id.menuButtonCancel).setNextFocusUpId(R.id.menuButtonParentalControl);
                menuPane.findViewById(R.id.menuButtonAudio).setNextFocusUpId(R.id.menuButtonParentalControl);
            }
            ((TextView) menuPane.findViewById(R.id.menuHeaderClock)).setText(clockText);
            synchronized (clockViews) {
                clockViews.add((TextView) menuPane.findViewById(R.id.menuHeaderClock));
            }
            int audioOption;
            if (isOriginalAudioEnabled()) {
                audioOption = R.id.menuOptionAudioOriginal;
            } else {
                audioOption = R.id.menuOptionAudioDubbed;
            }
            ((RadioButton) menuPane.findViewById(audioOption)).setChecked(true);
            int subtitleOption;
            if (isSubtitleEnabled()) {
                subtitleOption = R.id.menuOptionSubtitleActive;
            } else {
                subtitleOption = R.id.menuOptionSubtitleInactive;
            }
            ((RadioButton) menuPane.findViewById(subtitleOption)).setChecked(true);
            // Ordinals 0, 1 and 2 check automatic, maximum and minimum. Any other ordinal leaves
            // the video options unchecked.
            switch (getVideoPreference().ordinal()) {
                case 0:
                    ((RadioButton) menuPane.findViewById(R.id.menuOptionVideoAutomatic)).setChecked(true);
                    break;
                case 1:
                    ((RadioButton) menuPane.findViewById(R.id.menuOptionVideoMaximum)).setChecked(true);
                    break;
                case 2:
                    ((RadioButton) menuPane.findViewById(R.id.menuOptionVideoMinimum)).setChecked(true);
                    break;
                default:
                    break;
            }
            int maxAge = activity.parentalControl.getMaxUnblocked();
            boolean adultBlocked = activity.parentalControl.isAdultBlocked();
            menuPane.findViewById(R.id.unblockAgeL).setOnClickListener(new UnblockAgeClickListener(this));
            menuPane.findViewById(R.id.unblockAge10).setOnClickListener(new UnblockAgeClickListener(this));
            menuPane.findViewById(R.id.unblockAge12).setOnClickListener(new UnblockAgeClickListener(this));
            menuPane.findViewById(R.id.unblockAge14).setOnClickListener(new UnblockAgeClickListener(this));
            menuPane.findViewById(R.id.unblockAge16).setOnClickListener(new UnblockAgeClickListener(this));
            menuPane.findViewById(R.id.unblockAge18).setOnClickListener(new UnblockAgeClickListener(this));
            // Selection is cumulative. maxAge 14 selects L, 10, 12 and 14, and leaves 16 and 18
            // unselected. A negative maxAge selects none.
            menuPane.findViewById(R.id.unblockAgeL).setSelected(maxAge >= 0);
            menuPane.findViewById(R.id.unblockAge10).setSelected(maxAge >= 10);
            menuPane.findViewById(R.id.unblockAge12).setSelected(maxAge >= 12);
            menuPane.findViewById(R.id.unblockAge14).setSelected(maxAge >= 14);
            menuPane.findViewById(R.id.unblockAge16).setSelected(maxAge >= 16);
            menuPane.findViewById(R.id.unblockAge18).setSelected(maxAge >= 18);
            ((CheckBox) menuPane.findViewById(R.id.menuOptionParentalControlBlockedAdultChannels))
                    .setChecked(adultBlocked);
            menuPane.findViewById(R.id.parentalControlButtonChangePassword)
                    .setOnClickListener(new ChangeParentalPasswordClickListener(this));
            menuPane.findViewById(R.id.menuButtonNewDevice).setOnClickListener(new NewDeviceClickListener(this));
            menuPane.findViewById(R.id.menuButtonRemoveDevice).setOnClickListener(new RemoveDeviceClickListener(this));
            menuPane.findViewById(R.id.menuButtonNewDeviceBack).setOnClickListener(new NewDeviceBackClickListener(this));
            menuPane.findViewById(R.id.menuButtonLogout).setOnClickListener(new LogoutClickListener(this));
            menuPane.findViewById(R.id.menuButtonChangePassword).setOnClickListener(new ChangePasswordClickListener(this));
            menuPane.findViewById(R.id.menuButtonChangePasswordConfirm)
                    .setOnClickListener(new ChangePasswordConfirmClickListener(this));
            ((TextView) menuPane.findViewById(R.id.menuMyAccountConfirmationPassword))
                    .setOnEditorActionListener(new ConfirmPasswordEditorActionListener(this));
            menuPane.findViewById(R.id.menuButtonChangePasswordBack)
                    .setOnClickListener(new ChangePasswordBackClickListener(this));
            menuPane.findViewById(R.id.menuHeaderClose).setOnClickListener(new MenuCloseClickListener(this));
            menuPane.findViewById(R.id.menuButtonCancel).setOnClickListener(new MenuCancelClickListener(this));
            menuPane.findViewById(R.id.menuButtonOk).setOnClickListener(new MenuOkClickListener(this));
            // The digit fields and blocked label now point at the menu's copies. hideMenu switches
            // them back to the parental pane's views.
            passwordDigit1 = (TextView) menuPane.findViewById(R.id.parentalControlDigit1);
            passwordDigit2 = (TextView) menuPane.findViewById(R.id.parentalControlDigit2);
            passwordDigit3 = (TextView) menuPane.findViewById(R.id.parentalControlDigit3);
            passwordDigit4 = (TextView) menuPane.findViewById(R.id.parentalControlDigit4);
            parentalControlBlocked = (TextView) menuPane.findViewById(R.id.parentalControlBlocked);
            // The ten digit buttons and the back button are bound to this fragment.
            Outlines.bindNumberButton(this, menuPane.findViewById(R.id.parentalControlNumber0));
            Outlines.bindNumberButton(this, menuPane.findViewById(R.id.parentalControlNumber1));
            Outlines.bindNumberButton(this, menuPane.findViewById(R.id.parentalControlNumber2));
            Outlines.bindNumberButton(this, menuPane.findViewById(R.id.parentalControlNumber3));
            Outlines.bindNumberButton(this, menuPane.findViewById(R.id.parentalControlNumber4));
            Outlines.bindNumberButton(this, menuPane.findViewById(R.id.parentalControlNumber5));
            Outlines.bindNumberButton(this, menuPane.findViewById(R.id.parentalControlNumber6));
            Outlines.bindNumberButton(this, menuPane.findViewById(R.id.parentalControlNumber7));
            Outlines.bindNumberButton(this, menuPane.findViewById(R.id.parentalControlNumber8));
            Outlines.bindNumberButton(this, menuPane.findViewById(R.id.parentalControlNumber9));
            Outlines.bindNumberButton(this, menuPane.findViewById(R.id.parentalControlNumberBack));
            ((GridView) menuPane.findViewById(R.id.myDevicesGrid)).setAdapter(new MyDevicesAdapter(this));
            ((GridView) menuPane.findViewById(R.id.myDevicesGrid)).setOnItemClickListener(new DeviceItemClickListener(this));
            ((GridView) menuPane.findViewById(R.id.messagesGrid)).setAdapter(new MessageAdapter(this));
            ((GridView) menuPane.findViewById(R.id.messagesGrid)).setOnItemClickListener(new MessageItemClickListener(this));
            menuPane.findViewById(R.id.messageBack).setOnClickListener(new MessageBackClickListener(this));
            // The pane is added only after all wiring is done. Focus then starts on the audio
            // button.
            rootView.addView(menuPane);
            menuPane.findViewById(R.id.menuButtonAudio).requestFocus();
            menuPane.startAnimation(slideInBottom);
        }
    }

    public final void showParentalControlOptions() {
        // Requires an open menu. It swaps the password panel for the options and clears any
        // earlier change-password message.
        menuPane.findViewById(R.id.menuPaneParentalControlPassword).setVisibility(View.GONE);
        menuPane.findViewById(R.id.menuPaneParentalControlOptions).setVisibility(View.VISIBLE);
        ((TextView) menuPane.findViewById(R.id.parentalControlPasswordChangeMessage)).setText("");
    }

    public final void requestParentalPassword(Runnable action, boolean verify, int labelRes) {
        // The verify flag and the action are stored first. From here on, onDigit sends digits to
        // the password.
        verifyPassword = verify;
        pendingPasswordAction = action;
        // The entry and all four fields are reset, so each prompt starts empty.
        passwordInput.setLength(0);
        passwordDigit1.setText("");
        passwordDigit2.setText("");
        passwordDigit3.setText("");
        passwordDigit4.setText("");
        ((TextView) menuPane.findViewById(R.id.parentalControlLabel)).setText(labelRes);
        menuPane.findViewById(R.id.menuButtonParentalControl).requestFocus();
        menuPane.findViewById(R.id.menuPaneParentalControlPassword).setVisibility(View.VISIBLE);
        menuPane.findViewById(R.id.menuPaneParentalControlOptions).setVisibility(View.GONE);
        // The countdown label shows straight away if parental control is still locked.
        parentalControlBlocked.post(blockedCountdownTask);
    }

    public final void showNumericPad() {
        LinearLayout pad = numericPad;
        if (pad != null) {
            pad.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAudioTrackChanged(Boolean showMessage) {
        // Player callbacks only post tasks to uiHandler. Any still queued when onDestroyView runs
        // are removed there.
        uiHandler.post(new AudioTrackChangedTask(this, showMessage));
    }

    @Override
    public void setBuffering(boolean loading) {
        uiHandler.post(new BufferingStateChangedTask(this, loading));
    }

    @Override
    public void showPlayer() {
        uiHandler.post(new PlaybackEndedTask(this));
    }

    public void setMessagesCount(int count) {
        RelativeLayout pane = menuPane;
        // The count is shown only while the menu is open; otherwise it is dropped.
        if (pane != null) {
            TextView view = (TextView) pane.findViewById(R.id.messagesCount);
            if (view != null) {
                view.setText(getString(R.string.messages_count, Integer.valueOf(count)));
            }
        }
    }

    public void setDevicesCount(int count) {
        RelativeLayout pane = menuPane;
        if (pane != null) {
            // The remove-device button is enabled only when at least one device exists.
            pane.findViewById(R.id.menuButtonRemoveDevice).setEnabled(count > 0);
        }
    }

    @Override
    public void onMediaChanged(Playable previous, Playable current) {
        // Media changes while inactive are dropped rather than queued.
        if (active) {
            uiHandler.post(new MediaChangedTask(this, previous, current));
        }
    }

    @Override
    public void hideOverlay() {
        uiHandler.post(new RemoveParentalPaneTask(this));
    }

    @Override
    public void showOverlay() {
        uiHandler.post(new ShowParentalPaneTask(this));
    }

    @Override
    public void onBufferingStarted() {
        uiHandler.post(new MediaReadyTask(this));
    }

    @Override
    public void showProgressInfo(float progress, String position, String duration) {
        uiHandler.post(new ProgressChangedTask(this, progress, position, duration));
    }

    @Override
    public void onSubtitleTrackChanged(Boolean showMessage) {
        uiHandler.post(new SubtitleTrackChangedTask(this, showMessage));
    }

    @Override
    public void showEmptyState() {
        uiHandler.post(new MediaUnavailableTask(this));
    }

    @Override
    public void onResolutionChanged() {
        uiHandler.post(new ResolutionChangedTask(this));
    }

    @Override
    public void applyUiMode(DeviceAuthenticator.UiMode uiMode) {
        // Ordinal 0 hides the badge, the last-watched row and the extra buttons, and makes Back
        // and Subtitle wrap focus onto each other. It also closes the recording list, restoring
        // the buttons pane, and the menu. Ordinal 1 shows them again and sends left from Back to
        // Menu.
        switch (uiMode.ordinal()) {
            case 0:
                hideNewMessageBadge();
                rootView.findViewById(R.id.channelLastWatchedContainer).setVisibility(View.GONE);
                rootView.findViewById(R.id.buttonsPaneUi).setVisibility(View.GONE);
                rootView.findViewById(R.id.buttonsPaneBack).setNextFocusLeftId(R.id.buttonsPaneSubtitle);
                rootView.findViewById(R.id.buttonsPaneSubtitle).setNextFocusRightId(R.id.buttonsPaneBack);
                hideRecordingList(true);
                hideMenu();
                break;

            case 1:
                showNewMessages();
                rootView.findViewById(R.id.channelLastWatchedContainer).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.buttonsPaneUi).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.buttonsPaneBack).setNextFocusLeftId(R.id.buttonsPaneMenu);
                // View.NO_ID removes the explicit right neighbour.
                rootView.findViewById(R.id.buttonsPaneSubtitle).setNextFocusRightId(View.NO_ID);
                break;

            default:
                break;
        }
    }

    @Override
    public void onChannelUpdated(Channel channel) {
        // Delegates the channel change to ListenerNotifier along with this fragment.
        ListenerNotifier.notifyChannelChanged(this, channel);
    }

    public final void hideOverlayPane() {
        RelativeLayout pane = overlayPane;
        if (pane != null) {
            // The overlay is removed at once, with no animation.
            rootView.removeView(pane);
            overlayText = null;
            overlayPane = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Let the adapter wrap around once the first or last page has settled
        if (positionOffset == 0.0F && position == currentPage && channelPager.getAdapter() != null) {
            int count = channelPager.getAdapter().getCount();
            // The wrap is reached only once the pager has fully settled (offset exactly 0) on the
            // page that onPageSelected stored as currentPage, and only for the two outer pages.
            // Positions passed mid-scroll never reach it.
            if (position == 0 || position == count - 1) {
                // If getCount() returns 7, settling on page 0 jumps to page 5 and settling on page
                // 6 jumps to page 1, without animation.
                channelPager.setCurrentItem(position == 0 ? count - 2 : 1, false);
            }
        }
    }

    public final void hideNewMessageBadge() {
        ViewGroup badge = newMessageBadge;
        // Checks null because the badge can be hidden after onDestroyView has cleared it.
        if (badge != null && badge.getVisibility() == View.VISIBLE) {
            newMessageBadge.startAnimation(fadeOut);
            newMessageBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecentChanged(List<Channel> channels) {
        // The recent-channel list is handed to a task on uiHandler.
        uiHandler.post(new ChannelsUpdatedTask(this, channels));
    }

    public final void removeParentalControlPane() {
        if (parentalControlPane != null) {
            // Typed digits are discarded and the pager adapter refreshes when the pane goes away.
            passwordInput.setLength(0);
            channelPagerAdapter.refresh();
            rootView.removeView(parentalControlPane);
            parentalControlPane = null;
            numericPad = null;
            // With no parked action, the pending one belonged to this pane and is cleared. With
            // the menu open, the pending action is the menu's own prompt and stays. The parked one
            // is dropped so hideMenu does not restore it.
            if (savedPasswordAction == null) {
                pendingPasswordAction = null;
            }
            savedPasswordAction = null;
            // The buttons pane leaves with the parental pane.
            if (buttonsPane.getVisibility() == View.VISIBLE) {
                hideButtonsPane();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only dragging sets userPaging. It is cleared by hideChannelPager and by channel changes.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            userPaging = true;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Each new page restarts the 5-second hide timer.
        scheduleHideBar();
        currentPage = position;
    }

    public final void hideRecordingList(boolean restore) {
        RelativeLayout pane = recordingListPane;
        if (pane != null) {
            TextView clock = (TextView) pane.findViewById(R.id.recordingListClock);
            synchronized (clockViews) {
                // The clock is unregistered on either path below.
                clockViews.remove(clock);
            }
            // A visible list slides out and is removed by a posted task. A list that is already
            // hidden is removed at once, and all its references are dropped. A second call during
            // the animation takes the immediate path.
            if (recordingListPane.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_bottom);
                animation.setAnimationListener(new RecordingAnimationListener(this) {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        uiHandler.post(new RemoveRecordingListTask(this));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationStart(Animation animation) {}
                });
                recordingListPane.startAnimation(animation);
                recordingListPane.setVisibility(View.GONE);
                // With restore, the buttons pane returns focused on its recordings button.
                if (active && restore) {
                    buttonsPane.startAnimation(fadeIn);
                    buttonsPane.setVisibility(View.VISIBLE);
                    buttonsPane.findViewById(R.id.buttonsPaneRecordings).requestFocus();
                    if (parentalControlPane != null) {
                        parentalControlPane.startAnimation(fadeIn);
                        parentalControlPane.setVisibility(View.VISIBLE);
                    }
                    showNewMessages();
                }
            } else {
                rootView.removeView(recordingListPane);
                recordingsAdapter = null;
                channelListAdapter = null;
                recordingListPane = null;
                recordingChannelListContainer = null;
                recordingChannelList = null;
                recordingList = null;
                recordingLayoutManager = null;
            }
        }
    }

    public final void hideReminders() {
        LinearLayout pane = reminderPane;
        // Only visible reminders are animated out. Removal is posted for after the slide-out.
        if (pane != null && pane.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_up);
            animation.setAnimationListener(new ReminderAnimationListener(this) {
                @Override
                public void onAnimationEnd(Animation animation) {
                    uiHandler.post(new RemoveReminderTask(this));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}
            });
            reminderPane.startAnimation(animation);
            reminderPane.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFavoriteChanged(Channel channel) {}

    /**
     * True only when no overlay is up and neither the channel pager nor the buttons pane is
     * visible.
     */
    public final boolean nothingShown() {
        if (noOverlayShown()) {
            RelativeLayout container = channelPagerContainer;
            if ((container == null || container.getVisibility() != View.VISIBLE)
                    && buttonsPane.getVisibility() != View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the EPG, synopsis, reminders, recording list and menu are all hidden. The channel
     * pager, buttons pane, parental pane and channel-number display do not count.
     */
    public final boolean noOverlayShown() {
        if (epgContainer.getVisibility() != View.VISIBLE) {
            if (synopsisPane == null || synopsisPane.getVisibility() != View.VISIBLE) {
                if (reminderPane == null || reminderPane.getVisibility() != View.VISIBLE) {
                    if (recordingListPane == null || recordingListPane.getVisibility() != View.VISIBLE) {
                        if (menuPane == null || menuPane.getVisibility() != View.VISIBLE) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final boolean handleMenuRightKey(KeyEvent event) {
        // Only a right-key press is handled. Other events return false and keep their default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Move the focus into the pane that is open
            int target;
            // The panes are tried in a fixed order, and the first visible one decides the focus
            // target.
            if (menuPane.findViewById(R.id.menuPaneAudio).getVisibility() == View.VISIBLE) {
                target = R.id.menuOptionAudioDubbed;
            } else if (menuPane.findViewById(R.id.menuPaneSubtitle).getVisibility() == View.VISIBLE) {
                target = R.id.menuOptionSubtitleActive;
            } else if (menuPane.findViewById(R.id.menuPaneVideo).getVisibility() == View.VISIBLE) {
                target = R.id.menuOptionVideoAutomatic;
            } else if (menuPane.findViewById(R.id.menuPaneParentalControlPassword).getVisibility() == View.VISIBLE) {
                target = R.id.parentalControlNumber1;
            } else if (menuPane.findViewById(R.id.menuPaneParentalControlOptions).getVisibility() == View.VISIBLE) {
                target = R.id.unblockAgeL;
            } else if (menuPane.findViewById(R.id.menuPaneMessages).getVisibility() == View.VISIBLE) {
                target = R.id.messagesGrid;
            } else if (menuPane.findViewById(R.id.menuPaneViewMessage).getVisibility() == View.VISIBLE) {
                target = R.id.messageBack;
            } else if (menuPane.findViewById(R.id.menuPaneMyDevices).getVisibility() == View.VISIBLE) {
                target = R.id.menuButtonNewDevice;
            } else if (menuPane.findViewById(R.id.menuPaneMyAccount).getVisibility() == View.VISIBLE) {
                target = R.id.menuButtonChangePassword;
            } else {
                if (menuPane.findViewById(R.id.menuPaneMyAccountChangePassword).getVisibility() != View.VISIBLE) {
                    // With none of the panes open, false leaves the key to default handling.
                    return false;
                }
                target = R.id.menuMyAccountCurrentPassword;
            }
            menuPane.findViewById(target).requestFocus();
            return true;
        }
        return false;
    }

    public final void scheduleHideBar() {
        // The remove and post happen as one step for callers of this method, so only one hide task
        // is queued. The pager hides 5 seconds after the last call.
        synchronized (hideChannelPagerTask) {
            uiHandler.removeCallbacks(hideChannelPagerTask);
            uiHandler.postDelayed(hideChannelPagerTask, 5000L);
        }
    }

    public final void showInfoMessage(String message) {
        infoMessage.setText(message);
        // The message text is replaced every time, but the fade-in runs only when the view was
        // hidden.
        if (infoMessage.getVisibility() != View.VISIBLE) {
            infoMessage.startAnimation(fadeIn);
            infoMessage.setVisibility(View.VISIBLE);
        }
        // Each new message restarts the 3-second timer, so the message stays 3 seconds after the
        // latest one.
        uiHandler.removeCallbacks(hideInfoMessageTask);
        uiHandler.postDelayed(hideInfoMessageTask, 3000L);
    }
}
