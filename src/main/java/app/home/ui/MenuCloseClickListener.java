/*
 * Works like MenuCancelClickListener: any click calls hideMenu on the held fragment, whatever view
 * was clicked.
 */
package app.home.ui;

import android.view.View;

/**
 * Click handler that hides the menu.
 */
public final class MenuCloseClickListener implements View.OnClickListener {
  public final VideoFragment player;

  public MenuCloseClickListener(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.hideMenu();
  }
}
