package app.image;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;

/**
 * Module hook that gives the builder its default options.
 */
public class AppGlideModule extends com.bumptech.glide.module.AppGlideModule implements GlideModule {

    @Override
    public void applyOptions(final Context context, final GlideBuilder builder) {
        // Whatever default options the builder held before are replaced by this new object.
        builder.setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
    }

}
