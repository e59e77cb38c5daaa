package app.home.ui;

import android.view.View;

public final class HideInfoMessageRunnable implements Runnable {
    public final VideoFragment owner;

    public HideInfoMessageRunnable(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.infoMessage.getVisibility() != View.GONE) {
            owner.infoMessage.startAnimation(owner.fadeOut);
            owner.infoMessage.setVisibility(View.GONE);
        }
        // Drops any pending scheduled hide so it does not run again later.
        owner.uiHandler.removeCallbacks(owner.hideInfoMessageTask);
    }
}
