/*
 * Clicks the My Devices button to reload the device list, but only while the new-device pane is
 * still visible and still shows the activation code this runnable was built for.
 */
package app.home.ui;

import android.view.View;

import br.com.teltania.iptv.rapid.R;

public final class MyDevicesRefreshRunnable implements Runnable {
    public final VideoFragment owner;
    public final String activationCode;

    public MyDevicesRefreshRunnable(VideoFragment owner, String activationCode) {
        this.owner = owner;
        this.activationCode = activationCode;
    }

    @Override
    public final void run() {
        if(owner.menuPane != null
                && owner.menuPane.findViewById(R.id.menuPaneNewDevice).getVisibility() == View.VISIBLE
                && activationCode.equals(owner.menuPane.findViewById(R.id.deviceActivationCode).getTag())) {
            owner.menuPane.findViewById(R.id.menuButtonMyDevices).performClick();
        }
    }
}
