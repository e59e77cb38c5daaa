package app.home.ui;

import android.widget.RelativeLayout;

import br.com.teltania.iptv.rapid.R;

/**
 * Timer callback for one activation code.
 */
public final class ActivationCodeExpiry implements Runnable {
  public final String code;
  public final VideoFragment player;

  public ActivationCodeExpiry(VideoFragment videoFragment, String str) {
    player = videoFragment;
    code = str;
  }

  @Override
  public void run() {
    VideoFragment videoFragment = player;
    String code = this.code;
    // Acts only while the new-device pane is visible.
    if (videoFragment.menuPane != null
        && videoFragment.menuPane.findViewById(R.id.menuPaneNewDevice).getVisibility() == 0) {
      RelativeLayout deviceView = videoFragment.menuPane;
      // Clears the code only if the shown code is still this one. An older timer leaves a newer
      // code alone, and a null tag never matches.
      if (code.equals(deviceView.findViewById(R.id.deviceActivationCode).getTag())) {
        videoFragment.uiHandler.post(
            new ClearActivationCodeTask(videoFragment, R.string.code_expired));
      }
    }
  }
}
