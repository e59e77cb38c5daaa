/*
 * Click handler that first reschedules the owner's bar hiding and then asks the owner's
 * PlayerController to switch to the next channel.
 */
package app.home.ui;

import android.view.View;

import app.playback.PlayerController;

public final class NextChannelClickListener implements View.OnClickListener {
    public final VideoFragment owner;

    public NextChannelClickListener(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.scheduleHideBar();
        ((PlayerController) owner.playerController).nextChannel();
    }
}
