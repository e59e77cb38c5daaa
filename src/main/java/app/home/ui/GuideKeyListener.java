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
    // Action 0 is ACTION_DOWN and 22 is KEYCODE_DPAD_RIGHT. Only the down event is consumed; the
    // up event passes through.
    if (event.getAction() == 0 && keyCode == 22) {
      guide.hideCategoryPanel();
      return true;
    }
    return false;
  }
}
