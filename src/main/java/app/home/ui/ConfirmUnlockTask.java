package app.home.ui;

import app.playback.PlayerController;

/**
 * Handles actions that must happen when unlocking parental control is confirmed.
 */
final class ConfirmUnlockTask implements Runnable {
    private final VideoFragment controller;

    ConfirmUnlockTask(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Set before requestUpdate so the update sees the unlocked state.
        controller.activity.parentalControl.unlocked = true;
        controller.removeParentalControlPane();
        ((PlayerController) controller.playerController).requestUpdate();
    }
}
