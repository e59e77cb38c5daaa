/*
 * Toggles the clicked device in the device adapter's selection set and redraws the grid. The
 * removeDevices button is enabled only while at least one device is selected.
 */
package app.ui.panes;

import android.view.View;
import android.widget.AdapterView;

import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

import app.model.Device;
import app.ui.panes.devices.DeviceAdapter;

public final class DeviceSelectionListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public DeviceSelectionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        MainActivity activity = this.activity;
        DeviceAdapter adapter = activity.deviceAdapter;
        // Each cell's tag holds the Device it shows.
        Device device = (Device) view.getTag();
        // toggle the clicked device's selection
        if (adapter.selectedDevices.contains(device)) {
            adapter.selectedDevices.remove(device);
        } else {
            adapter.selectedDevices.add(device);
        }
        // Makes the grid rebind its cells after the selection set has changed.
        adapter.notifyDataSetChanged();
        // The count is read after the toggle, so deselecting the last device (size 1 to 0)
        // disables the button again.
        activity.paneContainer.findViewById(R.id.removeDevices).setEnabled(activity.deviceAdapter.selectedDevices.size() > 0);
    }
}
