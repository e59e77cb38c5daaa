/*
 * Forwards a click from any view it is attached to to the held fragment's hideButtonsPane; the
 * clicked view is unused.
 */
package app.home.ui;

import android.view.View;

/**
 * Click handler that hides the buttons pane.
 */
public final class HideButtonsPaneClick implements View.OnClickListener {
  public final VideoFragment player;

  public HideButtonsPaneClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.hideButtonsPane();
  }
}
