package br.com.teltania.oletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.entity.Channel;
import app.epg.ui.EpgAdapter;
import app.epg.ui.RadioChannelsAdapter;
import app.epg.ui.RecordingsAdapter;
import app.epg.ui.WatchingChannelsAdapter;
import app.home.ui.EpgFragment;
import app.model.Programme;
import app.model.ScheduledProgramme;
import app.playback.PlayerController;

import com.google.android.exoplayer2.Player;

import br.com.teltania.iptv.rapid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The guide, the radio list, the last-watched grid and the recordings list, from the launcher on the remote. */
public class GuideJobsTest extends AppTest {

    /** The GUIDE key opens the guide on the playing channel; its tabs filter the channels. */
    @Test
    public void guideFiltersPagesMovesInTimeShowsDetailsAndPlays() throws Exception {
        EpgFragment guide = openGuide();
        assertEquals(cell(channel(1)), focused());
        tab(guide, "FAVORITES").performClick();
        assertTrue(guide.channelAdapter.channels.isEmpty());
        tab(guide, "Esportes").performClick();
        assertEquals(Arrays.asList(channel(10)), guide.channelAdapter.channels);
        tab(guide, "RADIO").performClick();
        assertEquals(View.VISIBLE, guide.radioPager.getVisibility());
        assertEquals(Arrays.asList(channel(101), channel(102)), guide.radioAdapter.channels);
        tab(guide, "ALL_CHANNELS").performClick();
        assertEquals(5, guide.channelAdapter.channels.size());

        // With the guide open the channel keys turn its page instead of zapping.
        int page = guide.channelPager.getCurrentItem();
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        runUntil(() -> cell(channel(1)) != null);
        assertEquals(page + 1, guide.channelPager.getCurrentItem());
        assertEquals(channel(1), media());

        // Right along channel 001's programmes passes the hour's end: the next slot is shown.
        cell(channel(1)).requestFocus();
        for (int i = 0; i < 5 && guide.hourOffset == 0; i++) key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, guide.hourOffset);
        assertTrue(guide.selectedDate.getTimeInMillis() - System.currentTimeMillis() > 50 * 60_000L);
        Programme shown = firstProgramme(guide);
        assertTrue(shown.startTime <= guide.selectedDate.getTimeInMillis() && shown.endTime > guide.selectedDate.getTimeInMillis());

        // A swipe to the right on the programme row goes back to the current slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
        swipe(guide, programmeCell(guide), 300);
        assertEquals(0, guide.hourOffset);
        assertEquals(channel(1).getCurrentProgram(), firstProgramme(guide));

