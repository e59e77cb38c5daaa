/*
 * Play/pause button listener: it first reschedules the control bar's auto-hide, then toggles
 * playback on the fragment's player controller.
 */
package app.home.ui;

import android.view.View;

import app.playback.PlayerController;

public final class PlayPauseClick implements View.OnClickListener {
  public final VideoFragment player;

  public PlayPauseClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.scheduleHideBar();
    ((PlayerController) player.playerController).togglePlayPause();
  }
}
