/*
 * Hides the volume bar by starting the fade-out animation on it and setting it GONE. It then
 * removes any pending posts of hideVolumeRunnable from the handler, so a queued hide does not run
 * again.
 */
package app.ui.panes;

import android.view.View;

import br.com.teltania.oletv.MainActivity;

public final class HideViewRunnable implements Runnable {
    public final MainActivity activity;

    public HideViewRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        activity.volumeBar.startAnimation(activity.volumeFadeOut);
        activity.volumeBar.setVisibility(View.GONE);
        activity.handler.removeCallbacks(activity.hideVolumeRunnable);
    }
}
