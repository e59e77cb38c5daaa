package f.c.a.a.g2;

public final class e0 implements f.c.a.a.v2.t.b {

    public static final e0 a = new e0();

    /**
     * Only casts to f1; flags is ignored and nothing else happens.
     */
    @Override public final void a(Object inputElement, f.c.a.a.v2.p flags) {
        f1 listener = (f1) inputElement;
    }
}
