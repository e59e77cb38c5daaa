package app.home.ui;

import android.view.View;

/**
 * Closes the guide through its home fragment.
 */
public final class GuideOpenClick implements View.OnClickListener {
  public final EpgFragment guide;

  public GuideOpenClick(EpgFragment epgFragment) {
    guide = epgFragment;
  }

  @Override
  public void onClick(View view) {
    VideoFragment videoFragment = guide.homeFragment;
    // homeFragment can be null; then the click does nothing.
    if (videoFragment != null) {
      videoFragment.hideEpg(true);
    }
  }
}
