/*
 * Sets the login error text on the loginError view. If no view with that id is in the current
 * layout, nothing happens.
 */
package app.ui.panes;

import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

public final class LoginErrorRunnable implements Runnable {
    public final MainActivity activity;

    public LoginErrorRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TextView view = (TextView) activity.findViewById(R.id.loginError);
        if (view != null) {
            view.setText(R.string.login_error);
        }
    }
}
