package shared.util;

import android.view.View;

import app.home.ui.CharInputClickListener;
import app.home.ui.VideoFragment;

/**
 * Wires the keys of the numeric PIN pads.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * A click on the key passes the first character of its text to the fragment as a PIN digit.
     */
    public static void attach(VideoFragment fragment, View key) {
        key.setOnClickListener(new CharInputClickListener(fragment));
    }
}
