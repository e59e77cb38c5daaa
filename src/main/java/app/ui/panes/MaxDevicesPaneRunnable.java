/*
 * Shows the too-many-devices pane. It builds a new DeviceAdapter over the given list, inflates
 * max_devices_error, and binds the grid to that adapter with DeviceSelectionListener for toggling.
 * removeDevices clicks go to the activity.
 */
package app.ui.panes;

import android.widget.GridView;

import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

import app.ui.panes.devices.DeviceAdapter;

import java.util.List;

public final class MaxDevicesPaneRunnable implements Runnable {
    public final MainActivity activity;
    public final List devices;

    public MaxDevicesPaneRunnable(MainActivity activity, List devices) {
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        List devices = this.devices;
        // The adapter must be stored on the activity, because DeviceSelectionListener reads
        // activity.deviceAdapter, not the grid's adapter.
        activity.deviceAdapter = new DeviceAdapter(activity, devices);
        activity.paneContainer.removeAllViews();
        activity.getLayoutInflater().inflate(R.layout.max_devices_error, activity.paneContainer, true);
        GridView grid = (GridView) activity.paneContainer.findViewById(R.id.myDevicesGrid);
        grid.setAdapter(activity.deviceAdapter);
        grid.setOnItemClickListener(new DeviceSelectionListener(activity));
        grid.requestFocus();
        // The button starts in whatever enabled state the layout gives it; DeviceSelectionListener
        // updates it on each click.
        activity.paneContainer.findViewById(R.id.removeDevices).setOnClickListener(view -> activity.removeDevices(view));
    }
}
