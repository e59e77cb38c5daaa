/*
 * Click handler that calls the controller's hideRecordingChannelList and ignores the clicked view,
 * so any view wired to it closes the pane.
 */
package app.home.ui;

import android.view.View;

/**
 * Hides the recording channel list pane.
 */
final class HideRecordingChannelListClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    HideRecordingChannelListClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.hideRecordingChannelList();
    }
}
