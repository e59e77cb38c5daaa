/*
 * Updates the video fragment after playback moves from one medium to another. It stops user paging
 * and hides the media message. It removes the status view from every EPG radio cell of an old
 * radio channel and puts the loading view on the cells of a new radio channel. For a new non-radio
 * medium, it saves the channel number as the last channel unless the channel is adult, and shows
 * the channel pager when the buttons pane is hidden. Either medium may be null, and its step is
 * then skipped.
 */
package app.home.ui;

import android.view.View;
import android.widget.RelativeLayout;

import app.db.entity.Channel;
import app.playback.Playable;
import app.epg.ui.RadioChannelsAdapter;
import app.epg.ui.RadioChannelsAdapter.CellTag;
import app.epg.ui.RadioChannelsAdapter.RowHolder;

import br.com.teltania.iptv.rapid.R;

/**
 * Applies a switch from oldMedia to newMedia.
 */
public final class MediaChangedTask implements Runnable {
  public final Playable newMedia;
  public final Playable oldMedia;
  public final VideoFragment player;

  public MediaChangedTask(VideoFragment videoFragment, Playable oldMedia, Playable newMedia) {
    player = videoFragment;
    this.oldMedia = oldMedia;
    this.newMedia = newMedia;
  }

  @Override
  public void run() {
    player.userPaging = false;
    player.mediaMessage.setVisibility(View.GONE);
    if (oldMedia != null && oldMedia.isRadio()) {
      EpgFragment epgFragment =
          (EpgFragment) player.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
      if (epgFragment != null) {
        Channel channel = (Channel) oldMedia;
        RadioChannelsAdapter radioChannelsAdapter = epgFragment.radioAdapter;
        // The adapter state and its cells change under the holders lock. Clearing selectedChannel
        // means no cell stays marked as the old channel.
        synchronized (radioChannelsAdapter.holders) {
          radioChannelsAdapter.selectedChannel = null;
          radioChannelsAdapter.animateRadioBars = true;
          for (RowHolder holder : radioChannelsAdapter.holders.values()) {
            // Each row is read as six cells, matched by the channel held in their CellTag.
            for (int i = 0; i < 6; i++) {
              View cell = holder.row.getChildAt(i);
              if (channel.equals(((CellTag) cell.getTag()).channel)) {
                ((RelativeLayout) cell.findViewById(R.id.statusContainer)).removeAllViews();
              }
            }
          }
        }
      }
    }
    if (newMedia != null) {
      if (newMedia.isRadio()) {
        EpgFragment epgFragment =
            (EpgFragment) player.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
        if (epgFragment != null) {
          Channel channel = (Channel) newMedia;
          RadioChannelsAdapter radioChannelsAdapter = epgFragment.radioAdapter;
          synchronized (radioChannelsAdapter.holders) {
            radioChannelsAdapter.selectedChannel = channel;
            radioChannelsAdapter.animateRadioBars = true;
            for (RowHolder holder : radioChannelsAdapter.holders.values()) {
              for (int i = 0; i < 6; i++) {
                View cell = holder.row.getChildAt(i);
                if (channel.equals(((CellTag) cell.getTag()).channel)) {
                  radioChannelsAdapter.showLoading(cell);
                }
              }
            }
          }
        }
      } else {
        // Only a Channel carries a number, and adult channels are never written to lastChannel.
        if ((newMedia instanceof Channel) && !((Channel) newMedia).isAdult()) {
          player.settings.setValue("Setup", "lastChannel", ((Channel) newMedia).number);
        }
        if (player.buttonsPane.getVisibility() == View.GONE) {
          player.showChannelPager(true);
        }
      }
    }
  }
}
