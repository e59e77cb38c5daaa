/*
 * Removes the synopsis pane from the root view, clears its tag and drops the fragment's reference,
 * reaching the fragment through the synopsis animation listener.
 */
package app.home.ui;

public final class RemoveSynopsisTask implements Runnable {
    public final SynopsisAnimationListener owner;

    public RemoveSynopsisTask(SynopsisAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        VideoFragment fragment = owner.videoFragment;
        fragment.rootView.removeView(fragment.synopsisPane);
        // The tag is cleared before the field is nulled, because after that the pane can no longer
        // be reached here.
        fragment.synopsisPane.setTag(null);
        fragment.synopsisPane = null;
    }
}
