/*
 * Parses the device-list reply and posts it to MyDevicesAdapter's handler as a ShowDevicesInfo.
 * Only a non-null reply whose status is "success" is used. A missing or mistyped field throws
 * JSONException, which drops the whole reply, so the adapter never receives a partial list.
 */
package app.epg.ui;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.model.Device;

public final class DevicesResponseListener
    implements ApiClient.ResponseListener
{

    public final MyDevicesAdapter owner;

    @Override
    public final void onResponse(ApiClient.Request request, JSONObject jsonobject)
    {
        MyDevicesAdapter mydevicesadapter = owner;
        if (jsonobject != null)
            try
            {
                if ("success".equals(jsonobject.getString("status")))
                {
                    ArrayList devices = new ArrayList();
                    // The limit sits under the data object, while the devices come from the
                    // top-level records array.
                    int maxDevices = jsonobject.getJSONObject("data").getInt("maxDevices");
                    JSONArray records = jsonobject.getJSONArray("records");
                    for(int index=0;index<records.length();index++)
                    {
                        JSONObject record = records.getJSONObject(index);
                        // Every field of a record is required; insertion is taken as epoch
                        // milliseconds and turned into a Date.
                        devices.add(new Device(record.getString("id"), record.getString("brand"), record.getString("model"), record.getString("macAddress"), new Date(record.getLong("insertion")), record.getBoolean("hasHardwareAuthentication")));
                    }
                    mydevicesadapter.handler.post(new ShowDevicesInfo(mydevicesadapter, devices, maxDevices));
                }
            }
            catch (JSONException jsonexception) { }
    }

    public DevicesResponseListener(MyDevicesAdapter mydevicesadapter)
    {
        owner = mydevicesadapter;
    }
}
