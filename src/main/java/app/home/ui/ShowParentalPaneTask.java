/*
 * Builds the parental-control PIN pane and shows it over the video, unless the fragment already
 * holds one. It clears the PIN buffer, hides buffering, refreshes the channel pager and turns on
 * password checking with ConfirmUnlockTask as the pending action. Next it inflates the pane, wires
 * its eleven keys to CharInputClickListener through ViewHelper.attach, and stores the digit
 * labels, pad and blocked label in fragment fields. It inserts the pane and starts the blocked
 * countdown on that label.
 */
package app.home.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;

import shared.util.ViewHelper;

public final class ShowParentalPaneTask implements Runnable {
  public final VideoFragment player;

  public ShowParentalPaneTask(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void run() {
    VideoFragment videoFragment = player;
    // A repeated post does nothing while a pane exists, so digits already typed into it are kept.
    if (videoFragment.parentalControlPane == null) {
      // The buffer is cleared first, so digits typed on an earlier pane never count toward this
      // PIN.
      videoFragment.passwordInput.setLength(0);
      videoFragment.bufferingIndicator.setVisibility(View.GONE);
      videoFragment.channelPagerAdapter.refresh();
      // The channel pager is shown only when nothing else is on screen.
      if (videoFragment.nothingShown()) {
        videoFragment.showChannelPager(true);
      }
      videoFragment.verifyPassword = true;
      videoFragment.pendingPasswordAction = new ConfirmUnlockTask(videoFragment);
      // Inflated with rootView as the parent for its layout params but not attached (false);
      // addView below attaches it.
      videoFragment.parentalControlPane =
          (ViewGroup) videoFragment.getLayoutInflater()
              .inflate(R.layout.container_parental_control, videoFragment.rootView, false);
      ViewHelper.attach(videoFragment,
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumber1));
      ViewHelper.attach(videoFragment,
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumber2));
      ViewHelper.attach(videoFragment,
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumber3));
      ViewHelper.attach(videoFragment,
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumber4));
      ViewHelper.attach(videoFragment,
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumber5));
      ViewHelper.attach(videoFragment,
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumber6));
      ViewHelper.attach(videoFragment,
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumber7));
      ViewHelper.attach(videoFragment,
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumber8));
      ViewHelper.attach(videoFragment,
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumber9));
      ViewHelper.attach(videoFragment,
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumber0));
      ViewHelper.attach(videoFragment,
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumberBack));
      // The four digit labels, the pad and the blocked label go into fragment fields, which stay
      // set after this task ends.
      videoFragment.passwordDigit1 =
          (TextView) videoFragment.parentalControlPane.findViewById(R.id.parentalControlDigit1);
      videoFragment.passwordDigit2 =
          (TextView) videoFragment.parentalControlPane.findViewById(R.id.parentalControlDigit2);
      videoFragment.passwordDigit3 =
          (TextView) videoFragment.parentalControlPane.findViewById(R.id.parentalControlDigit3);
      videoFragment.passwordDigit4 =
          (TextView) videoFragment.parentalControlPane.findViewById(R.id.parentalControlDigit4);
      videoFragment.numericPad = (LinearLayout)
          videoFragment.parentalControlPane.findViewById(R.id.parentalControlNumericPad);
      videoFragment.parentalControlBlocked =
          (TextView) videoFragment.parentalControlPane.findViewById(R.id.parentalControlBlocked);
      // Index 1 places the pane above the root's first child, with any later children still drawn
      // above it.
      videoFragment.rootView.addView(videoFragment.parentalControlPane, 1);
      // The countdown is posted through the label just attached, so it runs on the UI thread's
      // queue after this task.
      videoFragment.parentalControlBlocked.post(videoFragment.blockedCountdownTask);
      // showNumericPad is called only when the buttons pane is visible at this moment.
      if (videoFragment.buttonsPane.getVisibility() == View.VISIBLE) {
        videoFragment.showNumericPad();
      }
    }
  }
}
