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
 * Applies a switch from oldProgram to newProgram.
 */
public final class MediaChangedTask implements Runnable {
  public final Playable newProgram;
  public final Playable oldProgram;
  public final VideoFragment player;

  public MediaChangedTask(VideoFragment videoFragment, Playable playable, Playable playable2) {
    player = videoFragment;
    oldProgram = playable;
    newProgram = playable2;
  }

  @Override
  public void run() {
    // The pending flag is cleared and the media message hidden for every switch, including null
    // programs.
    player.userPaging = false;
    player.mediaMessage.setVisibility(View.GONE);
    // Both radio branches cast to Channel, so radio playables must be Channels.
    if (oldProgram != null && oldProgram.isRadio()) {
      EpgFragment epgFragment =
          (EpgFragment) player.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
      if (epgFragment != null) {
        Channel channel = (Channel) oldProgram;
        RadioChannelsAdapter radioChannelsAdapter = epgFragment.radioAdapter;
        // The holders map is locked while the selection changes and rows are scanned.
        synchronized (radioChannelsAdapter.holders) {
          radioChannelsAdapter.selectedChannel = null;
          radioChannelsAdapter.animateRadioBars = true;
          for (RowHolder item : radioChannelsAdapter.holders.values()) {
            // Each row has six cells, and every cell's tag must be a CellTag.
            for (int i = 0; i < 6; i++) {
              View childAt = item.row.getChildAt(i);
              if (channel.equals(((CellTag) childAt.getTag()).channel)) {
                ((RelativeLayout) childAt.findViewById(R.id.statusContainer)).removeAllViews();
              }
            }
          }
        }
      }
    }
    // The old channel is cleared before the new one is marked. Going from radio A to radio B
    // clears A's status, then shows loading on B. Reselecting the same channel ends with loading
    // shown.
    if (newProgram != null) {
      if (newProgram.isRadio()) {
        EpgFragment epgFragment =
            (EpgFragment) player.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
        if (epgFragment != null) {
          Channel channel = (Channel) newProgram;
          RadioChannelsAdapter radioChannelsAdapter = epgFragment.radioAdapter;
          synchronized (radioChannelsAdapter.holders) {
            radioChannelsAdapter.selectedChannel = channel;
            radioChannelsAdapter.animateRadioBars = true;
            for (RowHolder item : radioChannelsAdapter.holders.values()) {
              for (int i = 0; i < 6; i++) {
                View childAt = item.row.getChildAt(i);
                if (channel.equals(((CellTag) childAt.getTag()).channel)) {
                  radioChannelsAdapter.showLoading(childAt);
                }
              }
            }
          }
        }
      } else {
        // Adult channels are never saved as lastChannel.
        if ((newProgram instanceof Channel) && !((Channel) newProgram).isAdult()) {
          player.settings.setValue("Setup", "lastChannel", ((Channel) newProgram).title);
        }
        // The info pane appears only when the buttons pane is GONE, not merely hidden.
        if (player.buttonsPane.getVisibility() == View.GONE) {
          player.showChannelPager(true);
        }
      }
    }
  }
}
