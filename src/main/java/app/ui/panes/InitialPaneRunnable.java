/*
 * Calls clearPane, then inflates the initial layout into paneContainer and attaches it at once.
 * paneLock is released only after the new layout is in place.
 */
package app.ui.panes;

import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

public final class InitialPaneRunnable implements Runnable {
    public final MainActivity activity;

    public InitialPaneRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        activity.clearPane();
        activity.getLayoutInflater().inflate(R.layout.pane_initial, activity.paneContainer, true);
        activity.paneLock.release();
    }
}
