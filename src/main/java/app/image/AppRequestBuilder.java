package app.image;

import android.content.Context;

import f.b.a.j;
import f.b.a.k;

/**
 * Builder that keeps chained calls returning AppRequestBuilder.
 */
public class AppRequestBuilder<TranscodeType> extends j<TranscodeType> implements Cloneable {
    public AppRequestBuilder(final f.b.a.e_2 glide, final k requestManager,
                      final Class<TranscodeType> transcodeClass, final Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public j<TranscodeType> b(final f.b.a.s.d_2 requestOptions) {
        super.b(requestOptions);
        return this;
    }

    @Override
    public j<TranscodeType> h(final String model) {
        // The model is stored directly and flagged as set, without calling the superclass method;
        // g() does the same.
        this.j_2 = model;
        l = true;
        return this;
    }

    @Override
    public j<TranscodeType> g(final Object model) {
        this.j_2 = model;
        l = true;
        return this;
    }

    @Override
    public j<TranscodeType> a(final f.b.a.s.c_2 listener) {
        super.a(listener);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public j<TranscodeType> d_5() {
        // The cast only holds because AppRequestManager.l() creates every builder as an
        // AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.d_5();
    }

    @Override
    public Object clone() {
        return (AppRequestBuilder) super.d_5();
    }

}
