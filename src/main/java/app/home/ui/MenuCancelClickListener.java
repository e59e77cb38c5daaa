/*
 * Click listener that closes the menu through the held fragment's hideMenu, whichever view was
 * clicked.
 */
package app.home.ui;

import android.view.View;

public final class MenuCancelClickListener implements View.OnClickListener {
  public final VideoFragment player;

  public MenuCancelClickListener(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.hideMenu();
  }
}
