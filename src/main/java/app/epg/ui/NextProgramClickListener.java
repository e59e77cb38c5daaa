/*
 * Click handler for a programme in an EPG channel row. On a click it reaches the VideoFragment
 * through the row holder's adapter and asks that fragment's program navigator to show the
 * programme's details.
 */
package app.epg.ui;

import android.view.View;

import app.home.ui.VideoFragment;
import app.model.Programme;

public final class NextProgramClickListener implements View.OnClickListener {
    /**
     * Read only at click time, to reach the adapter's fragment.
     */
    public final EpgPagerAdapter.EpgChannelRowHolder holder;
    public final Programme programme;

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        EpgPagerAdapter.EpgChannelRowHolder epgChannelRowHolder = this.holder;
        Programme programme = this.programme;
        VideoFragment videoFragment = epgChannelRowHolder.adapter.fragment;
        // Opens the programme captured when this listener was created, not whatever the holder
        // shows later.
        videoFragment.programNavigator.requestDetails(programme);
    }

    public NextProgramClickListener(EpgPagerAdapter.EpgChannelRowHolder holder, Programme programme) {
        this.holder = holder;
        this.programme = programme;
    }
}
