/*
 * Shows the update error message from the given string resource and reveals and focuses the
 * try-again button. The try-later button is shown only when the authenticator does not force an
 * update.
 */
package app.ui.panes;

import android.view.View;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

public final class ShowErrorRunnable implements Runnable {
    public final MainActivity activity;
    public final int messageRes;

    public ShowErrorRunnable(MainActivity activity, int messageRes) {
        this.activity = activity;
        this.messageRes = messageRes;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        int messageRes = this.messageRes;
        TextView message = (TextView) activity.findViewById(R.id.updateErrorMessage);
        TextView tryAgain = (TextView) activity.findViewById(R.id.try_again);
        TextView tryLater = (TextView) activity.findViewById(R.id.try_later);
        // Does nothing unless both the message and try-again views are in the current layout.
        if (message != null && tryAgain != null) {
            message.setText(messageRes);
            message.setVisibility(View.VISIBLE);
            tryAgain.setVisibility(View.VISIBLE);
            // With forceUpdate true, try-later is GONE and only retrying is offered; with false,
            // both buttons show.
            tryLater.setVisibility(activity.authenticator.forceUpdate ? View.GONE : View.VISIBLE);
            tryAgain.requestFocus();
        }
    }
}
