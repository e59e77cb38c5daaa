package app.home.ui;

import br.com.teltania.iptv.rapid.R;

/**
 * Second step of a password change.
 */
public final class ShowPasswordDialogRunnable implements Runnable {
  public final VideoFragment player;

  public ShowPasswordDialogRunnable(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void run() {
    // The first entry is copied out of passwordInput before the confirmation prompt starts.
    player.newParentalPassword = player.passwordInput.toString();
    player.requestParentalPassword(new ChangeParentalPasswordTask(player), false,
        R.string.password_confirmation);
  }
}
