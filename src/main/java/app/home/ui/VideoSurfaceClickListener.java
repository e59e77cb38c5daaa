/*
 * Decides what a tap on the video surface shows: with nothing on screen it opens the channel pager
 * or goes fullscreen, else it moves from pager to buttons pane to hidden.
 */
package app.home.ui;

import android.view.View;

public final class VideoSurfaceClickListener implements View.OnClickListener {
  public final VideoFragment player;

  public VideoSurfaceClickListener(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    if (player.nothingShown()) {
      if (player.active) {
        player.showChannelPager(true);
      } else {
        player.activity.onEnterFullScreen();
      }
    } else if (player.channelPagerContainer.getVisibility() == View.VISIBLE) {
      player.showButtonsPane();
    } else if (player.buttonsPane.getVisibility() == View.VISIBLE) {
      player.hideButtonsPane();
    }
  }
}
