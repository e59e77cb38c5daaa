/*
 * Runs later to expire an activation code: if the new-device panel is still showing, it compares
 * codes and posts a clear task with the expired message on the UI handler.
 */
package app.home.ui;

import android.view.View;
import android.widget.RelativeLayout;

import br.com.teltania.iptv.rapid.R;

public final class ActivationCodeExpiry implements Runnable {
  public final String code;
  public final VideoFragment player;

  public ActivationCodeExpiry(VideoFragment videoFragment, String code) {
    player = videoFragment;
    this.code = code;
  }

  @Override
  public void run() {
    if (player.menuPane != null
        && player.menuPane.findViewById(R.id.menuPaneNewDevice).getVisibility() == View.VISIBLE) {
      RelativeLayout deviceView = player.menuPane;
      // Only the code this task was made for is cleared, so a newer code tagged on the view since
      // then is left in place.
      if (code.equals(deviceView.findViewById(R.id.deviceActivationCode).getTag())) {
        player.uiHandler.post(
            new ClearActivationCodeTask(player, R.string.code_expired));
      }
    }
  }
}
