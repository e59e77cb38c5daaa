/*
 * Each click calls VideoFragment.nextSubtitleTrack once and ignores the view, so which track comes
 * next is decided in the fragment.
 */
package app.home.ui;

import android.view.View;

/**
 * Moves to the next subtitle track.
 */
final class SubtitlePaneClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    SubtitlePaneClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.nextSubtitleTrack();
    }
}
