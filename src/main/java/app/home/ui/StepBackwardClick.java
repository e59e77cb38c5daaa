package app.home.ui;

import android.view.View;

import app.playback.PlayerController;

/**
 * Resets the auto-hide timer, then restarts or goes back.
 */
public final class StepBackwardClick implements View.OnClickListener {
  public final VideoFragment player;

  public StepBackwardClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.scheduleHideBar();
    // Past 1000 ms into the item, it restarts at 0, but only when it is seekable. Otherwise
    // the previous item plays.
    if (((PlayerController) player.playerController).player.getCurrentPosition() > 1000L) {
      PlayerController playerController = (PlayerController) player.playerController;
      if (playerController.isSeekable()) {
        playerController.seekTo(0L);
      }
    } else {
      ((PlayerController) player.playerController).previousChannel();
    }
  }
}
