package f.c.a.a.g2;

public final class b0 implements f.c.a.a.v2.t.a {

    public final f1.a a;
    public final int b;

    public b0(f1.a target, int index) {
        this.a = target;
        this.b = index;
    }

    /**
     * A null element throws NullPointerException; index is not read here.
     */
    @Override public final void a(Object inputElement) {
        ((f1) inputElement).getClass();
    }
}
