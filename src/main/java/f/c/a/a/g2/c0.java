package f.c.a.a.g2;

import app.playback.PlayerController;

public final class c0 implements f.c.a.a.v2.t.a {

    public final f1.a a;
    public final int b;
    public final long c;

    public c0(f1.a target, int count, long delayMs) {
        this.a = target;
        this.b = count;
        this.c = delayMs;
    }

    /**
     * count and delayMs are not read; only the element's type and non-nullness are enforced.
     */
    @Override public final void a(Object inputElement) {
        ((PlayerController) inputElement).getClass();
    }
}
