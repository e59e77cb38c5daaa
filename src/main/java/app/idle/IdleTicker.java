/*
 * Refreshes the idle countdown from the elapsed time and reposts itself each second, suspending
 * the authenticator once the count goes below zero. A null idleView ends the chain.
 */
package app.idle;

import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;

public final class IdleTicker implements Runnable {
    public final BaseActivity host;

    public IdleTicker(BaseActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (host.idleView != null) {
            // For example, 61.5 s elapsed gives 60 - 61 = -1, so the authenticator is suspended.
            long countDown = 60L - ((System.currentTimeMillis() - host.idleStartTime) / 1000);

            if (countDown >= 0) {
                ((TextView) host.idleView.findViewById(R.id.idle_count_down)).setText(host.getString(R.string.idle_count_down, countDown));

                host.handler.postDelayed(new IdleTicker(host), 1000);
            } else {
                host.authenticator.suspend();
            }
        }
    }
}
