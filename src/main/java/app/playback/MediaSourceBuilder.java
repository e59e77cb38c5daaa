package app.playback;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import app.main.PlayerFragment;
import app.crypto.RemoteConfig;
import app.model.MediaSource;

import f.c.a.a.b2;
import f.c.a.a.e1;
import f.c.a.a.k0;
import f.c.a.a.k2.z;
import f.c.a.a.q2.j0;
import f.c.a.a.q2.x0.v.j;
import f.c.a.a.u0;
import f.c.a.a.u2.b0;
import f.c.a.a.u2.d0;
import f.c.a.a.u2.g0;
import f.c.a.a.u2.s;
import f.c.a.a.u2.t;
import f.c.a.a.u2.u;

import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Builds the media source for a stream (HLS, DASH or progressive, with a Widevine license URL)
 * and starts playback on the player of the {@link PlayerController}.
 */
public final class MediaSourceBuilder implements Runnable {
    public final PlayerController player;
    public final MediaSource request;

    /**
     * Constructs a new {@code MediaSourceBuilder}.
     *
     * @param player  the controller whose player plays the stream
     * @param request the stream to play
     */
    public MediaSourceBuilder(PlayerController player, MediaSource request) {
        this.player = player;
        this.request = request;
    }

    @Override
    public final void run() {
        PlayerController player = this.player;
        MediaSource request = this.request;
        PlayerFragment host = player.host;
        // Without a host nothing is built, but loadingMedia is still cleared at the end.
        if (host != null) {
            host.hideOverlay();

            t.b httpFactory = new t.b();
            TreeMap<String, String> headers = new TreeMap<>();
            // The token in request.subtitle goes both into this header and onto the end of the
            // license URL.
            headers.put("X-IPTV-TOKEN", request.subtitle);
            b0 requestProperties = httpFactory.a;
            // All existing request properties are replaced by the single token header under the
            // object's own lock, so other holders of that lock see the change in one step.
            synchronized (requestProperties) {
                requestProperties.b = null;
                requestProperties.a.clear();
                requestProperties.a.putAll(headers);
            }
            httpFactory.b = request.label;

            Context context = player.host.q0();
            f.c.a.a.u2.q transferListener = player.transferListener;
            s dataSourceFactory = new s(context, transferListener, httpFactory);

            e1.c_2 itemBuilder = new e1.c_2();
            itemBuilder.b = request.uri;
            itemBuilder.j = k0.d;
            String licenseUrl = RemoteConfig.getStreamPath() + "widevine/" + request.subtitle;
            itemBuilder.h = licenseUrl != null ? Uri.parse(licenseUrl) : null;

            // 0: HLS, 1: DASH, otherwise progressive.
            int ordinal = request.getStreamType().ordinal();
            f.c.a.a.q2.m mediaSource;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    f.c.a.a.m2.f_2 extractorsFactory = new f.c.a.a.m2.f_2();
                    f.c.a.a.q2.k extractorsAdapter = new f.c.a.a.q2.k(extractorsFactory);
                    f.c.a.a.k2.t drmProvider = new f.c.a.a.k2.t();
                    u loadErrorPolicy = new u();
                    e1 mediaItem = itemBuilder.a();
                    // getClass() throws NullPointerException right away when mediaItem.b is null,
                    // before any source is built.
                    mediaItem.b.getClass();
                    Object tag = mediaItem.b.h;
                    z drmSessionManager = drmProvider.b(mediaItem);
                    // 1048576 is 1024 * 1024.
                    mediaSource = new j0(mediaItem, dataSourceFactory, extractorsAdapter, drmSessionManager, loadErrorPolicy, 1048576, null);
                } else {
                    DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);
                    e1 mediaItem = itemBuilder.a();
                    mediaItem.b.getClass();
                    f.c.a.a.q2.w0.k.c_2 manifestParser = new f.c.a.a.q2.w0.k.c_2();
                    List streamKeys;
                    // Stream keys set on the item win; the factory's keys are used only when the
                    // item has none.
                    if (mediaItem.b.e.isEmpty()) {
                        streamKeys = factory.h;
                    } else {
                        streamKeys = mediaItem.b.e;
                    }
                    g0.a parser = !streamKeys.isEmpty() ? new f.c.a.a.p2.b<>(manifestParser, streamKeys) : manifestParser;
                    e1.g_2 properties = mediaItem.b;
                    Object tag = properties.h;
                    // The item is rebuilt only when the factory supplied keys or a live offset the
                    // item lacked. -9223372036854775807L is Long.MIN_VALUE + 1, and the item's
                    // value is replaced only while it equals that sentinel and the factory's does
                    // not.
                    boolean needsStreamKeys = properties.e.isEmpty() && !streamKeys.isEmpty();
                    boolean needsLiveOffset = mediaItem.c.a == -9223372036854775807L && factory.f != -9223372036854775807L;
                    if (needsStreamKeys || needsLiveOffset) {
                        e1.c_2 rebuilt = mediaItem.a();
                        if (needsStreamKeys) {
                            rebuilt.b(streamKeys);
                        }
                        if (needsLiveOffset) {
                            rebuilt.w = factory.f;
                        }
                        mediaItem = rebuilt.a();
                    }
                    f.c.a.a.u2.l.a manifestDataSourceFactory = factory.b;
                    f.c.a.a.q2.w0.c_2.a chunkSourceFactory = factory.a;
                    f.c.a.a.q2.s loaderFactory = factory.d;
                    z drmSessionManager = ((f.c.a.a.k2.t) factory.c).b(mediaItem);
                    d0 loadErrorPolicy = factory.e;
                    long liveOffset = factory.g;
                    mediaSource = new DashMediaSource(mediaItem, null, manifestDataSourceFactory, parser, chunkSourceFactory, loaderFactory, drmSessionManager, loadErrorPolicy, liveOffset, null);
                }
            } else {
                HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                e1 mediaItem = itemBuilder.a();
                mediaItem.b.getClass();
                j playlistParserFactory = factory.c;
                List<f.c.a.a.p2.c_2> streamKeys;
                // The same key rule as for DASH applies. An item without keys is rebuilt to carry
                // the factory's keys, so the item and the playlist parser use the same keys.
                if (mediaItem.b.e.isEmpty()) {
                    streamKeys = factory.i;
                } else {
                    streamKeys = mediaItem.b.e;
                }
                if (!streamKeys.isEmpty()) {
                    playlistParserFactory = new f.c.a.a.q2.x0.v.e_2(playlistParserFactory, streamKeys);
                }
                e1.g_2 properties = mediaItem.b;
                Object tag = properties.h;
                if (properties.e.isEmpty() && !streamKeys.isEmpty()) {
                    e1.c_2 rebuilt = mediaItem.a();
                    rebuilt.b(streamKeys);
                    mediaItem = rebuilt.a();
                }
                f.c.a.a.q2.x0.j hlsDataSourceFactory = factory.a;
                f.c.a.a.q2.x0.k extractorFactory = factory.b_3;
                f.c.a.a.q2.s loaderFactory = factory.e;
                z drmSessionManager = ((f.c.a.a.k2.t) factory.f_4).b(mediaItem);
                d0 loadErrorPolicy = factory.g;
                f.c.a.a.q2.x0.v.k.a trackerFactory = factory.d;
                f.c.a.a.q2.x0.j trackerDataSourceFactory = factory.a;
                ((f.c.a.a.q2.x0.v.b) trackerFactory).getClass();
                f.c.a.a.q2.x0.v.d_2 playlistTracker = new f.c.a.a.q2.x0.v.d_2(trackerDataSourceFactory, loadErrorPolicy, playlistParserFactory);
                long elapsedOffset = factory.j;
                int metadataType = factory.h;
                mediaSource = new HlsMediaSource(mediaItem, hlsDataSourceFactory, extractorFactory, loaderFactory, drmSessionManager, loadErrorPolicy, playlistTracker, elapsedOffset, false, metadataType, false, null);
            }

            // These flags are set before the source is handed to the player.
            player.autoPlay = true;
            player.busy = false;

            player.player.g(true);

            if (request.item.isSeekable()) {
                b2 exoPlayer = player.player;
                // Seekable items start at the stored timestamp plus one. Live items pass -1, the
                // sentinel position and true instead.
                long startPosition = request.timestamp + 1L;
                exoPlayer.b0();
                u0 playerImpl = exoPlayer.e;
                playerImpl.getClass();
                playerImpl.Z(Collections.singletonList(mediaSource), 0, startPosition, false);
            } else {
                b2 exoPlayer = player.player;
                exoPlayer.b0();
                u0 playerImpl = exoPlayer.e;
                playerImpl.getClass();
                playerImpl.Z(Collections.singletonList(mediaSource), -1, -9223372036854775807L, true);
            }

            player.player.d();
        }

        // Always reached, with or without a host, ending the load started by ChannelLoader.
        player.loadingMedia = false;
    }
}
