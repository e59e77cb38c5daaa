package app.home.ui;

public final class ClearPanelViewsRunnable implements Runnable {
    public final RecordingAnimationListener owner;

    public ClearPanelViewsRunnable(RecordingAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        RecordingAnimationListener owner = this.owner;
        VideoFragment fragment = owner.videoFragment;
        // Removes the recording pane and clears every reference into it at once, so none points at
        // a detached view.
        fragment.rootView.removeView(fragment.recordingListPane);
        fragment.recordingListPane = null;
        fragment.recordingListView = null;
        fragment.recordingListAdapter = null;
        fragment.recordingLayoutManager = null;
        fragment.recordingChannelPane = null;
        fragment.recordingChannelList = null;
        fragment.recordingChannelAdapter = null;
    }
}
