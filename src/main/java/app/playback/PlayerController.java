/*
 * Wraps an ExoPlayer instance for a host fragment and acts as its analytics listener. play swaps
 * the current media, resets track and parental state, and calls requestUpdate, which posts a
 * ChannelLoader on the handler; server replies come back through handleMediaResponse and
 * handleMediaAddress, which post a MediaSourceBuilder only while the reply still matches the
 * current media. Player events drive the buffering indicator, the resolution label, error
 * counting, polling and position saving, and onTracksChanged applies the preferred tracks through
 * TrackLabels. While seekable media plays, a PollThread posts a StatusNotifier to the handler
 * about once a second. Host callbacks are skipped when host is null.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoSize;

import app.main.PlayerFragment;
import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.db.entity.Channel;
import app.model.MediaSource;
import app.model.PlaceholderItem;
import app.model.ScheduledProgramme;
import app.model.VideoItem;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerController implements PlayerListener, AnalyticsListener {
    // playback states as reported by the player
    private static final int STATE_IDLE = 1;
    /**
     * These equal ExoPlayer's idle, buffering and ready values; the ended state (4) matches none
     * of them, so the idle checks here are false after playback ends.
     */
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;

    /**
     * Built from the application context and handed to the player, which uses it for the bandwidth
     * estimates behind adaptive track selection.
     */
    public final DefaultBandwidthMeter bandwidthMeter;

    /**
     * Holds the controller only weakly, so the thread never keeps it alive; the loop ends when the
     * controller is collected or running is cleared.
     */
    public static class PollThread extends Thread {
        public final WeakReference<PlayerController> controllerRef;

        /**
         * Cleared by savePosition, which also notifies pollThreadRef so the one-second wait ends
         * early.
         */
        public boolean running = true;

        public PollThread(PlayerController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            while (running) {
                PlayerController controller = controllerRef.get();
                if (controller != null) {
                    Playable media = controller.currentMediaRef.get();
                    // StatusNotifier runs on the handler's thread with the media read at this
                    // moment, which may be null.
                    controller.handler.post(new StatusNotifier(controller, media));
                } else {
                    break;
                }
                // Waits on the same object savePosition notifies, so a stop request wakes the
                // thread at once; an interrupt is ignored and the loop simply goes on.
                synchronized (controller.pollThreadRef) {
                    try {
                        controller.pollThreadRef.wait(1000L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the controller, so
     * every post and postDelayed here runs on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Also used as the monitor for starting, stopping and waiting, so the poll thread and
     * savePosition agree on which thread is active.
     */
    public final AtomicReference<PollThread> pollThreadRef = new AtomicReference<>();
    /**
     * Only ever holds a Channel, set by play when it leaves one; resumePrevious plays it again.
     */
    public final AtomicReference<Playable> lastMediaRef = new AtomicReference<>();
    public final AtomicReference<Playable> currentMediaRef = new AtomicReference<>();

    public PlayerView playerView;
    public PlayerFragment host;
    public SimpleExoPlayer player;

    /**
     * -1 means no audio track is chosen. play resets this on every media change.
     */
    public int audioTrackIndex = -1;
    public String audioName = null;
    /**
     * -1 means no subtitle track is chosen. play resets this on every media change.
     */
    public int subtitleIndex = -1;
    public String subtitleName = null;
    /**
     * Channel count of the selected audio format, filled by onTracksChanged; -1 until then.
     */
    public int audioChannels = -1;
    public final TrackLabels trackLabels;

    /**
     * Stays "--" until the first video size arrives, then holds a label such as "HD 720p".
     */
    public String resolution = "--";
    /**
     * refreshPlayback does not request a reload while this is true.
     */
    public boolean busy = false;
    public boolean autoPlay = true;

    /**
     * One fixed Runnable, so handler.removeCallbacks(refreshTask) in play and requestUpdate can
     * find and cancel earlier posts of it.
     */
    public final Runnable refreshTask = this::requestUpdate;

    /**
     * Cleared whenever a media request fails or its answer no longer matches the current media.
     */
    public boolean loadingMedia = false;
    public long lastUpdate = 0L;

    /**
     * Both reset to 0 by play whenever the media changes.
     */
    public long startPosition;
    public int resumeIndex;

    public boolean paused = false;
    public boolean ended = false;

    /**
     * Passed to the host on each audio or subtitle track change and cleared right after.
     */
    public boolean notified;
    /**
     * True when play switched away from some earlier media, false on the first media.
     */
    public boolean hadMedia;
    /**
     * Mirrors the last playWhenReady value reported to onPlayWhenReadyChanged.
     */
    public boolean pending;

    /**
     * Set by the host's seek bar, which drops a seek within half a second of the previous one.
     */
    public long lastSeekTime;
    /**
     * Player errors counted while each comes less than 10 s after the one before.
     */
    public int errorCount;
    /**
     * Milliseconds since the epoch of the last player error; 0 until the first one.
     */
    public long lastErrorTime;

    public PlayerController(PlayerFragment host, PlayerView playerView) {
        this.host = host;
        this.playerView = playerView;
        Context context = playerView.getContext();
        Context applicationContext = context.getApplicationContext();
        bandwidthMeter = new DefaultBandwidthMeter.Builder(applicationContext).build();

        // With an adaptive factory the selector can switch among video tracks as the measured
        // bandwidth changes.
        AdaptiveTrackSelection.Factory adaptiveFactory = new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.ParametersBuilder(applicationContext).build();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(applicationContext, adaptiveFactory);
        trackSelector.setParameters(parameters);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(applicationContext);
        // PREFER puts extension decoders ahead of the platform decoders when both can play a
        // format.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        // min 4000 ms, max 60000 ms, 2000 ms before playback, 4000 ms after a rebuffer
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(4000, 60000, 2000, 4000).build();
        player = new SimpleExoPlayer.Builder(applicationContext, renderersFactory)
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(bandwidthMeter)
                .setLoadControl(loadControl)
                .build();
        // register this controller as a listener of the player's analytics
        player.addAnalyticsListener(this);
        // TrackLabels gets the same selector, so its overrides change this player's track choice.
        trackLabels = new TrackLabels(player, trackSelector);

        playerView.setPlayer(player);
    }

    /**
     * The flag is always stored, but the player only changes while buffering or ready; when idle
     * or ended it only affects isPlaying and later loads. Pausing a channel also hands it to the
     * EPG manager's remember.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (host != null) {
            int playerState = player.getPlaybackState();
            if ((playerState == STATE_BUFFERING
                    || playerState == STATE_READY)) {
                player.setPlayWhenReady(autoPlay);
                if (!autoPlay) {
                    Playable mediaItem = currentMediaRef.get();
                    if (mediaItem instanceof Channel) {
                        host.activity.epgManager.remember((Channel)mediaItem);
                    }
                }
            }
        }
    }

    /**
     * Stops the poll thread. For a recording, it then reports the player position to the server.
     * position holds the last reported playback position, so a request goes out only when the position is
     * positive and has changed.
     */
    public final void savePosition() {
        // Set only when a recording's position moved, so unchanged positions send no request.
        boolean updateRequired = false;
        // Marks the thread stopped, wakes it from its wait and clears the reference so the next
        // startPolling builds a fresh thread.
        synchronized (this.pollThreadRef) {
            if (this.pollThreadRef.get() != null) {
                this.pollThreadRef.get().running = false;
                this.pollThreadRef.notify();
                this.pollThreadRef.set(null);
            }
        }
        if (host != null) {
            Playable mediaItem = this.currentMediaRef.get();
            if (mediaItem instanceof ScheduledProgramme) {
                ScheduledProgramme replay = (ScheduledProgramme)mediaItem;
                long currentPosition = player.getCurrentPosition();
                // A stored 120000 ms and a player at 120000 ms sends nothing; 0 ms, as right after
                // a stop, never overwrites a saved position.
                if (currentPosition > 0L && currentPosition != replay.position) {
                    replay.position = currentPosition;
                    updateRequired = true;
                }
                if (updateRequired) {
                    // The request path is read from RemoteConfig, and the request is sent with no
                    // response handler.
                    ApiClient.Request updatePosition = host.activity.apiClient.newRequest(RemoteConfig.getConfigString(34));
                    updatePosition.putParam("recordingId", replay.scheduleId);
                    updatePosition.putLong("position", replay.position);
                    updatePosition.send(null);
                }
            } else if (mediaItem instanceof VideoItem) {
                long currentPosition = player.getCurrentPosition();
                if (VideoItem.ContentType.MOVIE.equals(null)
                        && currentPosition > 0L) {
                    throw new NullPointerException();
                }
            } else if (mediaItem instanceof PlaceholderItem) {
                player.getCurrentPosition();
                throw new NullPointerException();
            }
            host.onBufferingStarted();
        }
    }

    /**
     * Starts a thread only when none exists or the stored one has stopped, so repeated calls keep
     * a single poller.
     */
    public final void startPolling() {
        if (host != null) {
            synchronized (pollThreadRef) {
                if (pollThreadRef.get() == null || !pollThreadRef.get().running) {
                    pollThreadRef.set(new PollThread(this));
                    pollThreadRef.get().start();
                }
            }
            host.showEmptyState();
        }
    }

    /**
     * Under the currentMediaRef lock: media the parental rules refuse is paused and covered by the
     * overlay if it is playing, and allowed media that is neither playing, paused nor busy gets
     * reloaded.
     */
    public void refreshPlayback() {
        synchronized (currentMediaRef) {
            if (host != null && currentMediaRef.get() != null) {
                if (!host.activity.parentalControl.isAllowed(currentMediaRef.get())) {
                    if (isPlaying()) {
                        setAutoPlay(false);
                        if (host != null) {
                            host.showOverlay();
                        }
                    }
                } else if (!isPlaying() && !isPaused() && !busy) {
                    requestUpdate();
                }
            }
        }
    }

    public final void handleMediaAddress(MediaSource mediaSource) {
        StringBuilder log = new StringBuilder("onMediaAddressReceived() ");
        log.append(mediaSource != null ? mediaSource.getStreamType() : "null");
        log.toString();
        // A reply for media the user has already left, or a null source, is dropped and only
        // clears loadingMedia.
        if (mediaSource != null && mediaSource.item.equals(currentMediaRef.get())) {
            handler.post(new MediaSourceBuilder(this, mediaSource));
        } else {
            loadingMedia = false;
        }
    }

    /**
     * A null response or any JSONException retries after 3 s; a non-success status hands errorCode
     * to the host. An empty or missing url builds no source, which handleMediaAddress treats as a
     * failure.
     */
    public final void handleMediaResponse(Playable media, JSONObject response) {
        boolean success = false;
        try {
            if (response != null) {
                success = "success".equals(response.getString("status"));
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    String url = data.getString("url");
                    // optString gives "" and optLong gives 0 when the key is missing, while a
                    // missing url or token throws and leads to a retry.
                    String userAgent = data.optString("userAgent");
                    String token = data.getString("token");
                    long position = data.optLong("position");
                    MediaSource mediaSource = null;
                    if (url != null && url.length() > 0) {
                        mediaSource = new MediaSource(media, url, userAgent, token, position);
                    }
                    handleMediaAddress(mediaSource);
                } else {
                    // A reply with no errorCode throws JSONException here, which also ends in
                    // retryMedia.
                    int errorCode = response.getInt("errorCode");
                    if (this.host != null) {
                        this.host.onStreamError(errorCode);
                    }
                    loadingMedia = false;
                }
            } else {
                retryMedia(media);
            }
        }
        catch (JSONException e) {
            retryMedia(media);
        }
    }

    /**
     * media must be a ScheduledProgramme, since the new recording reuses its channel. A
     * non-success status or a parse failure does nothing and schedules no retry.
     */
    public final void handleRecordResponse(Playable media, JSONObject response) {
        try {
            if (response != null
                    && "success".equals(response.getString("status"))) {
                JSONObject record = response.getJSONObject("record");
                ScheduledProgramme programme = new ScheduledProgramme(
                        ((ScheduledProgramme)media).channel,
                        record.getString("id"),
                        record.getLong("start"),
                        record.getLong("end"),
                        record.getString("title"),
                        record.getString("titleComplement"),
                        record.getString("rating"),
                        record.getString("iconUrl")
                );
                // Posted so that play runs on the handler's thread.
                handler.post(() -> play(programme));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Null media or a missing host only cancels the pending refresh. The same media that is
     * already playing returns without change, and the same media that is not playing is requested
     * again.
     */
    public synchronized void play(Playable newMedia) {
        Playable oldMedia;
        String message = "play(Media newMedia) " + newMedia;
        handler.removeCallbacks(refreshTask);
        if (newMedia != null && host != null) {
            oldMedia = currentMediaRef.get();
            if (!newMedia.equals(oldMedia)) {
                // Pausing seekable old media turns playWhenReady off, which onPlayWhenReadyChanged
                // answers by stopping the poll thread and saving the position.
                if (oldMedia != null && oldMedia.isSeekable()) {
                    player.setPlayWhenReady(false);
                }
                // The old stream stops too: ChannelLoader asks for a new one only while the player is
                // idle or ended.
                player.stop();
                startPosition = 0L;
                resumeIndex = 0;
                hadMedia = oldMedia != null;
                // Only channels become the resumePrevious target and are handed to the EPG
                // manager; recordings are not.
                if (oldMedia instanceof Channel) {
                    lastMediaRef.set(oldMedia);
                }
                if (oldMedia instanceof Channel) {
                    host.activity.epgManager.remember((Channel)oldMedia);
                }
                if (newMedia instanceof Channel) {
                    Channel channel = (Channel)newMedia;
                    // Tune time in milliseconds since the epoch.
                    channel.tunedAt = System.currentTimeMillis();
                }
                // Resetting to -1 makes the next setAudioTrack and setSubtitleTrack see a change
                // even if the new media uses the same indexes, so the host is told.
                audioTrackIndex = -1;
                audioName = null;
                subtitleIndex = -1;
                subtitleName = null;
                // Set before the parental step and onMediaChanged, so both see the new media.
                currentMediaRef.set(newMedia);
                // the parental unlock only carries over between adult channels
                ParentalControl parentalControl = host.activity.parentalControl;
                Channel newChannel = null;
                if (newMedia instanceof Channel) {
                    newChannel = (Channel)newMedia;
                } else if (newMedia instanceof ScheduledProgramme) {
                    newChannel = ((ScheduledProgramme)newMedia).channel;
                }
                // Unlocked on adult channel A, then tuning adult channel B keeps the unlock;
                // tuning non-adult C relocks, and a later return to A stays locked. A recording on
                // the current channel leaves the flag as it is.
                if (newChannel != null && !newChannel.equals(parentalControl.currentChannel)) {
                    boolean adult = false;
                    if (parentalControl.unlocked) {
                        Channel previousChannel = parentalControl.currentChannel;
                        if (previousChannel != null && previousChannel.isAdult() && newChannel.isAdult()) {
                            adult = true;
                        }
                    }
                    parentalControl.unlocked = adult;
                    parentalControl.currentChannel = newChannel;
                }
                if (host != null) {
                    host.onMediaChanged(oldMedia, newMedia);
                }
            }
            else if (isPlaying()) {
                return;
            }
            // Reached both for new media and for the same media while not playing.
            requestUpdate();
        }
    }

    /**
     * A channel follows its next link; a null link makes play do nothing. A recording asks the
     * server for the programme after its start time.
     */
    public void nextChannel() {
        if (host != null) {
            Playable mediaItem = this.currentMediaRef.get();
            if (mediaItem instanceof Channel) {
                Channel channel = (Channel)mediaItem;
                play(channel.next);
            } else if (mediaItem instanceof ScheduledProgramme) {
                ApiClient.Request reqNextRecord = host.activity.apiClient
                    .newRequest(RemoteConfig.getRecordingPath());
                ScheduledProgramme record = (ScheduledProgramme)mediaItem;
                // The handler is built with the media current at the time of the request.
                reqNextRecord.putInt("channelId", record.channel.id);
                reqNextRecord.putLong("start", record.startTime);
                reqNextRecord.putParam("target", "next");
                NextRecordingHandler nextRecordTask = new NextRecordingHandler(this, mediaItem);
                reqNextRecord.send(nextRecordTask);
            } else if (mediaItem instanceof PlaceholderItem) {
                // play(null) only cancels the pending refresh, so a placeholder stays as it is.
                play(null);
            }
        }
    }

    /**
     * Mirrors nextChannel, using the previous link and the "previous" target.
     */
    public void previousChannel() {
        if (host != null) {
            Playable mediaItem = this.currentMediaRef.get();
            if (mediaItem instanceof Channel) {
                Channel channel = (Channel)mediaItem;
                play(channel.previous);
            } else if (mediaItem instanceof ScheduledProgramme) {
                ApiClient.Request reqPrevRecord = host.activity.apiClient
                    .newRequest(RemoteConfig.getRecordingPath());
                ScheduledProgramme record = (ScheduledProgramme)mediaItem;
                reqPrevRecord.putInt("channelId", record.channel.id);
                reqPrevRecord.putLong("start", record.startTime);
                reqPrevRecord.putParam("target", "previous");
                PreviousRecordingHandler prevRecordTask = new PreviousRecordingHandler(this, mediaItem);
                reqPrevRecord.send(prevRecordTask);
            } else if (mediaItem instanceof PlaceholderItem) {
                // As in nextChannel, this only cancels the pending refresh.
                play(null);
            }
        }
    }

    /**
     * Clamps to between 0 and getDuration(). For example, -5000 becomes 0, and 4000000 with the duration at
     * 3600000 becomes 3600000.
     */
    public final void seekTo(long position) {
        player.seekTo(Math.min(Math.max(position, 0L), player.getDuration()));
    }

    /**
     * The name changes only together with the index, so the same index with another name keeps the
     * old name. On a change the host receives the notified flag, as in setSubtitleTrack.
     */
    public final void setAudioTrack(int index, String audioName) {
        if (this.audioTrackIndex != index) {
            this.audioTrackIndex = index;
            this.audioName = audioName;
            if (host != null) {
                host.onAudioTrackChanged(notified);
            }
            // Cleared only when the index changed; an unchanged index leaves the flag for the next
            // change.
            notified = false;
        }
    }

    /**
     * Same rules as setAudioTrack, applied to the subtitle index and name.
     */
    public final void setSubtitleTrack(int index, String subtitleName) {
        if (subtitleIndex != index) {
            subtitleIndex = index;
            this.subtitleName = subtitleName;
            if (host != null) {
                host.onSubtitleTrackChanged(notified);
            }
            notified = false;
        }
    }

    /**
     * Works only for seekable media. Buffering or ready flips playWhenReady, idle requests a
     * reload, and ended does nothing.
     */
    public void togglePlayPause() {
        if (isSeekable()) {
            boolean paused = false;
            if (player.getPlaybackState() == STATE_BUFFERING
                || player.getPlaybackState() == STATE_READY) {
                paused = !player.getPlayWhenReady();
                player.setPlayWhenReady(paused);
            }
            else if (player.getPlaybackState() == STATE_IDLE) {
                requestUpdate();
            }
        }
    }

    public final void notifyBuffering(boolean loading) {
        if (host != null) {
            host.setBuffering(loading);
        }
    }

    public void seekForward() {
        if (isSeekable()) {
            // At 150000 ms (2:30) this drops to 2 minutes and seeks to 180000 ms (3:00).
            long minutes = player.getCurrentPosition() / 60000L;
            seekTo(minutes * 60000L + 60000L);
        }
    }

    public void seekBackward() {
        if (isSeekable()) {
            // At 150000 ms this seeks to 60000 ms; at 30000 ms the target is -60000, which seekTo
            // clamps to 0.
            long minutes = player.getCurrentPosition() / 60000L;
            seekTo(minutes * 60000L - 60000L);
        }
    }

    public String getAudioLabel() {
        StringBuilder sb = new StringBuilder();
        // A null name becomes the localized "disabled" and gets no channel suffix.
        String text = translateLabel(audioName);
        sb.append(text);
        if (audioName != null) {
            // For example a "portuguese" track with 6 channels shows as the localized word plus "
            // (5.1)"; -1, 0, 4, 5 and any other count add nothing.
            switch (audioChannels) {
                case 0:
                case 4:
                case 5:
                    break;
                case 1:
                    sb.append(" (Mono)");
                    break;
                case 2:
                case 3:
                    sb.append(" (Stereo)");
                    break;
                case 6:
                    sb.append(" (5.1)");
                    break;
                case 7:
                    sb.append(" (6.1)");
                    break;
                case 8:
                    sb.append(" (7.1)");
                    break;
            }
        }
        return sb.toString();
    }

    public Playable getCurrentMedia() {
        return currentMediaRef.get();
    }

    public String getPositionText() {
        // 3725000 ms gives 3725 s, shown as "01:02:05"; while idle the text is "00:00:00".
        long seconds =
            player.getPlaybackState() != STATE_IDLE
            ? player.getCurrentPosition() / 1000L
            : 0L;
        int positionHours = (int)(seconds / 3600L);
        int positionMinutes = (int)((seconds % 3600L) / 60L);
        int positionSeconds = (int)(seconds % 60L);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", positionHours,
            positionMinutes, positionSeconds);
    }

    public String getDurationText() {
        long duration = player.getDuration();
        // An unknown duration is negative and a zero one adds nothing, so both show "00:00:00", as
        // does any duration while idle.
        if (duration > 0L && player.getPlaybackState() != STATE_IDLE) {
            duration = duration / 1000L;
        } else {
            duration = 0L;
        }
        int durationHours = (int)(duration / 3600L);
        int durationMinutes = (int)((duration % 3600L) / 60L);
        int durationSeconds = (int)(duration % 60L);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", durationHours, durationMinutes, durationSeconds);
    }

    public float getProgress() {
        float position = player.getCurrentPosition();
        float duration = player.getDuration();
        // A position of 900000 ms in a 3600000 ms media gives 0.25; unknown or zero values give 0.
        if (position > 0.0f && duration > 0.0f && player.getPlaybackState() != STATE_IDLE) {
            return position / duration;
        }
        return 0.0f;
    }

    public final String translateLabel(String text) {
        String translated = "";
        if (host != null) {
            if (text != null) {
                int space = text.indexOf(' ');
                // Only the word before the first space is translated: "portuguese 2" becomes the
                // localized "portuguese" followed by " 2". With no host the result is "".
                String key = space > 0
                    ? text.substring(0, space)
                    : text;
                translated = text.replace(key, host.getLocalizedString(key));
            } else {
                translated = host.getLocalizedString("disabled");
            }
        }
        return translated;
    }

    public void resumePrevious() {
        synchronized (lastMediaRef) {
            // Replays the channel play last left; if that channel is current and playing, play
            // returns without change.
            Playable lastMedia = lastMediaRef.get();
            if (lastMedia != null) {
                play(lastMedia);
            }
        }
    }

    public boolean isPaused() {
        // True only when the player holds media but playWhenReady is off; idle and ended are never
        // paused.
        return (player.getPlaybackState() == STATE_READY
                || player.getPlaybackState() == STATE_BUFFERING)
            && !player.getPlayWhenReady();
    }

    /**
     * getPlayWhenReady() must be true. The autoPlay field alone counts in any state, idle included.
     */
    public boolean isPlaying() {
        return (autoPlay
                || player.getPlaybackState() == STATE_BUFFERING
                || player.getPlaybackState() == STATE_READY)
           && player.getPlayWhenReady();
    }

    public boolean isIdle() {
        return player.getPlaybackState() == STATE_IDLE;
    }

    public boolean isLiveChannel() {
        return currentMediaRef.get() instanceof Channel;
    }

    public boolean isLoaded() {
        synchronized (currentMediaRef) {
            // Read under the same lock refreshPlayback holds while it checks the media.
            return currentMediaRef.get() != null
                && currentMediaRef.get().isAvailable();
        }
    }

    public boolean isSeekable() {
        Playable media = currentMediaRef.get();
        return media != null
            && media.isSeekable();
    }

    public final void retryMedia(Playable media) {
        loadingMedia = false;
        // Only the current media is retried, 3 s later; a failure for media already left just
        // clears loadingMedia.
        if (media != null && media.equals(currentMediaRef.get())) {
            handler.postDelayed(this::requestUpdate, 3000L);
        }
    }

    /**
     * Plays a recording the server returned for a channel, on the handler thread.
     */
    public void addScheduledProgramme(ScheduledProgramme programme) {
        handler.post(() -> play(programme));
    }

    public synchronized void requestUpdate() {
        // Cancels any pending refresh before posting, so only the newest ChannelLoader request is
        // queued.
        handler.removeCallbacks(refreshTask);
        handler.post(new ChannelLoader(this));
    }

    /**
     * Starts polling while a seekable media plays and saves its position when it stops.
     */
    @Override
    public void onPlayWhenReadyChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int reason) {
        // pending is set even when the media is not seekable; only seekable media then starts
        // polling or saves its position.
        pending = playWhenReady;
        if (isSeekable()) {
            if (playWhenReady) {
                startPolling();
            } else {
                savePosition();
            }
        }
    }

    @Override
    public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
        // The indicator is on only while buffering; ready, idle and ended all turn it off.
        notifyBuffering(state == STATE_BUFFERING);
    }

    @Override
    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, VideoSize videoSize) {
        StringBuilder builder = new StringBuilder();
        // Quality label prefix chosen by the video height
        switch (videoSize.height < 720 ? 0 : videoSize.height < 1080 ? 1 : videoSize.height == 1080 ? 2 : 3) {
            case 1:
                builder.append("HD ");
                break;
            case 2:
                builder.append("Full HD ");
                break;
            case 3:
                builder.append("Ultra HD ");
                break;
            default:
                builder.append("SD ");
                break;
        }
        resolution = builder.append(videoSize.height).append("p").toString();
        // With no host attached, only the label changes.
        if (host != null) {
            host.onResolutionChanged();
        }
    }

    @Override
    public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
        // Errors more than 10 seconds after the previous one start a new count
        if (lastErrorTime + 10000L < System.currentTimeMillis()) {
            errorCount = 0;
        }
        // Errors at 0 s, 5 s and 12 s count 1, 2 and 3; one more at 30 s resets the count to 1.
        errorCount++;
        lastErrorTime = System.currentTimeMillis();
    }

    /**
     * Fills the track labels from the track selector. For new media the audio, subtitle and video
     * tracks are then chosen from the saved preferences, as the settings menu does; later changes
     * of the same media keep the tracks chosen.
     */
    @Override
    public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups,
            TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo info = trackLabels.trackSelector.getCurrentMappedTrackInfo();
        // With no mapped info or no track groups, labels and selected tracks keep their earlier
        // values.
        if (info == null || trackGroups.isEmpty()) {
            return;
        }
        trackLabels.fill(info);
        for (int i = 0; i < trackSelections.length; i++) {
            TrackSelection selection = trackSelections.get(i);
            // trackSelections is indexed by renderer, so position i matches renderer i in the
            // mapped info.
            if (selection != null && selection.length() > 0 && info.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                audioChannels = selection.getFormat(0).channelCount;
            }
        }
        Playable media = currentMediaRef.get();
        // trackLabels.media records the media whose defaults were applied, so this block runs once
        // per media.
        if (host != null && media != null && !media.equals(trackLabels.media)) {
            trackLabels.media = media;
            // The first track in the preferred language wins; without one the first track plays.
            String languagePattern = host.isOriginalAudioEnabled() ? "(?i)eng|en" : "(?i)por|pt";
            int audioIndex = -1;
            for (TrackLabels.RendererTracks renderer : trackLabels.audioGroups) {
                for (TrackLabels.TrackGroup group : renderer.groups) {
                    for (TrackLabels.Track track : group.tracks) {
                        // matches needs the whole code to fit, so "en" and "ENG" match while
                        // "en-US" does not.
                        if (audioIndex == -1 && track.language != null && track.language.matches(languagePattern)) {
                            audioIndex = track.id;
                        }
                    }
                }
            }
            // With no match, id 0, the first audio track over all audio renderers, plays.
            trackLabels.audioIndex = audioIndex < 0 ? 0 : audioIndex;
            // Subtitles get id 0 only when the host enables them and a text track exists; -1
            // matches no track, so selectTrack disables every text renderer.
            trackLabels.subtitleIndex = host.isSubtitleEnabled() && trackLabels.subtitleTrackCount > 0 ? 0 : -1;
            for (TrackLabels.RendererTracks renderer : trackLabels.audioGroups) {
                renderer.selectTrack(trackLabels.audioIndex);
            }
            for (TrackLabels.RendererTracks renderer : trackLabels.subtitleGroups) {
                renderer.selectTrack(trackLabels.subtitleIndex);
            }
            for (TrackLabels.RendererTracks renderer : trackLabels.videoGroups) {
                renderer.applySelection(host.getVideoPreference());
            }
        }
        // Runs on every track change, but the host is only told when an index actually changed.
        setAudioTrack(trackLabels.audioIndex, trackLabels.getAudioLabel());
        setSubtitleTrack(trackLabels.subtitleIndex, trackLabels.getSubtitleLabel());
    }
}
