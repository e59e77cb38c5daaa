package app.home.ui;

import android.view.View;

/**
 * Skips to the next track.
 */
final class SettingsClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    SettingsClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Despite the class name, this advances the track.
        controller.nextSubtitleTrack();
    }
}
