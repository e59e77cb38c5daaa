/*
 * Calls clearPane, then inflates the stopped layout into paneContainer and puts focus on its
 * try_again button. paneLock is released only after the layout is in place and focused.
 */
package app.ui.panes;

import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

public final class StoppedPaneRunnable implements Runnable {
    public final MainActivity activity;

    public StoppedPaneRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        activity.clearPane();
        activity.getLayoutInflater().inflate(R.layout.pane_stopped, activity.paneContainer, true);
        activity.findViewById(R.id.try_again).requestFocus();
        activity.paneLock.release();
    }
}
