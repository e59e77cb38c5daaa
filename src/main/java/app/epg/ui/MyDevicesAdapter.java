/*
 * Backs a list of devices, each row with a checkbox and the device's brand, model, MAC address and
 * activation time. Each row's checked and activated state comes from checkedItems. refresh()
 * requests the device list from a path held in remote config and hands the response to
 * DevicesResponseListener.
 */
package app.epg.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;

import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.home.ui.VideoFragment;
import app.model.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MyDevicesAdapter extends BaseAdapter {
    public final VideoFragment fragment;
    /**
     * Not final, so a new list can be assigned. It starts empty, so getCount() is 0 until then.
     */
    public List<Device> devices = new ArrayList();
    /**
     * The selection set. contains() goes by Device.equals, and its result drives both the checkbox
     * and the row's activated state.
     */
    public final ArrayList<Device> checkedItems = new ArrayList<>();
    public final Handler handler = new Handler();

    @Override  // android.widget.Adapter
    public int getCount() {
        return this.devices.size();
    }

    @Override  // android.widget.Adapter
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override  // android.widget.Adapter
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing; a negative position still
        // throws from List.get.
        return position < this.devices.size() ? this.devices.get(position) : null;
    }

    @Override  // android.widget.Adapter
    public View getView(int position, View view, ViewGroup parent) {
        Device event = this.devices.get(position);
        // Recycled row views are reused, and every field below is set again so nothing from the
        // previous device remains.
        if(view == null) {
            view = this.fragment.getLayoutInflater().inflate(R.layout.item_my_devices, parent, false);
        }

        // The device is attached as the view's tag, so code holding the row view can get the
        // device back.
        view.setTag(event);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        TextView brandView= view.findViewById(R.id.myDeviceBrand);
        TextView modelView= view.findViewById(R.id.myDeviceModel);
        TextView serialView= view.findViewById(R.id.myDeviceSerial);
        TextView activationView= view.findViewById(R.id.myDeviceActivation);
        // A row can be checked only if the device has no hardware authentication and its id differs
        // from the current identity's id, so the current device's row can never be selected.
        checkBox.setEnabled(!event.hasHardwareAuthentication && !event.id.equals(this.fragment.activity.authenticator.getStoredDeviceId()));
        checkBox.setChecked(this.checkedItems.contains(event));
        brandView.setText(event.brand);
        modelView.setText(event.model);
        serialView.setText(event.macAddress);
        // A new formatter is built on every bind; the pattern gives day/month/year with a 24-hour
        // time in the default locale.
        activationView.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(event.activationDate));
        view.setActivated(this.checkedItems.contains(event));
        return view;
    }

    public void refresh() {
        // The endpoint path is read from remote config entry 15.
        String requestPath = RemoteConfig.getConfigString(15);
        ApiClient api = this.fragment.activity.apiClient;
        ApiClient.Request request = api.newRequest(requestPath);
        DevicesResponseListener listener = new DevicesResponseListener(this);
        // The request runs on the client's executor
        request.send(listener);
    }

    public MyDevicesAdapter(VideoFragment videoFragment) {
        this.fragment=videoFragment;
    }
}
