/*
 * Click handler that toggles the recording channel list pane. It shows the pane through the
 * controller when the container is INVISIBLE or GONE, and hides it when VISIBLE.
 */
package app.home.ui;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Toggles the recording channel list pane.
 */
final class RecordingChannelListToggleListener implements View.OnClickListener {
    private final VideoFragment controller;

    RecordingChannelListToggleListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        RelativeLayout pane = controller.recordingChannelListContainer;
        // With no container yet, the click does nothing.
        if (pane != null) {
            if (pane.getVisibility() != View.VISIBLE) {
                controller.showRecordingChannelList();
            } else {
                controller.hideRecordingChannelList();
            }
        }
    }
}
