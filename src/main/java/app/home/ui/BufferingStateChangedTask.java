/*
 * Applies a change in buffering state to the video fragment's UI, and acts only when the state
 * really changes. It stores the new flag on the owner. For a radio channel it switches that
 * channel's cells in the EPG radio grid between a loading view and radio bars. For other media it
 * reschedules hiding the bar and shows or hides the buffering spinner.
 */
package app.home.ui;

import android.view.View;

import app.db.entity.Channel;
import app.epg.ui.RadioChannelsAdapter;
import app.playback.Playable;
import app.playback.PlayerController;

import br.com.teltania.iptv.rapid.R;

public final class BufferingStateChangedTask implements Runnable {
    public final VideoFragment owner;
    public final boolean buffering;

    public BufferingStateChangedTask(VideoFragment owner, boolean buffering) {
        this.owner = owner;
        this.buffering = buffering;
    }

    @Override
    public final void run() {
        // The flag is stored and the UI touched only when the new state differs from
        // owner.buffering. With no current media, only the message is hidden.
        if(owner.buffering != buffering) {
            owner.buffering = buffering;
            owner.mediaMessage.setVisibility(View.GONE);
            Playable currentSource = ((PlayerController) owner.playerController).getCurrentMedia();
            if (currentSource != null) {
                if (currentSource.isRadio()) {
                    EpgFragment fragment = (EpgFragment) owner.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
                    if (fragment != null) {
                        Channel source = (Channel) currentSource;
                        // owner.buffering was set to the new value just above, so this equals
                        // buffering.
                        boolean showLoading = owner.buffering;
                        RadioChannelsAdapter adapter = fragment.radioAdapter;
                        // The selection, the animation flag and the cell views are changed under
                        // the holders lock, the same lock MediaChangedTask takes when it walks
                        // these rows.
                        synchronized (adapter.holders) {
                            adapter.selectedChannel = source;
                            adapter.animateRadioBars = showLoading ;
                            for (RadioChannelsAdapter.RowHolder rowHolder: adapter.holders.values()) {
                                // Each row is read as six cells, and every cell's tag must be a
                                // CellTag. Only cells showing this channel change, so a channel
                                // that appears in several rows is updated in each of them.
                                for(int i = 0; i < 6; ++i) {
                                    View child = rowHolder.row.getChildAt(i);
                                    RadioChannelsAdapter.CellTag tag = (RadioChannelsAdapter.CellTag) child.getTag();
                                    if(source.equals(tag.channel)) {
                                        if(showLoading) {
                                            adapter.showLoading(child);
                                        } else {
                                            adapter.showRadioBars(child);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // For non-radio media, the bar hide is rescheduled on every change. When
                    // buffering starts, the spinner is shown and the method returns before it
                    // reaches the shared hide below.
                    owner.scheduleHideBar();
                    if (buffering) {
                        owner.bufferingIndicator.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // This line is reached when buffering ends for video and also after any radio
                // update, so for radio the spinner is hidden in both states.
                owner.bufferingIndicator.setVisibility(View.GONE);
            }
        }
    }
}
