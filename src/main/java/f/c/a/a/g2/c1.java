package f.c.a.a.g2;

import app.playback.PlayerController;

public final class c1 implements f.c.a.a.v2.t.a {

    public final f1.a a;
    public final int b;

    public c1(f1.a target, int position) {
        this.a = target;
        this.b = position;
    }

    /**
     * Throws for a null or non-PlayerController element; position is not read.
     */
    @Override public final void a(Object inputElement) {
        ((PlayerController) inputElement).getClass();
    }
}
