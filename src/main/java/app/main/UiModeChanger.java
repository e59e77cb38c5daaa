/*
 * Switches the activity to a new UI mode, then tells the activity and, if present, its fragment.
 */
package app.main;

import android.widget.Toast;

import app.api.DeviceAuthenticator;

import br.com.teltania.iptv.rapid.R;

public final class UiModeChanger implements Runnable {
    public final PlayerActivity activity;
    public final DeviceAuthenticator.UiMode uiMode;

    public UiModeChanger(PlayerActivity activity, DeviceAuthenticator.UiMode uiMode) {
        this.activity = activity;
        this.uiMode = uiMode;
    }

    @Override
    public void run() {
        // Locking the holder makes the compare and the set one step, so two changers cannot both
        // apply the same switch.
        synchronized (activity.uiMode) {
            if (!uiMode.equals(activity.uiMode.get())) {
                // No toast on the first assignment, while no mode has been set yet.
                if (activity.uiMode.get() != null) {
                    Toast.makeText(activity, activity.getString(R.string.ui_type_changed, uiMode.name()), Toast.LENGTH_SHORT).show();
                }
                activity.uiMode.set(uiMode);
                activity.onUiModeChanged(activity.uiMode.get());
                if (activity.fragment != null) {
                    activity.fragment.applyUiMode(uiMode);
                }
            }
        }
    }
}
