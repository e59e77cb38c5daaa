package app.support;

import android.view.View;

import app.home.ui.VideoFragment;

import shared.util.ViewHelper;

/**
 * The number pad binding under the name the menu's parental pad uses; the pad of the parental
 * control pane calls the same {@link ViewHelper#attach}.
 */
public final class Outlines {

    private Outlines() {
    }

    public static void bindNumberButton(VideoFragment fragment, View key) {
        ViewHelper.attach(fragment, key);
    }
}
