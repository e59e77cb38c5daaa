package f.c.a.a.g2;

public final class c_2 implements f.c.a.a.v2.t.a {

    public final f1.a a;
    public final String b;
    public final long c;
    public final long d;

    public c_2(f1.a target, String label, long startMs, long endMs) {
        this.a = target;
        this.b = label;
        this.c = startMs;
        this.d = endMs;
    }

    /**
     * label, startMs and endMs are not read; a null element throws NullPointerException.
     */
    @Override public final void a(Object inputElement) {
        ((f1) inputElement).getClass();
    }
}
