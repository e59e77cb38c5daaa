/*
 * Builds the login pane: it clears the pane and inflates pane_login, then shows the
 * authenticator's formatted MAC. It wires the activate and login buttons and the password's Done
 * key to the activity, then puts focus on the username field.
 */
package app.ui.panes;

import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

public final class LoginPaneRunnable implements Runnable {
    public final MainActivity activity;

    public LoginPaneRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        activity.clearPane();
        activity.getLayoutInflater().inflate(R.layout.pane_login, activity.paneContainer, true);
        TextView username = (TextView) activity.findViewById(R.id.username);
        TextView password = (TextView) activity.findViewById(R.id.password);
        TextView buttonLogin = (TextView) activity.findViewById(R.id.buttonLogin);
        ((TextView) activity.findViewById(R.id.macAddress)).setText(activity.authenticator.getFormattedMac());
        // activation needs a camera
        if (Camera.getNumberOfCameras() == 0) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the other
            // views do not shift.
            activity.findViewById(R.id.buttonActivate).setVisibility(View.INVISIBLE);
        } else {
            activity.findViewById(R.id.buttonActivate).setOnClickListener(view -> activity.activate(view));
        }
        buttonLogin.setOnClickListener(view -> activity.login(view));
        username.requestFocus();
        // Pressing Done on the password keyboard also calls login, but with a null view, while the
        // button passes itself.
        password.setOnEditorActionListener(new LoginEditorActionListener(activity));
        // Released last, after every listener is attached and focus is set.
        activity.paneLock.release();
    }
}
