/*
 * Runnable that hides the owner VideoFragment's buffering indicator and shows the device media
 * message in the mediaMessage view in its place.
 */
package app.home.ui;

import android.view.View;

import br.com.teltania.iptv.rapid.R;

public final class ShowDeviceMessage implements Runnable {

    public final VideoFragment owner;

    public ShowDeviceMessage(final VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.bufferingIndicator.setVisibility(View.GONE);
        this.owner.mediaMessage.setText(R.string.media_message_device);
        this.owner.mediaMessage.setVisibility(View.VISIBLE);
    }

}
