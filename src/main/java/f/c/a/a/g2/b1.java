package f.c.a.a.g2;

import app.playback.PlayerController;

public final class b1 implements f.c.a.a.v2.t.a {

    public final f1.a a;
    public final boolean b;

    public b1(f1.a target, boolean muted) {
        this.a = target;
        this.b = muted;
    }

    /**
     * The element must be a non-null PlayerController, or this throws.
     */
    @Override public final void a(Object inputElement) {
        ((PlayerController) inputElement).getClass();
    }
}
