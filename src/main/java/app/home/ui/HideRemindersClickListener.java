/*
 * Click handler that calls the controller's hideReminders; the clicked view is not read, so any
 * view wired to it closes that pane.
 */
package app.home.ui;

import android.view.View;

/**
 * Hides the reminder pane.
 */
final class HideRemindersClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    HideRemindersClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.hideReminders();
    }
}
