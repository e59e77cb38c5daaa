package app.home.ui;

import android.view.View;

/**
 * Click handler that hides the menu.
 */
public final class RefreshClick implements View.OnClickListener {
  public final VideoFragment player;

  public RefreshClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.hideMenu();
  }
}
