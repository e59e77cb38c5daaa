/*
 * Click handler that reschedules the owner's bar hiding and then asks the owner's PlayerController
 * to seek backward in the current stream.
 */
package app.home.ui;

import android.view.View;

import app.playback.PlayerController;

public final class SeekBackwardClickListener implements View.OnClickListener {
    public final VideoFragment owner;

    public SeekBackwardClickListener(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.scheduleHideBar();
        ((PlayerController) owner.playerController).seekBackward();
    }
}
