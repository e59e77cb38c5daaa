/*
 * Applies a fresh device list to MyDevicesAdapter and is run on the adapter's handler, where
 * DevicesResponseListener posts it. It clears the checked items, swaps in the list and redraws.
 * Then, when the fragment's menu pane exists, it writes the device count and limit into the label
 * and sets the new-device button.
 */
package app.epg.ui;

import android.widget.TextView;

import br.com.teltania.iptv.rapid.R;

import app.home.ui.VideoFragment;

import java.util.List;

public final class ShowDevicesInfo implements Runnable
{
    public final MyDevicesAdapter owner;
    public final List devices;
    public final int maxDevices;

    @Override
    public final void run()
    {
        MyDevicesAdapter mydevicesadapter = owner;
        List list = devices;
        int limit = maxDevices;
        mydevicesadapter.checkedItems.clear();
        mydevicesadapter.devices = list;
        mydevicesadapter.notifyDataSetChanged();
        VideoFragment videofragment = mydevicesadapter.fragment;
        int count = list.size();
        if (videofragment.menuPane != null)
        {
            ((TextView)videofragment.menuPane.findViewById(R.id.myDevicesInfoDevicesCount)).setText(videofragment.getString(R.string.devices_count, new Object[] {
                Integer.valueOf(count), Integer.valueOf(limit)
            }
            ));
            // The button is enabled only below the limit: 3 devices with a limit of 5 leave it on,
            // while 5 of 5 turn it off.
            videofragment.menuPane.findViewById(R.id.menuButtonNewDevice).setEnabled(limit > count);
        }
        mydevicesadapter.fragment.setDevicesCount(0);
    }

    public ShowDevicesInfo(MyDevicesAdapter mydevicesadapter, List list, int limit)
    {
        owner = mydevicesadapter;
        devices = list;
        maxDevices = limit;
    }
}
