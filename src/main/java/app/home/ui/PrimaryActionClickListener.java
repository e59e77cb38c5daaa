package app.home.ui;

import android.view.View;

/**
 * Returns to the previous track.
 */
final class PrimaryActionClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    PrimaryActionClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Despite the class name, this goes to the previous track.
        controller.nextAudioTrack();
    }
}
