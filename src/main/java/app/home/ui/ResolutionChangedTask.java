/*
 * Copies the player controller's current resolution text into the fragment's overlay label when
 * run.
 */
package app.home.ui;

import android.widget.TextView;

import app.playback.PlayerController;

/**
 * Displays the video resolution in the overlay pane.
 */
final class ResolutionChangedTask implements Runnable {
    private final VideoFragment controller;

    ResolutionChangedTask(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        TextView overlayTitle = controller.overlayText;
        // With no overlay label present the update is dropped, not kept for later.
        if (overlayTitle != null) {
            overlayTitle.setText(((PlayerController) controller.playerController).resolution);
        }
    }
}
