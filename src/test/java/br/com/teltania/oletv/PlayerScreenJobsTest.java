package br.com.teltania.oletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.db.entity.Channel;
import app.epg.ui.EpgPagerAdapter;
import app.model.ScheduledProgramme;

import br.com.teltania.iptv.rapid.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The jobs of the full-screen player's own panes: number entry, channel banner, buttons pane and touch. */
public class PlayerScreenJobsTest extends AppTest {
    private int readies;

    /** Logs in, opens the video full screen and waits until channel 001 plays; counts the times the player becomes ready. */
    private void watch() throws InterruptedException {
        reachActive();
        key(KeyEvent.KEYCODE_ENTER);
        runUntil(() -> activity.fullScreen.get() && controller().player.getCurrentPosition() > 0);
        assertEquals("001", playingNumber());
        controller().player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                readies += state == Player.STATE_READY ? 1 : 0;
            }
        });
    }

    /** Presses the keys and waits until the channel they lead to plays. */
    private void tune(String number, int... codes) throws InterruptedException {
        int before = readies;
        key(codes);
        runUntil(() -> readies > before);
        assertTrue(readies > before);
        assertEquals(number, playingNumber());
    }

    /** The guide used to open over a tuned number: the player was idle right after the new channel's play. */
    @Test
    public void typedNumberTunesTheChannelWithoutOpeningTheGuide() throws Exception {
        watch();
        key(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0);
        assertEquals(View.VISIBLE, video().channelDisplay.getVisibility());
        assertEquals("010", video().channelDisplay.getText().toString());
        tune("010", KeyEvent.KEYCODE_ENTER);
        assertEquals(View.GONE, video().channelDisplay.getVisibility());
        assertEquals(View.GONE, video().epgContainer.getVisibility());
        // Channel up zaps, the guide being closed.
        tune("020", KeyEvent.KEYCODE_CHANNEL_UP);

        // Back cancels; a number that is no channel is ignored.
        key(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, video().channelDisplay.getVisibility());
        key(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5);
        assertEquals(View.GONE, video().channelDisplay.getVisibility());
        assertEquals("020", playingNumber());
        assertNotEquals(Player.STATE_IDLE, controller().player.getPlaybackState());
        assertEquals(View.GONE, video().epgContainer.getVisibility());

        // The adult channel, tuned once the entry times out, asks for the PIN with no guide over it.
        key(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0);
        assertEquals("090", video().channelDisplay.getText().toString());
        runUntil(() -> video().parentalControlPane != null);
        assertEquals("090", playingNumber());
        assertEquals(View.VISIBLE, video().parentalControlPane.getVisibility());
        assertEquals(View.GONE, video().epgContainer.getVisibility());
    }

    /** The text of a view on the banner's page. */
    private String banner(int id) {
        Channel channel = video().channelPagerAdapter.getChannelAt(video().channelPager.getCurrentItem());
        for (EpgPagerAdapter.EpgChannelRowHolder page : video().channelPagerAdapter.holders) {
            if (page.channel.equals(channel)) {
                return ((TextView) page.view.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    /** At its ends the banner used to recurse without end (StackOverflowError); now it wraps to the other end. */
    @Test
    public void bannerShowsTheGuideAndPagesThroughChannelsWrappingAtItsEnds() throws Exception {
        watch();
        key(KeyEvent.KEYCODE_ENTER);
        runUntil(() -> video().channelPager.getWidth() > 0);
        assertEquals(View.VISIBLE, video().channelPagerContainer.getVisibility());
        assertEquals("001", banner(R.id.channelNumber));
        // Paging does not zap; the page shows the stand-in's current and next programmes.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("002", banner(R.id.channelNumber));
        assertEquals("001", playingNumber());
        List<String> titles = Arrays.asList("Desenhos da Manhã", "Auditório", "Série Policial");
        int current = titles.indexOf(banner(R.id.programTitle));
        assertTrue(current >= 0);
        assertEquals(titles.get((current + 1) % 3), banner(R.id.nextProgramTitle));
        assertEquals(banner(R.id.progressEnd), banner(R.id.nextProgressStart));

        // Both ends wrap.
        key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("090", banner(R.id.channelNumber));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("001", banner(R.id.channelNumber));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        tune("002", KeyEvent.KEYCODE_ENTER);
        runUntil(() -> video().channelPagerContainer.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, video().channelPagerContainer.getVisibility());

        // Channel down from 001 shows the last channel's page.
        tune("001", KeyEvent.KEYCODE_CHANNEL_DOWN);
        key(KeyEvent.KEYCODE_CHANNEL_DOWN);
        runUntil(() -> "090".equals(banner(R.id.channelNumber)));
        assertEquals("090", playingNumber());
        assertEquals("090", banner(R.id.channelNumber));
    }

    /** Clicks a button of the buttons pane, waits for the pane it opens in its place, and goes back to the buttons. */
    private void opens(int button, BooleanSupplier shown) throws InterruptedException {
        video().buttonsPane.findViewById(button).performClick();
        runUntil(shown);
        assertTrue(shown.getAsBoolean());
        assertEquals(View.GONE, video().buttonsPane.getVisibility());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, video().buttonsPane.getVisibility());
    }

    /** Each button of the buttons pane, clicked, does its action; Back from a pane it opens returns to the buttons. */
    @Test
    public void buttonsPaneButtonsDoTheirActions() throws Exception {
        watch();
        key(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, video().buttonsPane.getVisibility());
        opens(R.id.buttonsPaneSynopsis, () -> video().synopsisPane != null && video().synopsisPane.getVisibility() == View.VISIBLE
                && "001 Rede Aberta".equals(((TextView) video().synopsisPane.findViewById(R.id.headerTitle)).getText().toString()));
        opens(R.id.buttonsPaneGuide, () -> video().epgContainer.getVisibility() == View.VISIBLE);
        opens(R.id.buttonsPaneRecordings, () -> video().recordingListPane != null && video().recordingListPane.getVisibility() == View.VISIBLE);

        // The stand-in's streams have one audio track and no subtitles: subtitles stay off, and the audio
        // button announces its track when a zap has just reset the choice.
        video().buttonsPane.findViewById(R.id.buttonsPaneSubtitle).performClick();
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        video().buttonsPane.findViewById(R.id.buttonsPaneAudio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Desativado", video().infoSubtitle.getText().toString());
        assertEquals(activity.getString(R.string.audio) + ": Faixa 1 (Mono)", video().infoMessage.getText().toString());
        assertEquals(View.VISIBLE, video().infoMessage.getVisibility());

        video().buttonsPane.findViewById(R.id.buttonsPaneStartOver).performClick();
        runUntil(() -> controller().getCurrentMedia() instanceof ScheduledProgramme);
        assertEquals("002", ((ScheduledProgramme) controller().getCurrentMedia()).channel.number);
        opens(R.id.buttonsPaneMenu, () -> video().menuPane != null && video().menuPane.findViewById(R.id.menuButtonAudio).isFocused());
        video().buttonsPane.findViewById(R.id.buttonsPaneBack).performClick();
        assertEquals(View.GONE, video().buttonsPane.getVisibility());
    }

    /** Touches the video and moves the finger by dy within 60 ms, then pauses: a tap when dy is 0, else a swipe. */
    private void touch(float dy) {
        View surface = ((PlayerView) video().rootView.findViewById(R.id.videoSurface)).getVideoSurfaceView();
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 250, 0));
        for (int i = 1; i <= 5 && dy != 0; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 200, 250 + dy * i / 5, 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 250 + dy, 0));
        // A pause, so that the next touch is no double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Touch events go straight to the video's surface, the window being out of touch mode as a TV's is. */
    @Test
    public void tapOnTheVideoCyclesBannerButtonsAndNothingAndSwipesZap() throws Exception {
        watch();
        touch(0);
        assertEquals(View.VISIBLE, video().channelPagerContainer.getVisibility());
        touch(0);
        assertEquals(View.GONE, video().channelPagerContainer.getVisibility());
        assertEquals(View.VISIBLE, video().buttonsPane.getVisibility());
        touch(0);
        assertTrue(video().nothingShown());

        int before = readies;
        touch(200);
        runUntil(() -> readies > before);
        assertEquals("002", playingNumber());
        int after = readies;
        touch(-200);
        runUntil(() -> readies > after);
        assertEquals("001", playingNumber());
    }
}
