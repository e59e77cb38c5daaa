/*
 * Glide RequestBuilder subclass that AppRequestManager.as() creates for every request from that
 * manager. The load overrides pass straight to the superclass. apply() and addListener() ignore
 * the superclass return value and return this builder. clone() narrows the superclass copy back to
 * AppRequestBuilder.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    public AppRequestBuilder(final Glide glide, final RequestManager requestManager,
                      final Class<TranscodeType> transcodeClass, final Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public RequestBuilder<TranscodeType> apply(final BaseRequestOptions<?> requestOptions) {
        // Returning this instead of the superclass result keeps chained calls on this same
        // instance.
        super.apply(requestOptions);
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> load(final String model) {
        // Both load overloads add nothing beyond the superclass call and return its result
        // unchanged.
        return super.load(model);
    }

    @Override
    public RequestBuilder<TranscodeType> load(final Object model) {
        return super.load(model);
    }

    @Override
    public RequestBuilder<TranscodeType> addListener(final RequestListener<TranscodeType> listener) {
        super.addListener(listener);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RequestBuilder<TranscodeType> clone() {
        // The cast only holds because AppRequestManager.as() creates every builder as an
        // AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

}
