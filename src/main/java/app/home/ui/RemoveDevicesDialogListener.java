package app.home.ui;

import android.content.DialogInterface;
import android.widget.GridView;

import app.api.ApiClient;
import app.api.DeviceAuthenticator;
import app.crypto.RemoteConfig;
import app.epg.ui.MyDevicesAdapter;
import app.model.Device;

import br.com.teltania.iptv.rapid.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes every checked device from the server one at a time, then refreshes the list.
 */
final class RemoveDevicesDialogListener implements DialogInterface.OnClickListener {
    private final VideoFragment controller;

    RemoveDevicesDialogListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Focus goes back to the My Devices tab button before the grid changes under it.
        controller.menuPane.findViewById(R.id.menuButtonMyDevices).requestFocus();
        // Extract an instance of MyDevicesAdapter from the device list view
        GridView view = (GridView) controller.menuPane.findViewById(R.id.myDevicesGrid);
        // The grid's adapter must be a MyDevicesAdapter, or this cast throws.
        MyDevicesAdapter adapter = (MyDevicesAdapter) view.getAdapter();
        // Create a temporary list to avoid concurrent modification of the adapter
        ArrayList<Device> checkedItems = new ArrayList<>(adapter.checkedItems);
        // For each device selected for removal, remove it from the server and list
        for (Device item : checkedItems) {
            DeviceAuthenticator auth = controller.activity.authenticator;
            // The call blocks this thread until a response arrives or fails.
            ApiClient.Request request = auth.app.apiClient.newRequest(RemoteConfig.getConfigString(16));
            // The device is identified to the server by the item's id.
            request.putParam("deviceId", item.id);
            JSONObject response = request.execute();
            boolean success;
            if (response != null) {
                try {
                    success = "success".equals(response.getString("status"));
                } catch (JSONException e) {
                    success = false;
                }
            } else {
                success = false;
            }
            // Only confirmed removals are unchecked. Failed ones stay checked, so the user can try
            // again.
            if (success && adapter.checkedItems.contains(item)) {
                adapter.checkedItems.remove(item);
                adapter.notifyDataSetChanged();
            }
        }
        // Refreshes even when every removal failed.
        adapter.refresh();
    }
}
