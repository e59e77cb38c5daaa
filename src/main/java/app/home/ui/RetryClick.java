package app.home.ui;

import android.view.View;

public final class RetryClick implements View.OnClickListener {
  public final VideoFragment player;

  public RetryClick(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onClick(View view) {
    player.hideMenu();
  }
}
