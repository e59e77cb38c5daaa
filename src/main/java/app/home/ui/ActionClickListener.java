package app.home.ui;

import android.view.View;

/**
 * Plays the selected program.
 */
final class ActionClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    ActionClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // All playback logic stays in the fragment.
        controller.showSynopsis();
    }
}
