/*
 * Pushes one playback progress update into the recording pane's seek bar and its start and end
 * labels. The whole update is skipped while the fragment's seeking flag is set, so it cannot
 * overwrite the position the user is moving to.
 */
package app.home.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;

public final class ProgressChangedTask implements Runnable {
  public final VideoFragment player;
  public final String endText;
  public final float progress;
  public final String startText;

  public ProgressChangedTask(VideoFragment videoFragment, float progress, String startText, String endText) {
    player = videoFragment;
    this.progress = progress;
    this.startText = startText;
    this.endText = endText;
  }

  @Override
  public void run() {
    if (!player.seeking) {
      SeekBar seekBar = (SeekBar) player.recordingPane.findViewById(R.id.seekBar);
      TextView startView = (TextView) player.recordingPane.findViewById(R.id.progressStart);
      TextView endView = (TextView) player.recordingPane.findViewById(R.id.progressEnd);
      // Progress is a fraction scaled by 100 and truncated: 0.42f becomes 42 and 0.999f becomes
      // 99.
      seekBar.setProgress((int) (progress * 100.0f));
      startView.setText(startText);
      endView.setText(endText);
    }
  }
}
