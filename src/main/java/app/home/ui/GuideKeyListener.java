package app.home.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * D-pad right closes the category panel.
 */
public final class GuideKeyListener implements View.OnKeyListener {
  public final EpgFragment guide;

  public GuideKeyListener(EpgFragment epgFragment) {
    guide = epgFragment;
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event) {
    // Only the down event is consumed; the up event passes through.
    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      guide.hideCategoryPanel();
      return true;
    }
    return false;
  }
}
