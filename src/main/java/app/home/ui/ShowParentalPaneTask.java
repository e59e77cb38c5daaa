package app.home.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;

import shared.util.ViewHelper;

/**
 * Puts up the parental PIN pane and locks playback controls behind it.
 */
public final class ShowParentalPaneTask implements Runnable {
  public final VideoFragment player;

  public ShowParentalPaneTask(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void run() {
    // Runs only when no pane exists yet, so repeated posts never add a second pane.
    if (player.parentalControlPane == null) {
      // Clears any earlier digits and playback UI state before the prompt.
      player.passwordInput.setLength(0);
      player.bufferingIndicator.setVisibility(View.GONE);
      player.channelPagerAdapter.refresh();
      if (player.nothingShown()) {
        player.showChannelPager(true);
      }
      player.verifyPassword = true;
      // ConfirmUnlockTask runs after the PIN is entered.
      player.pendingPasswordAction = new ConfirmUnlockTask(player);
      // Inflated without attaching so it can be inserted at a chosen index below.
      player.parentalControlPane =
          (ViewGroup) player.getLayoutInflater()
              .inflate(R.layout.container_parental_control, player.rootView, false);
      // Keys 1–9, 0 and back are each passed to ViewHelper.attach.
      ViewHelper.attach(player,
          player.parentalControlPane.findViewById(R.id.parentalControlNumber1));
      ViewHelper.attach(player,
          player.parentalControlPane.findViewById(R.id.parentalControlNumber2));
      ViewHelper.attach(player,
          player.parentalControlPane.findViewById(R.id.parentalControlNumber3));
      ViewHelper.attach(player,
          player.parentalControlPane.findViewById(R.id.parentalControlNumber4));
      ViewHelper.attach(player,
          player.parentalControlPane.findViewById(R.id.parentalControlNumber5));
      ViewHelper.attach(player,
          player.parentalControlPane.findViewById(R.id.parentalControlNumber6));
      ViewHelper.attach(player,
          player.parentalControlPane.findViewById(R.id.parentalControlNumber7));
      ViewHelper.attach(player,
          player.parentalControlPane.findViewById(R.id.parentalControlNumber8));
      ViewHelper.attach(player,
          player.parentalControlPane.findViewById(R.id.parentalControlNumber9));
      ViewHelper.attach(player,
          player.parentalControlPane.findViewById(R.id.parentalControlNumber0));
      ViewHelper.attach(player,
          player.parentalControlPane.findViewById(R.id.parentalControlNumberBack));
      // Four digit fields, one per PIN digit.
      player.passwordDigit1 =
          (TextView) player.parentalControlPane.findViewById(R.id.parentalControlDigit1);
      player.passwordDigit2 =
          (TextView) player.parentalControlPane.findViewById(R.id.parentalControlDigit2);
      player.passwordDigit3 =
          (TextView) player.parentalControlPane.findViewById(R.id.parentalControlDigit3);
      player.passwordDigit4 =
          (TextView) player.parentalControlPane.findViewById(R.id.parentalControlDigit4);
      player.numericPad = (LinearLayout)
          player.parentalControlPane.findViewById(R.id.parentalControlNumericPad);
      player.parentalControlBlocked =
          (TextView) player.parentalControlPane.findViewById(R.id.parentalControlBlocked);
      // Index 1 places the pane above the first child of rootView and below any later ones.
      player.rootView.addView(player.parentalControlPane, 1);
      // Posted to the blocked label so the countdown starts after the pane is attached.
      player.parentalControlBlocked.post(player.blockedCountdownTask);
      // If the buttons pane is already open, the keypad is shown at once.
      if (player.buttonsPane.getVisibility() == View.VISIBLE) {
        player.showNumericPad();
      }
    }
  }
}
