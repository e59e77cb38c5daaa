package f.c.a.a.g2;

import app.playback.PlayerController;

public final class d_2 implements f.c.a.a.v2.t.a {

    public final f1.a a;
    public final f.c.a.a.r0 b;

    public d_2(f1.a target, f.c.a.a.r0 error) {
        this.a = target;
        this.b = error;
    }

    @Override public final void a(Object inputElement) {
        f.c.a.a.r0 error = this.b;
        PlayerController target = (PlayerController) inputElement;

        target.getClass();
        error.getMessage();
        // Errors more than 10 seconds after the previous one start a new count
        if (target.lastErrorTime + 10000L < System.currentTimeMillis()) {
            target.history = 0;
        }
        target.history++;
        // Stamping after counting makes each error measure its gap from the previous error, not
        // from the first.
        target.lastErrorTime = System.currentTimeMillis();
    }
}
