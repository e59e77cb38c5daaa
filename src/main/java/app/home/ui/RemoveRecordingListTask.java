/*
 * Detaches the recording list pane from the root view and nulls each fragment field tied to it,
 * reaching the fragment through the slide-out animation listener.
 */
package app.home.ui;

public final class RemoveRecordingListTask implements Runnable {
    public final RecordingAnimationListener owner;

    public RemoveRecordingListTask(RecordingAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        VideoFragment fragment = owner.videoFragment;
        fragment.rootView.removeView(fragment.recordingListPane);
        fragment.recordingListPane = null;
        // The list, its adapter and layout manager, and the channel list views are dropped too, so
        // none of them keep pointing at the removed pane.
        fragment.recordingList = null;
        fragment.recordingsAdapter = null;
        fragment.recordingLayoutManager = null;
        fragment.recordingChannelListContainer = null;
        fragment.recordingChannelList = null;
        fragment.channelListAdapter = null;
    }
}
