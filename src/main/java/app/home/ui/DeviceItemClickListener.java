package app.home.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.model.Device;
import app.epg.ui.MyDevicesAdapter;

import br.com.teltania.iptv.rapid.R;

/**
 * Toggles a device's checked state for removal.
 */
public final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
  public final VideoFragment player;

  public DeviceItemClickListener(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onItemClick(AdapterView adapterView, View view, int position, long id) {
    MyDevicesAdapter adapter =
        (MyDevicesAdapter) ((GridView) player.menuPane
            .findViewById(R.id.myDevicesGrid)).getAdapter();
    Device device = (Device) view.getTag();
    // New entries and the entry whose id equals this device's id can never be checked.
    if (!device.hasHardwareAuthentication && !device.id.equals(adapter.fragment.activity.authenticator.getStoredDeviceId())) {
      // Toggling relies on Device equality for contains and remove.
      if (adapter.checkedItems.contains(device)) {
        adapter.checkedItems.remove(device);
      } else {
        adapter.checkedItems.add(device);
      }
      // Redraw first, then pass the new checked count to the remove button.
      adapter.notifyDataSetChanged();
      adapter.fragment.setDevicesCount(adapter.checkedItems.size());
    }
  }
}
