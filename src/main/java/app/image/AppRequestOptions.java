package app.image;

import f.b.a.h;
import f.b.a.o.i;
import f.b.a.o.o.j;
import f.b.a.o.q.b.g_2;
import f.b.a.o.q.b.o;

/**
 * Options subclass whose chained calls must keep returning AppRequestOptions.
 */
public final class AppRequestOptions extends f.b.a.s.d_2 implements Cloneable {

    @Override
    public f.b.a.s.d_2 a(final f.b.a.s.d_2 options) {
        // Every override casts the superclass result, so it throws ClassCastException if that
        // result is not an AppRequestOptions.
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public f.b.a.s.d_2 b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public f.b.a.s.d_2 c_5() {
        return (AppRequestOptions) super.c_5();
    }

    @Override
    public Object clone() {
        // Gives the same result as c_5(), not Object.clone().
        return (AppRequestOptions) super.c_5();
    }

    @Override
    public f.b.a.s.d_2 d(final Class resourceClass) {
        return (AppRequestOptions) super.d(resourceClass);
    }

    @Override
    public f.b.a.s.d_2 e(final j strategy) {
        return (AppRequestOptions) super.e(strategy);
    }

    @Override
    public f.b.a.s.d_2 f(final f.b.a.o.q.b.j downsampleStrategy) {
        return (AppRequestOptions) super.f(downsampleStrategy);
    }

    @Override
    public f.b.a.s.d_2 h() {
        // Sets the flag on this object and returns it without calling the superclass.
        v = true;
        return this;
    }

    @Override
    public f.b.a.s.d_2 i() {
        return (AppRequestOptions) l(f.b.a.o.q.b.j.b, new g_2());
    }

    @Override
    public f.b.a.s.d_2 j() {
        return (AppRequestOptions) super.j();
    }

    @Override
    public f.b.a.s.d_2 k() {
        final f.b.a.s.d_2 options = l(f.b.a.o.q.b.j.a, new o());
        // A flag set after l() builds the options, on the returned object, before the cast.
        options.A = true;
        return (AppRequestOptions) options;
    }

    @Override
    public f.b.a.s.d_2 m(final int width, final int height) {
        return (AppRequestOptions) super.m(width, height);
    }

    @Override
    public f.b.a.s.d_2 n(final h priority) {
        return (AppRequestOptions) super.n(priority);
    }

    @Override
    public f.b.a.s.d_2 p(final i option, final Object value) {
        return (AppRequestOptions) super.p(option, value);
    }

    @Override
    public f.b.a.s.d_2 q(final f.b.a.o.h key) {
        return (AppRequestOptions) super.q(key);
    }

    @Override
    public f.b.a.s.d_2 r(final boolean enabled) {
        return (AppRequestOptions) super.r(enabled);
    }

    @Override
    public f.b.a.s.d_2 u(final boolean enabled) {
        return (AppRequestOptions) super.u(enabled);
    }

    /**
     * Public way to reach the superclass a() while getting back an AppRequestOptions.
     */
    public final AppRequestOptions asAppOptions(final f.b.a.s.d_2 requestOptions) {
        return (AppRequestOptions) super.a(requestOptions);
    }
}
