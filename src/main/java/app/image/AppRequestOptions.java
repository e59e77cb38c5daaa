/*
 * RequestOptions subclass whose overrides each call the superclass method and cast the result to
 * AppRequestOptions, while still declaring RequestOptions as the return type. Each cast succeeds
 * only if the superclass returns an object of this class. A result of any other class would throw
 * ClassCastException at run time. AppRequestManager relies on asAppOptions() to copy plain option
 * sets into this type, which exposes the superclass apply() with AppRequestOptions as its declared
 * return type.
 */
package app.image;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public RequestOptions apply(final BaseRequestOptions<?> options) {
        // The superclass merges the given options into this object, and the cast then checks at
        // run time that the merged result is still an AppRequestOptions.
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public RequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public RequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public RequestOptions decode(final Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public RequestOptions diskCacheStrategy(final DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions downsample(final DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public RequestOptions lock() {
        return (AppRequestOptions) super.lock();
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public RequestOptions override(final int width, final int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public RequestOptions priority(final Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> RequestOptions set(final Option<Y> option, final Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public RequestOptions signature(final Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public RequestOptions skipMemoryCache(final boolean enabled) {
        return (AppRequestOptions) super.skipMemoryCache(enabled);
    }

    @Override
    public RequestOptions useAnimationPool(final boolean enabled) {
        return (AppRequestOptions) super.useAnimationPool(enabled);
    }

    /**
     * Public way to reach the superclass apply() while getting back an AppRequestOptions.
     */
    public final AppRequestOptions asAppOptions(final BaseRequestOptions<?> requestOptions) {
        // Unlike the apply() override, this is final and declares AppRequestOptions as its return
        // type. Callers such as AppRequestManager.setRequestOptions() therefore get the subclass
        // without a cast of their own.
        return (AppRequestOptions) super.apply(requestOptions);
    }
}
