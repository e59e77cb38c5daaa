/*
 * Glide RequestManager subclass that makes every builder it hands out an AppRequestBuilder and
 * every option set it stores an AppRequestOptions. as() is the one place builders are created, and
 * asBitmap(), asDrawable() and load() cast the builders it returns. setRequestOptions() wraps any
 * plain RequestOptions before the superclass stores it.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(final Glide glide, final Lifecycle lifecycle,
                      final RequestManagerTreeNode requestManagerTreeNode, final Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // A plain RequestOptions is merged into a new AppRequestOptions through asAppOptions().
        // One that already is an AppRequestOptions is passed on unchanged.
        super.setRequestOptions(!(requestOptions instanceof AppRequestOptions)
                ? new AppRequestOptions().asAppOptions(requestOptions)
                : requestOptions);
    }

    @Override
    public RequestBuilder<Bitmap> asBitmap() {
        // Goes through as(), so the cast below holds.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public RequestBuilder<Drawable> asDrawable() {
        // Calls as() directly with Drawable, so the builder is always an AppRequestBuilder and the
        // cast holds.
        return (AppRequestBuilder<Drawable>) as(Drawable.class);
    }

    @Override
    public RequestBuilder<Drawable> load(final String string) {
        // The value returned by builder.load() is not used. The builder obtained from asDrawable()
        // is what gets returned, after load has been called on it.
        final RequestBuilder<Drawable> builder = asDrawable();
        builder.load(string);
        return (AppRequestBuilder<Drawable>) builder;
    }

    @Override
    public <TranscodeType> RequestBuilder<TranscodeType> as(final Class<TranscodeType> transcodeClass) {
       // Every builder from this manager is created here, which keeps the casts in asBitmap(),
       // asDrawable() and load() valid.
       return new AppRequestBuilder<>(this.glide, this, transcodeClass, this.context);
    }

}
