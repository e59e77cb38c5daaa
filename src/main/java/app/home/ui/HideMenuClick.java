/*
 * Click listener that hides the menu of the video fragment it holds.
 */
package app.home.ui;

import android.view.View;

public final class HideMenuClick implements View.OnClickListener {
  public final VideoFragment player;

  public HideMenuClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.hideMenu();
  }
}
