/*
 * Checks PlayerController's own rules on a real player inside a Robolectric PlayerView, with no
 * host: the label that follows the video height, the count of player errors within ten seconds,
 * and how TrackLabels turns a selection mode into a DefaultTrackSelector override. setUp builds a
 * fresh controller before each test and tearDown releases its player, so no count, label or
 * override carries over between tests. The tests read and set package-visible fields such as
 * resolution, errorCount, lastErrorTime and trackLabels directly, and pass null as the first
 * argument of the listener callbacks.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller's own rules on its real player, with no host attached. The playback jobs
 * themselves are tested from the launcher in br.com.teltania.oletv.PlaybackJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
    /**
     * Rebuilt before every test, so each test starts with its own player and with no errors
     * counted yet.
     */
    private PlayerController controller;

    @Before
    public void setUp() {
        // No host is passed, so only what the controller does with its own player and view is
        // exercised here.
        controller = new PlayerController(null, new PlayerView(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        // The player is released after every test, so players from earlier tests do not pile up in
        // the same JVM.
        controller.player.release();
    }

    @Test
    public void resolutionLabelFollowsTheVideoHeight() {
        int[] heights = {576, 720, 1080, 1440};
        String[] labels = {"SD 576p", "HD 720p", "Full HD 1080p", "Ultra HD 1440p"};
        for (int i = 0; i < heights.length; i++) {
            // The width is the 16:9 width for the height: for example, 720 gives 1280 x 720, and
            // the label must then read "HD 720p".
            controller.onVideoSizeChanged(null, new VideoSize(heights[i] * 16 / 9, heights[i]));
            assertEquals(labels[i], controller.resolution);
        }
    }

    @Test
    public void playerErrorsCountWhileTheyComeWithinTenSeconds() {
        ExoPlaybackException error = ExoPlaybackException.createForSource(new IOException());
        // The two errors come within milliseconds of each other, so they fall in one ten-second
        // window and the count reaches 2.
        controller.onPlayerError(null, error);
        controller.onPlayerError(null, error);
        assertEquals(2, controller.errorCount);
        // Moving the last error 10001 ms into the past, just over ten seconds, makes the next
        // error start a new count at 1 instead of reaching 3.
        controller.lastErrorTime -= 10001L;
        controller.onPlayerError(null, error);
        assertEquals(1, controller.errorCount);
    }

    /** The stand-in's streams have no video, so the quality preference is tested on three video tracks. */
    @Test
    public void videoPreferenceChoosesTheLowestOrHighestBitrate() {
        // The bitrates are out of order, so the lowest (500000) sits at index 1 and the highest
        // (4000000) at index 2, and neither is the first track.
        int[] bitrates = {2000000, 500000, 4000000};
        Format[] formats = new Format[bitrates.length];
        for (int i = 0; i < bitrates.length; i++) {
            formats[i] = new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setAverageBitrate(bitrates[i]).build();
        }
        TrackGroupArray groups = new TrackGroupArray(new com.google.android.exoplayer2.source.TrackGroup(formats));
        TrackLabels labels = controller.trackLabels;
        // RendererTracks and TrackGroup are inner classes, so they are created through the
        // controller's own TrackLabels, whose trackSelector is the one that receives the
        // overrides.
        TrackLabels.RendererTracks renderer = labels.new RendererTracks(0, groups);
        TrackLabels.TrackGroup group = labels.new TrackGroup(0, bitrates.length);
        for (int i = 0; i < bitrates.length; i++) {
            group.addTrack(i, null, formats[i].bitrate, i + 1);
        }
        renderer.groups.add(group);

        // MINIMUM must override renderer 0 to track 1 (500000), MAXIMUM to track 2 (4000000), and
        // AUTOMATIC must clear the override so that none is found.
        renderer.applySelection(TrackLabels.SelectionMode.MINIMUM);
        assertEquals(1, override(labels, groups).tracks[0]);
        renderer.applySelection(TrackLabels.SelectionMode.MAXIMUM);
        assertEquals(2, override(labels, groups).tracks[0]);
        renderer.applySelection(TrackLabels.SelectionMode.AUTOMATIC);
        assertNull(override(labels, groups));
    }

    /**
     * Reads the override for renderer 0 and this group array from the selector's current
     * parameters, so it sees the result of the last applySelection call.
     */
    private static DefaultTrackSelector.SelectionOverride override(TrackLabels labels, TrackGroupArray groups) {
        return labels.trackSelector.getParameters().getSelectionOverride(0, groups);
    }
}
