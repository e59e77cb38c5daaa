/*
 * Forwards a click to VideoFragment.showMenu, ignoring which view was clicked; opening the menu is
 * left to the fragment.
 */
package app.home.ui;

import android.view.View;

/**
 * Click handler that shows the menu.
 */
public final class ShowMenuClick implements View.OnClickListener {
  public final VideoFragment player;

  public ShowMenuClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.showMenu();
  }
}
