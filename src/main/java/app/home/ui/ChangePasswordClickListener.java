/*
 * Opens the change-password form from the My Account pane. It clears the three password fields and
 * the message, shows the form, focuses the current-password field and asks for the soft keyboard.
 * It then hides the My Account pane.
 */
package app.home.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;

public final class ChangePasswordClickListener implements View.OnClickListener {
  public final VideoFragment player;

  public ChangePasswordClickListener(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    ((TextView) player.menuPane.findViewById(R.id.menuMyAccountCurrentPassword)).setText("");
    ((TextView) player.menuPane.findViewById(R.id.menuMyAccountNewPassword)).setText("");
    ((TextView) player.menuPane.findViewById(R.id.menuMyAccountConfirmationPassword)).setText("");
    ((TextView) player.menuPane.findViewById(R.id.menuMyAccountPasswordMessage)).setText("");
    // The form is made visible before requestFocus, because a view inside a GONE pane cannot take
    // focus and the keyboard would then not be shown.
    player.menuPane.findViewById(R.id.menuPaneMyAccountChangePassword).setVisibility(View.VISIBLE);
    if (player.menuPane.findViewById(R.id.menuMyAccountCurrentPassword).requestFocus()) {
      InputMethodManager inputMethodManager = (InputMethodManager) player.requireContext()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null) {
        inputMethodManager.showSoftInput(
            player.menuPane.findViewById(R.id.menuMyAccountCurrentPassword),
            InputMethodManager.SHOW_IMPLICIT);
      }
    }
    player.menuPane.findViewById(R.id.menuPaneMyAccount).setVisibility(View.GONE);
  }
}
