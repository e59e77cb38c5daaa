package app.home.ui;

import android.view.View;

/**
 * Click handler whose action depends on which pane is showing; the branches are checked in order.
 */
public final class PlayPauseClick implements View.OnClickListener {
  public final VideoFragment player;

  public PlayPauseClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    if (player.canShowControls()) {
      if (player.playbackActive) {
        player.showInfoPane(true);
      } else {
        player.activity.goBack();
      }
    } else if (player.channelPagerContainer.getVisibility() == 0) {
      player.showButtonsPane();
    } else if (player.buttonsPane.getVisibility() == 0) {
      player.hideButtonsPane();
    }
  }
}
