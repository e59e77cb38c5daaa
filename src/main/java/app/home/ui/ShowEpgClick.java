/*
 * Forwards a click to VideoFragment.showEpg, ignoring which view was clicked; all EPG handling
 * lives in the fragment.
 */
package app.home.ui;

import android.view.View;

/**
 * Click handler that opens the EPG.
 */
public final class ShowEpgClick implements View.OnClickListener {
  public final VideoFragment player;

  public ShowEpgClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.showEpg();
  }
}
