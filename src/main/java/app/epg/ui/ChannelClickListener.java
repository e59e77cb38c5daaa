/*
 * Click handler for a channel row in the EPG. On click it reads the row holder's channel and
 * starts it on the player controller of the fragment that owns the holder's adapter.
 */
package app.epg.ui;

import android.view.View;

import app.db.entity.Channel;
import app.home.ui.VideoFragment;
import app.playback.PlayerController;

public final class ChannelClickListener implements View.OnClickListener {
    /**
     * The channel is read from this holder at click time, so rebinding the holder changes what
     * plays.
     */
    public final EpgPagerAdapter.EpgChannelRowHolder holder;

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        EpgPagerAdapter.EpgChannelRowHolder epgChannelRowHolder = this.holder;
        VideoFragment videoFragment = epgChannelRowHolder.adapter.fragment;
        PlayerController playerController=(PlayerController)videoFragment.playerController;
        Channel channel = epgChannelRowHolder.channel;
        playerController.play(channel);
    }

    public ChannelClickListener(EpgPagerAdapter.EpgChannelRowHolder holder) {
        this.holder = holder;
    }
}
