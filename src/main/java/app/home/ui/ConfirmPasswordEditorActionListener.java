/*
 * Lets the Done key on the confirmation field submit the change-password form by clicking its
 * confirm button.
 */
package app.home.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;

public final class ConfirmPasswordEditorActionListener implements TextView.OnEditorActionListener {
  public final VideoFragment player;

  public ConfirmPasswordEditorActionListener(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    // Without a menu pane, nothing is clicked.
    if (actionId == EditorInfo.IME_ACTION_DONE && player.menuPane != null) {
      player.menuPane.findViewById(R.id.menuButtonChangePasswordConfirm).performClick();
    }
    // Returning false leaves the action unconsumed, so the editor's own handling of Done still
    // runs.
    return false;
  }
}
