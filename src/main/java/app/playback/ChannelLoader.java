/*
 * Starts loading the controller's current media, acting only when a player exists, no load is
 * running and the host is at least STARTED. A player that is not idle or ended just gets autoplay
 * turned back on; an idle or ended one, if parental control allows the media, gets a stream
 * request whose handler passes the response and media to the controller. Blocked media shows the
 * overlay instead. loadingMedia guards against overlapping loads: it is set before the work and
 * cleared at the end, but left set after a request is sent, and MediaSourceBuilder.run clears it
 * when it builds the stream.
 */
package app.playback;

import app.main.PlayerFragment;
import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.db.entity.Channel;
import app.model.PlaceholderItem;
import app.model.ScheduledProgramme;
import app.model.VideoItem;

import androidx.lifecycle.Lifecycle;

import com.google.android.exoplayer2.Player;

/**
 * Loads the current media of a {@link PlayerController}. When the player is idle or ended,
 * the stream URL of the media is requested from the server; otherwise playback is resumed.
 * Depending on its type, the media is a Channel, ScheduledProgramme, VideoItem or PlaceholderItem.
 */
public final class ChannelLoader implements Runnable {
    public final PlayerController player;

    /**
     * Constructs a new {@code ChannelLoader}.
     *
     * @param player the controller whose current media is loaded
     */
    public ChannelLoader(PlayerController player) {
        this.player = player;
    }

    @Override
    public final void run() {
        PlayerController player = this.player;
        // A run during a pending request returns here because loadingMedia is still true.
        if (player.player != null && !player.loadingMedia) {
            PlayerFragment host = player.host;
            // Skips loading while the host fragment is stopped or not yet started.
            if (host != null && host.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                player.player.getPlaybackState();
                player.loadingMedia = true;

                // Read once so every branch below works on the same media even if the reference
                // changes meanwhile.
                Playable media = player.currentMediaRef.get();

                // With no media, control falls through to clear loadingMedia.
                if (media != null) {
                    // Playback states 1 and 4 (idle, ended) need a new stream.
                    if (player.player.getPlaybackState() != Player.STATE_IDLE && player.player.getPlaybackState() != Player.STATE_ENDED) {
                        // The player still holds a stream, so no new request is needed.
                        player.setAutoPlay(true);
                    } else {
                        if (player.host.activity.parentalControl.isAllowed(media)) {
                            PlayerFragment overlayHost = player.host;
                            // The host is read again before each use and checked for null.
                            if (overlayHost != null) overlayHost.hideOverlay();

                            PlayerFragment requestHost = player.host;
                            if (requestHost != null) {
                                // Channels are sent to ChannelStreamHandler, scheduled
                                // programmes to RecordingResponseHandler and video items to
                                // VodResponseHandler. All three pass the media along to
                                // handleMediaResponse.
                                if (media instanceof Channel) {
                                    ApiClient client = requestHost.activity.apiClient;
                                    ApiClient.Request request = client.newRequest(RemoteConfig.getConfigString(28));
                                    // Channels are requested by id; the request path comes from
                                    // remote config.
                                    request.putInt("channelId", ((Channel) media).id);
                                    ChannelStreamHandler handler = new ChannelStreamHandler(player, media);
                                    request.send(handler);
                                } else if (media instanceof ScheduledProgramme) {
                                    ApiClient client = requestHost.activity.apiClient;
                                    ApiClient.Request request = client.newRequest(RemoteConfig.getConfigString(33));
                                    // Scheduled programmes are requested by their schedule id.
                                    request.putParam("recordingId", ((ScheduledProgramme) media).scheduleId);
                                    RecordingResponseHandler handler = new RecordingResponseHandler(player, media);
                                    request.send(handler);
                                } else {
                                    if (!(media instanceof VideoItem)) {
                                        if (!(media instanceof PlaceholderItem)) {
                                            return;
                                        }
                                        ApiClient client = requestHost.activity.apiClient;
                                        byte[] keyBytes = RemoteConfig.keyBytes;
                                        client.newRequest("vod_get_url");
                                        throw null;
                                    }
                                    ApiClient client = requestHost.activity.apiClient;
                                    byte[] keyBytes = RemoteConfig.keyBytes;
                                    ApiClient.Request request = client.newRequest("vod_get_url");
                                    request.putInt("vodTitleId", 0);
                                    VodResponseHandler handler = new VodResponseHandler(player, media);
                                    request.send(handler);
                                }
                            }

                            // Returns with loadingMedia still true while the response is pending.
                            return;
                        }

                        // Reached when parental control refuses the media: the overlay is shown
                        // and no request is sent.
                        PlayerFragment overlayHost = player.host;
                        if (overlayHost != null) overlayHost.showOverlay();
                    }
                }

                // Clears the flag after a resume, a refusal or missing media.
                player.loadingMedia = false;
            }
        }
    }
}
