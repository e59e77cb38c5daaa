/*
 * Runnable that hides the buffering indicator as GONE and shows the media message view with the
 * "unavailable" text in its place.
 */
package app.home.ui;

import android.view.View;

import br.com.teltania.iptv.rapid.R;

final class ShowUnavailableTask implements Runnable {
    private final VideoFragment controller;

    ShowUnavailableTask(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.bufferingIndicator.setVisibility(View.GONE);
        controller.mediaMessage.setText(R.string.media_message_unavailable);
        controller.mediaMessage.setVisibility(View.VISIBLE);
    }
}