        // A programme opens its details with the server's synopsis; Back returns to the guide.
        programmeCell(guide).performClick();
        runUntil(() -> video().synopsisPane != null && video().synopsisPane.getVisibility() == View.VISIBLE);
        TextView synopsis = video().synopsisPane.findViewById(R.id.synopsis);
        runUntil(() -> synopsis.length() > 0);
        assertEquals(channel(1).getCurrentProgram().title + " no canal Rede Aberta.", synopsis.getText().toString());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, video().epgContainer.getVisibility());

        // A channel cell closes the guide and plays the channel.
        cell(channel(10)).performClick();
        assertEquals(View.GONE, video().epgContainer.getVisibility());
        assertEquals(channel(10), media());
    }

    /** The radio tab lists the stations; pressing the playing one again stops it. */
    @Test
    public void radioStationPlaysFromTheGuideAndASecondPressStopsIt() throws Exception {
        EpgFragment guide = openGuide();
        tab(guide, "RADIO").performClick();
        runUntil(() -> radioCell(guide, channel(101)) != null && radioCell(guide, channel(101)).hasFocus());
        ViewGroup station = radioCell(guide, channel(101));
        ViewGroup status = station.findViewById(R.id.statusContainer);
        PlayerController controller = (PlayerController) video().playerController;
        key(KeyEvent.KEYCODE_ENTER);
        // The station plays and its cell shows its status (loading, then the bars).
        runUntil(() -> status.getChildCount() == 1 && controller.player.getPlaybackState() != Player.STATE_IDLE);
        assertEquals(channel(101), media());
        assertEquals(1, status.getChildCount());
        assertTrue(controller.player.getPlayWhenReady());

        key(KeyEvent.KEYCODE_ENTER);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(media());
        assertFalse(controller.player.getPlayWhenReady());
        assertEquals(0, status.getChildCount());
    }

    /** Channels watched 5 s fill the grid above the channel banner. */
    @Test
    public void lastWatchedGridPlaysAChannelAndALongPressRemovesIt() throws Exception {
        reachActive();
        key(KeyEvent.KEYCODE_ENTER);
        runUntil(() -> activity.fullScreen.get() && video().active);
        for (int zap = 0; zap < 2; zap++) {
            long since = System.currentTimeMillis();
            runUntil(() -> System.currentTimeMillis() - since >= 5000);
            key(KeyEvent.KEYCODE_CHANNEL_UP);
        }
        runUntil(() -> video().watchingChannelsAdapter.getItemCount() == 2); // the list reaches the grid 2 s after the zap
        assertEquals(channel(10), media());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the zap's banner hides by itself
        key(KeyEvent.KEYCODE_ENTER); // the channel banner, with the grid above it
        RecyclerView grid = video().rootView.findViewById(R.id.channelLastWatchedGrid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // laid out, well within the banner's 5 s
        assertTrue(grid.isShown());
        assertEquals(2, grid.getChildCount());
        tile(grid, channel(1)).performClick();
        assertEquals(channel(1), media());

        assertTrue(tile(grid, channel(2)).performLongClick());
        runUntil(() -> grid.getChildCount() == 1);
        assertEquals(Arrays.asList(channel(1)), new ArrayList<>(activity.epgManager.recentChannels));
        assertNull(tile(grid, channel(2)));
    }

    /** From the buttons pane; the list opens on the playing catch-up channel's recordings. */
    @Test
    public void recordingsTakeTheRemoteFilterByChannelPageOnScrollAndDeleteAfterConfirmation() throws Exception {
        reachActive();
        key(KeyEvent.KEYCODE_ENTER);
        runUntil(() -> activity.fullScreen.get() && video().active);
        key(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER); // the banner, then the buttons pane
        video().buttonsPane.findViewById(R.id.buttonsPaneRecordings).performClick();
        RecyclerView list = video().recordingList;
        RecordingsAdapter recordings = video().recordingsAdapter;
        runUntil(() -> list.getChildCount() > 0);
        TextView header = video().recordingListPane.findViewById(R.id.recordingListChannelName);
        assertEquals("001 Rede Aberta", header.getText().toString());
        assertTrue(recordings.recordings.stream().allMatch(r -> r.channel.equals(channel(1))));
        // The pane hands the focus on: the remote's first move lands on a recording tile.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(list, focused().getParent());

        // Left on the first column opens the channel list; its top entry lists every channel's recordings.
        list.getChildAt(0).requestFocus();
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        runUntil(() -> video().recordingChannelList.findViewHolderForAdapterPosition(0) != null);
        video().recordingChannelList.findViewHolderForAdapterPosition(0).itemView.performClick();
        runUntil(() -> recordings.recordings.size() == 20);
        assertEquals(activity.getString(R.string.continue_watching), header.getText().toString());
        assertTrue(recordings.recordings.stream().anyMatch(r -> r.channel.equals(channel(10))));

        // A long press asks first: Cancel keeps the recording, OK deletes it on the server.
        View tile = list.getChildAt(0);
        ScheduledProgramme recording = ((RecordingsAdapter.RecordingHolder) list.getChildViewHolder(tile)).recording;
        assertTrue(tile.performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recordings.recordings.contains(recording));
        assertTrue(tile.performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> !recordings.recordings.contains(recording));
        assertEquals(19, recordings.recordings.size());

        // Moving down the grid loads the next page before its end, each recording once.
        list.getChildAt(0).requestFocus();
        for (int i = 0; i < 4; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the grid scrolls smoothly
        }
        runUntil(() -> recordings.recordings.size() >= 39);
        List<String> ids = recordings.recordings.stream().map(r -> r.scheduleId).collect(Collectors.toList());
        assertTrue(ids.size() >= 39);
        assertEquals(ids.size(), new HashSet<>(ids).size());
        assertFalse(ids.contains(recording.scheduleId));
    }

    private EpgFragment openGuide() throws InterruptedException {
        reachActive();
        key(KeyEvent.KEYCODE_ENTER);
        runUntil(() -> activity.fullScreen.get() && video().active);
        key(KeyEvent.KEYCODE_GUIDE);
        runUntil(() -> cell(channel(1)) != null && channel(1).getCurrentProgram() != null && !channel(1).getCurrentProgram().isLive);
        assertEquals(View.VISIBLE, video().epgContainer.getVisibility());
        return guide();
    }

    /** The guide's channel cell showing the channel on the current page, or null. */
    private View cell(Channel channel) {
        EpgAdapter.EpgPageHolder page = guide().channelAdapter.pages.get(guide().channelPager.getCurrentItem());
        for (int i = 0; page != null && i < page.channelsContainer.getChildCount(); i++) {
            View cell = page.channelsContainer.getChildAt(i);
            if (channel.equals(((EpgAdapter.ChannelTag) cell.getTag()).channel)) return cell;
        }
        return null;
    }

    private View tab(EpgFragment guide, String category) {
        return guide.categoryList.findViewWithTag(category);
    }

    private Programme firstProgramme(EpgFragment guide) {
        return ((EpgAdapter.ProgramTag) programmeCell(guide).getTag()).program;
    }

    /** The first programme cell of the top row on the guide's current page. */
    private View programmeCell(EpgFragment guide) {
        ViewGroup row = (ViewGroup) guide.channelAdapter.pages.get(guide.channelPager.getCurrentItem()).programContainer.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((EpgAdapter.ProgramTag) row.getChildAt(i).getTag()).program != null) return row.getChildAt(i);
        }
        return null;
    }

    /** A finger drag from the middle of the view by dx pixels, over the guide. */
    private void swipe(EpgFragment guide, View from, float dx) {
        int[] at = new int[2];
        int[] origin = new int[2];
        from.getLocationInWindow(at);
        guide.programContainer.getLocationInWindow(origin);
        float x = at[0] - origin[0] + from.getWidth() / 2f;
        float y = at[1] - origin[1] + from.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        guide.programContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        guide.programContainer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        guide.programContainer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup radioCell(EpgFragment guide, Channel channel) {
        RadioChannelsAdapter.RowHolder row = guide.radioAdapter.holders.get(guide.radioPager.getCurrentItem());
        for (int i = 0; row != null && i < row.row.getChildCount(); i++) {
            if (channel.equals(((RadioChannelsAdapter.CellTag) row.row.getChildAt(i).getTag()).channel)) return (ViewGroup) row.row.getChildAt(i);
        }
        return null;
    }

    private View tile(RecyclerView grid, Channel channel) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (channel.equals(((WatchingChannelsAdapter.WatchingChannelHolder) grid.getChildViewHolder(tile)).channel)) return tile;
        }
        return null;
    }

    private View focused() {
        return activity.getWindow().getDecorView().findFocus();
    }
}
