/*
 * Toggles the category panel: any state but VISIBLE, including INVISIBLE, opens it, and a visible
 * panel is hidden.
 */
package app.home.ui;

import android.view.View;

public final class GuideToggleClick implements View.OnClickListener {
  public final EpgFragment guide;

  public GuideToggleClick(EpgFragment epgFragment) {
    guide = epgFragment;
  }

  @Override
  public void onClick(View view) {
    if (guide.channelCategoryContainer.getVisibility() != View.VISIBLE) {
      guide.showCategoryPanel();
    } else {
      guide.hideCategoryPanel();
    }
  }
}
