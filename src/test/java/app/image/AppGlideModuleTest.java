package app.image;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Glide finds the app's module through the manifest and gives every request its options. */
@RunWith(RobolectricTestRunner.class)
public class AppGlideModuleTest {
    @Test
    public void requestsGetTheModulesDiskCacheStrategy() {
        assertEquals(DiskCacheStrategy.ALL, Glide.with(RuntimeEnvironment.getApplication())
                .load("http://127.0.0.1/logo.png").getDiskCacheStrategy());
    }
}
