/*
 * Asks the user to confirm logout. ConfirmLogoutDialogListener handles OK, and Cancel only closes
 * the dialog.
 */
package app.home.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import br.com.teltania.iptv.rapid.R;

public final class LogoutClickListener implements View.OnClickListener {
  public final VideoFragment player;

  public LogoutClickListener(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    view.requestFocus();
    AlertDialog dialog = new AlertDialog.Builder(player.requireContext())
        .setMessage(R.string.logout_confirmation)
        .setPositiveButton(R.string.ok, new ConfirmLogoutDialogListener(player))
        .setNegativeButton(R.string.cancel, null)
        .create();
    dialog.show();
    // The dialog's buttons can be fetched only after show(). Focusing Cancel makes it the default
    // choice for a remote's select key.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
  }
}
