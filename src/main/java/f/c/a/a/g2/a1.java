package f.c.a.a.g2;

import app.playback.PlayerController;

public final class a1 implements f.c.a.a.v2.t.a {

    public final f1.a a;
    public final f.c.a.a.q2.a0 b;

    public a1(f1.a target, f.c.a.a.q2.a0 source) {
        this.a = target;
        this.b = source;
    }

    /**
     * A non-PlayerController element throws ClassCastException; a null element throws
     * NullPointerException through getClass.
     */
    @Override public final void a(Object inputElement) {
        ((PlayerController) inputElement).getClass();
    }
}
