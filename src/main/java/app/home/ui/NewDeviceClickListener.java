package app.home.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.DeviceAuthenticator;

import br.com.teltania.iptv.rapid.R;

/**
 * Opens the new-device pane in place of My Devices, resets the activation code image, its tag and
 * the message to a loading state, and starts the authenticator's hash polling thread if none is
 * running.
 */
public final class NewDeviceClickListener implements View.OnClickListener {
    public final VideoFragment owner;

    public NewDeviceClickListener(VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // With the tag cleared, a pending MyDevicesRefreshRunnable for an older code no longer
        // matches, so it does not click My Devices.
        owner.menuPane.findViewById(R.id.deviceActivationCode).setTag(null);
        ((ImageView) owner.menuPane.findViewById(R.id.deviceActivationCode)).setImageBitmap(null);
        ((TextView) owner.menuPane.findViewById(R.id.deviceActivationMessage)).setText(R.string.loading);
        owner.menuPane.findViewById(R.id.menuPaneNewDevice).setVisibility(View.VISIBLE);
        owner.menuPane.findViewById(R.id.menuButtonNewDeviceBack).requestFocus();
        owner.menuPane.findViewById(R.id.menuPaneMyDevices).setVisibility(View.GONE);
        DeviceAuthenticator deviceAuthenticator = owner.activity.authenticator;
        // The null check and the set happen under the reference's lock, so two quick clicks cannot
        // both see null and start two polling threads.
        synchronized (deviceAuthenticator.hashThreadRef) {
            if(deviceAuthenticator.hashThreadRef.get() == null) {
                deviceAuthenticator.hashThreadRef.set(new DeviceAuthenticator.HashPollingThread(deviceAuthenticator));
                deviceAuthenticator.hashThreadRef.get().start();
            }
        }
    }
}
