/*
 * Shows each device as one row of a list: a row view is inflated only when none is passed in for
 * reuse, then refilled from the device at its position. The checkbox and the row's activated state
 * both come from whether the device is in selectedDevices, so each time a row is redrawn it
 * reflects the current selection.
 */
package app.ui.panes.devices;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

import app.model.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The devices already registered for the account, shown on the device-limit pane; the user picks
 * the ones to remove (selectedDevices, toggled by DeviceSelectionListener).
 */
public final class DeviceAdapter extends BaseAdapter {
    public final MainActivity activity;
    public final List<Device> devices;
    /**
     * Membership is tested with contains, which uses Device.equals, and Device does not override
     * it, so only the same Device objects that are in devices will match.
     */
    public final ArrayList<Device> selectedDevices = new ArrayList<>();

    public DeviceAdapter(MainActivity activity, List<Device> devices) {
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null instead of throwing.
        return position < devices.size() ? devices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Device device = devices.get(position);
        // A reused row keeps whatever it showed before, so every field below is set again for the
        // new device.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_my_devices, parent, false);
        }

        // DeviceSelectionListener reads the device from the cell's tag.
        view.setTag(device);
        ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(selectedDevices.contains(device));
        ((TextView) view.findViewById(R.id.myDeviceBrand)).setText(device.brand);
        ((TextView) view.findViewById(R.id.myDeviceModel)).setText(device.model);
        ((TextView) view.findViewById(R.id.myDeviceSerial)).setText(device.macAddress);
        ((TextView) view.findViewById(R.id.myDeviceActivation)).setText(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(device.activationDate));
        // The activated state uses the same test as the checkbox, so the two always agree.
        view.setActivated(selectedDevices.contains(device));
        return view;
    }
}
