package app.image;

import android.content.Context;

import f.b.a.o.o.j;

/**
 * Module hook that gives the builder its default options.
 */
public class AppGlideModule extends f.b.a.q.a {

    @Override
    public void b(final Context context, final f.b.a.f_2 builder) {
        // Whatever builder.k held before is replaced by this new object.
        builder.k = new f.b.a.s.d_2().e(j.a_4);
    }

}
