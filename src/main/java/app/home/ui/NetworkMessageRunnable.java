/*
 * Swaps the buffering indicator for the network error text in the owner's media message view; it
 * touches views, so it must run on the UI thread.
 */
package app.home.ui;

import android.view.View;

import br.com.teltania.iptv.rapid.R;

public final class NetworkMessageRunnable implements Runnable {
    public final VideoFragment owner;

    public NetworkMessageRunnable(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.bufferingIndicator.setVisibility(View.GONE);
        owner.mediaMessage.setText(R.string.media_message_network);
        owner.mediaMessage.setVisibility(View.VISIBLE);
    }
}
