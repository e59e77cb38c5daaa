/*
 * When the host is ACTIVE and shows no idle pane, records the start time and adds the idle message
 * pane with a 60-second countdown. It then focuses the pane's button and schedules the first
 * IdleTicker one second later. Because idleView is set to the pane, a second run while it is shown
 * adds nothing.
 */
package app.idle;

import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.DeviceAuthenticator;

import br.com.teltania.iptv.rapid.R;

public final class IdleStarter implements Runnable {
    public final BaseActivity host;

    public IdleStarter(BaseActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (DeviceAuthenticator.AuthState.ACTIVE.equals(host.getAuthState()) && host.idleView == null) {
            host.idleStartTime = System.currentTimeMillis();
            host.idleView = (RelativeLayout) host.getLayoutInflater().inflate(R.layout.pane_idle_message, host.getRootLayout(), false);
            ((TextView) host.idleView.findViewById(R.id.idle_count_down)).setText(host.getString(R.string.idle_count_down, 60));

            host.getRootLayout().addView(host.idleView);
            host.idleView.findViewById(R.id.idle_message_button).requestFocus();

            host.handler.postDelayed(new IdleTicker(host), 1000);
        }
    }
}
