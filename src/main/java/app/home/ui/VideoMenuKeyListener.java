/*
 * Gives each key event on the video menu to the fragment's handleMenuRightKey and returns its
 * result as the consumed flag.
 */
package app.home.ui;

import android.view.KeyEvent;
import android.view.View;

public final class VideoMenuKeyListener implements View.OnKeyListener {
  public final VideoFragment player;

  public VideoMenuKeyListener(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event) {
    return player.handleMenuRightKey(event);
  }
}
