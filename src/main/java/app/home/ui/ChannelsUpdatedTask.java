package app.home.ui;

import android.view.View;

import app.api.DeviceAuthenticator;

import br.com.teltania.iptv.rapid.R;

import java.util.List;

/**
 * Shows the last-watched container only when the list is not empty and the UI mode is
 * UiMode.ADVANCED; hides it otherwise.
 */
final class ChannelsUpdatedTask implements Runnable {
    private final VideoFragment controller;
    /**
     * Only the size is read; any list type works.
     */
    private final List recentChannels;

    ChannelsUpdatedTask(VideoFragment controller, List recentChannels) {
        this.controller = controller;
        this.recentChannels = recentChannels;
    }

    @Override
    public void run() {
        // Constant-first equals hides the container when uiMode is null. An empty list always
        // hides it, whatever the mode.
        controller.rootView.findViewById(R.id.channelLastWatchedContainer)
                .setVisibility(recentChannels.size() > 0 && DeviceAuthenticator.UiMode.ADVANCED.equals(
                        controller.activity.authenticator.uiMode)
                        ? View.VISIBLE : View.GONE);
    }
}
