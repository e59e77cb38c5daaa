package app.home.ui;

import android.view.View;

import br.com.teltania.iptv.rapid.R;

/**
 * Runnable that swaps the buffering indicator for the device message in the video fragment.
 */
public final class ShowDeviceMessage implements Runnable {

    public final VideoFragment menu;

    public ShowDeviceMessage(final VideoFragment menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        // Hide the buffering bar first so it never shows alongside the device message.
        this.menu.bufferingIndicator.setVisibility(View.GONE);
        this.menu.mediaMessage.setText(R.string.media_message_device);
        this.menu.mediaMessage.setVisibility(View.VISIBLE);
    }

}
