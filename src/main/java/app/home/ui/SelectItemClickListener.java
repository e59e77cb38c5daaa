package app.home.ui;

import android.view.View;

import app.model.Programme;
import app.playback.PlayerController;

/**
 * Plays the channel of the {@link Programme} kept in the tag of the clicked view.
 */
final class SelectItemClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    SelectItemClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        ((PlayerController) controller.playerController).play(((Programme) v.getTag()).channel);
        // Hide the reminder pane
        controller.hideReminders();
    }
}
