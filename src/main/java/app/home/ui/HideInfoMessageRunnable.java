/*
 * Hides the owner's info message with its fade-out animation if it is still showing, then removes
 * any still-pending posts of the owner's hideInfoMessageTask.
 */
package app.home.ui;

import android.view.View;

public final class HideInfoMessageRunnable implements Runnable {
    public final VideoFragment owner;

    public HideInfoMessageRunnable(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        VideoFragment o = this.owner;
        if (o.infoMessage.getVisibility() != View.GONE) {
            o.infoMessage.startAnimation(o.fadeOut);
            o.infoMessage.setVisibility(View.GONE);
        }
        o.uiHandler.removeCallbacks(o.hideInfoMessageTask);
    }
}
