/*
 * Holds a max and a progress value captured at construction. When run, it writes them into the
 * loading progress bar.
 */
package app.ui.panes;

import android.widget.ProgressBar;

import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

public final class LoadingProgressRunnable implements Runnable {
    public final MainActivity activity;
    public final int max;
    public final int progress;

    public LoadingProgressRunnable(MainActivity activity, int max, int progress) {
        this.activity = activity;
        this.max = max;
        this.progress = progress;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        int max = this.max;
        int progress = this.progress;
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.loadingProgressBar);
        // findViewById returns null when no view with this id is in the current layout, so a late
        // update is dropped instead of throwing.
        if (bar != null) {
            // Max is set before progress because ProgressBar clamps progress to the current max;
            // progress 80 under an old max of 50 would show 50.
            bar.setMax(max);
            bar.setProgress(progress);
        }
    }
}
