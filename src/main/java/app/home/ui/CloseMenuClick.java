package app.home.ui;

import android.view.View;

/**
 * Click handler that hides the buttons pane.
 */
public final class CloseMenuClick implements View.OnClickListener {
  public final VideoFragment player;

  public CloseMenuClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.hideButtonsPane();
  }
}
