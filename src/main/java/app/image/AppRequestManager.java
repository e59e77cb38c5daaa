package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import f.b.a.j;
import f.b.a.k;
import f.b.a.p.h;
import f.b.a.p.m;

/**
 * Request manager that ensures every request uses the app's options and builder types.
 */
public class AppRequestManager extends k {
    public AppRequestManager(final f.b.a.e_2 glide, final h lifecycle,
                      final m requestManagerTreeNode, final Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public void q(f.b.a.s.d_2 requestOptions) {
        // Options of another type are copied into a new AppRequestOptions, so later casts to it
        // hold.
        super.q(!(requestOptions instanceof AppRequestOptions)
                ? new AppRequestOptions().asAppOptions(requestOptions)
                : requestOptions);
    }

    @Override
    public j<Bitmap> m() {
        // Goes through l(), so the cast below holds.
        final j<Bitmap> builder = l(Bitmap.class);
        builder.b(k.k_2);
        return (AppRequestBuilder<Bitmap>) builder;
    }

    @Override
    public j<Drawable> n() {
        return (AppRequestBuilder<Drawable>) l(Drawable.class);
    }

    @Override
    public j<Drawable> p(final String string) {
        final j<Drawable> builder = n();
        builder.h(string);
        return (AppRequestBuilder<Drawable>) builder;
    }

    @Override
    public <TranscodeType> j<TranscodeType> l(final Class<TranscodeType> transcodeClass) {
       // Every builder from this manager is created here, which keeps the casts in m(), n() and
       // p() valid.
       return new AppRequestBuilder<>(this.a_4, this, transcodeClass, this.b);
    }

}
