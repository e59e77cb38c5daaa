package f.c.a.a.g2;

import app.playback.PlayerController;
import f.c.a.a.n1;

public final class b implements f.c.a.a.v2.t.a {

    public final f1.a a;
    public final n1 b;

    public b(f1.a target, n1 config) {
        this.a = target;
        this.b = config;
    }

    /**
     * A null element passes the cast but fails at getClass with NullPointerException.
     */
    @Override public final void a(Object inputElement) {
        ((PlayerController) inputElement).getClass();
    }
}
