/*
 * Closes the recording list on click by calling hideRecordingList(true) on the fragment.
 */
package app.home.ui;

import android.view.View;

public final class RecordingListCloseClick implements View.OnClickListener {
    public final VideoFragment owner;

    public RecordingListCloseClick(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.hideRecordingList(true);
    }
}
