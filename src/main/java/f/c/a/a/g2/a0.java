package f.c.a.a.g2;

public final class a0 implements f.c.a.a.v2.t.a {

    public final f1.a a;

    public a0(f1.a target) {
        this.a = target;
    }

    /**
     * Casting checks the type, and getClass throws NullPointerException on a null element.
     */
    @Override public final void a(Object inputElement) {
        ((f1) inputElement).getClass();
    }
}
