package app.playback;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import app.main.PlayerFragment;
import app.crypto.RemoteConfig;
import app.model.MediaSource;

import java.util.TreeMap;

/**
 * Builds the media source for a stream (HLS, DASH or progressive, with a Widevine license URL)
 * and starts playback on the player of the {@link PlayerController}.
 */
public final class MediaSourceBuilder implements Runnable {
    public final PlayerController player;
    public final MediaSource stream;

    /**
     * Constructs a new {@code MediaSourceBuilder}.
     *
     * @param player  the controller whose player plays the stream
     * @param stream the stream to play
     */
    public MediaSourceBuilder(PlayerController player, MediaSource stream) {
        this.player = player;
        this.stream = stream;
    }

    @Override
    public final void run() {
        PlayerController player = this.player;
        MediaSource stream = this.stream;
        PlayerFragment host = player.host;
        // Without a host nothing is built, but loadingMedia is still cleared at the end.
        if (host != null) {
            host.hideOverlay();

            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
            TreeMap<String, String> headers = new TreeMap<>();
            // The token in stream.subtitle goes both into this header and onto the end of the
            // license URL.
            headers.put("X-IPTV-TOKEN", stream.subtitle);
            httpFactory.setDefaultRequestProperties(headers);
            httpFactory.setUserAgent(stream.label);

            Context context = player.host.requireContext();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, player.bandwidthMeter, httpFactory);

            MediaItem.Builder itemBuilder = new MediaItem.Builder();
            itemBuilder.setUri(stream.uri);
            itemBuilder.setDrmUuid(C.WIDEVINE_UUID);
            String licenseUrl = RemoteConfig.getStreamPath() + "widevine/" + stream.subtitle;
            itemBuilder.setDrmLicenseUri(licenseUrl);
            MediaItem mediaItem = itemBuilder.build();

            // 0: HLS, 1: DASH, otherwise progressive.
            int ordinal = stream.getStreamType().ordinal();
            com.google.android.exoplayer2.source.MediaSource mediaSource;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                } else {
                    mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                }
            } else {
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            }

            // These flags are set before the source is handed to the player.
            player.autoPlay = true;
            player.busy = false;

            player.player.setPlayWhenReady(true);

            SimpleExoPlayer exoPlayer = player.player;
            if (stream.item.isSeekable()) {
                // Seekable items start at the stored timestamp plus one; others at the default
                // position.
                long startPosition = stream.timestamp + 1L;
                exoPlayer.setMediaSource(mediaSource, startPosition);
            } else {
                exoPlayer.setMediaSource(mediaSource);
            }

            player.player.prepare();
        }

        // Always reached, with or without a host, ending the load started by ChannelLoader.
        player.loadingMedia = false;
    }
}
