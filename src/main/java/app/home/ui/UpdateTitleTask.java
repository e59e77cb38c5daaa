package app.home.ui;

import android.widget.TextView;

import app.playback.PlayerController;

/**
 * Displays the media title on the "top bar" of the video.
 */
final class UpdateTitleTask implements Runnable {
    private final VideoFragment controller;

    UpdateTitleTask(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The title view may not exist yet; then nothing is shown.
        TextView overlayTitle = controller.overlayTitle;
        if (overlayTitle != null) {
            // The title is read when the task runs, not when it was created.
            overlayTitle.setText(((PlayerController) controller.playerController).title);
        }
    }
}
