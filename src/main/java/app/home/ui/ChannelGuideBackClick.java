/*
 * Click listener that closes the category panel of the guide fragment it was built with.
 */
package app.home.ui;

import android.view.View;

public final class ChannelGuideBackClick implements View.OnClickListener {
  public final EpgFragment guide;

  public ChannelGuideBackClick(EpgFragment epgFragment) {
    guide = epgFragment;
  }

  @Override
  public void onClick(View view) {
    guide.hideCategoryPanel();
  }
}
