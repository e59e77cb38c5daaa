/*
 * Starts a parental password request for the fragment, with ShowPasswordDialogRunnable as the
 * follow-up action, the flag false and the new-password string.
 */
package app.home.ui;

import android.view.View;

import br.com.teltania.iptv.rapid.R;

public final class ChangeParentalPasswordClickListener implements View.OnClickListener {
  public final VideoFragment player;

  public ChangeParentalPasswordClickListener(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.requestParentalPassword(new ShowPasswordDialogRunnable(player), false, R.string.new_password);
  }
}
