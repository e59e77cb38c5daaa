package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoSize;

import app.db.entity.Channel;
import app.model.ScheduledProgramme;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller's own rules on its real player, with no host attached: a host (VideoFragment)
 * is not in the build yet.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
    private PlayerController controller;

    @Before
    public void setUp() {
        controller = new PlayerController(null, new PlayerView(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        controller.player.release();
    }

    /** Prepares a silent mono 8 kHz PCM WAV file of the given length and waits until it is ready. */
    private void prepareWav(int seconds) throws Exception {
        int data = seconds * 16000;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data);
        wav.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        wav.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        File file = File.createTempFile("tone", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), wav.array());
        controller.player.setMediaSource(new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(RuntimeEnvironment.getApplication()))
                .createMediaSource(MediaItem.fromUri(Uri.fromFile(file))));
        controller.player.prepare();
        for (int i = 0; i < 500 && controller.player.getPlaybackState() != Player.STATE_READY; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertEquals(Player.STATE_READY, controller.player.getPlaybackState());
    }

    @Test
    public void tracksOfTheStreamFillTheLabels() throws Exception {
        prepareWav(5);
        TrackLabels labels = controller.trackLabels;
        assertEquals(1, labels.audioTrackCount);
        assertEquals(0, labels.subtitleTrackCount);
        // With the first track chosen (no host applies the preferences here): the stream names no
        // language, so the label falls back to the track number.
        labels.audioIndex = 0;
        assertEquals("track 1", labels.getAudioLabel());
        assertNull(labels.getSubtitleLabel());
        assertEquals(1, controller.audioChannels);
        assertEquals("00:00:05", controller.getDurationText());
    }

    @Test
    public void minuteStepsSnapToTheMinuteWithinTheRecording() throws Exception {
        controller.currentMediaRef.set(new ScheduledProgramme(new Channel(), "1-0", 0L, 90000L, "", "", "", null));
        prepareWav(90);
        controller.seekTo(75000L);
        controller.seekBackward();
        assertEquals("00:00:00", controller.getPositionText());
        controller.seekTo(75000L);
        controller.seekForward();
        // One minute on from 01:00 is 02:00, past the end, so the seek stops at 01:30.
        assertEquals("00:01:30", controller.getPositionText());
    }

    @Test
    public void resolutionLabelFollowsTheVideoHeight() {
        int[] heights = {576, 720, 1080, 1440};
        String[] labels = {"SD 576p", "HD 720p", "Full HD 1080p", "Ultra HD 1440p"};
        for (int i = 0; i < heights.length; i++) {
            controller.onVideoSizeChanged(null, new VideoSize(heights[i] * 16 / 9, heights[i]));
            assertEquals(labels[i], controller.resolution);
        }
    }

    @Test
    public void playerErrorsCountWhileTheyComeWithinTenSeconds() {
        ExoPlaybackException error = ExoPlaybackException.createForSource(new IOException());
        controller.onPlayerError(null, error);
        controller.onPlayerError(null, error);
        assertEquals(2, controller.history);
        controller.lastErrorTime -= 10001L;
        controller.onPlayerError(null, error);
        assertEquals(1, controller.history);
    }
}
