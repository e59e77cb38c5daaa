package f.c.a.a.g2;

import app.format.Formats;
import app.playback.PlayerController;

public final class d0 implements f.c.a.a.v2.t.a {

    public final f1.a a_4;
    public final int b;
    public final long c;
    public final long d;

    public d0(f1.a target, int track, long minBitrate, long maxBitrate) {
        this.a_4 = target;
        this.b = track;
        this.c = minBitrate;
        this.d = maxBitrate;
    }

    @Override public final void a(Object inputElement) {
        long minBitrate = this.c;
        long maxBitrate = this.d;
        PlayerController target = (PlayerController) inputElement;

        // A null element throws NullPointerException here, before either bitrate is formatted.
        target.getClass();
        // Neither formatBytes result is kept by this method.
        Formats.formatBytes(minBitrate, "B");
        Formats.formatBytes(maxBitrate, "bit/s");
    }
}
