/*
 * Closes the guide through its home fragment with hideEpg(true); a guide without a home fragment
 * ignores the click.
 */
package app.home.ui;

import android.view.View;

public final class GuideCloseClick implements View.OnClickListener {
  public final EpgFragment guide;

  public GuideCloseClick(EpgFragment epgFragment) {
    guide = epgFragment;
  }

  @Override
  public void onClick(View view) {
    VideoFragment videoFragment = guide.homeFragment;
    if (videoFragment != null) {
      videoFragment.hideEpg(true);
    }
  }
}
