/*
 * Click handler that forwards each click to VideoFragment.nextAudioTrack, the same call
 * AudioButtonClick makes.
 */
package app.home.ui;

import android.view.View;

/**
 * Moves to the next audio track.
 */
final class AudioPaneClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    AudioPaneClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.nextAudioTrack();
    }
}
