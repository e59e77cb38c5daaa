package f.c.a.a.g2;

import app.playback.PlayerController;

public final class a implements f.c.a.a.v2.t.a {

    public final f1.a a;
    public final boolean b;
    public final int c;

    public a(f1.a target, boolean enabled, int repeatMode) {
        this.a = target;
        this.b = enabled;
        this.c = repeatMode;
    }

    @Override public final void a(Object inputElement) {
        boolean enabled = this.b;
        PlayerController target = (PlayerController) inputElement;

        // pending is set even when the target is not seekable; only seekable targets then start
        // polling or save position.
        target.pending = enabled;
        if (target.isSeekable()) {
            if (enabled) {
                target.startPolling();
            } else {
                target.savePosition();
            }
        }
    }
}
