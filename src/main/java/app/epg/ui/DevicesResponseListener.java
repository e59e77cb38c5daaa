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

    /**
     * Only a non-null reply with status "success" posts an update; anything else leaves the device
     * list as it was.
     */
    @Override
    public final void onResponse(ApiClient.Request request, JSONObject jsonobject)
    {
        MyDevicesAdapter mydevicesadapter = owner;
        if (jsonobject != null)
            try
            {
                if ("success".equals(jsonobject.getString("status")))
                {
                    ArrayList arraylist = new ArrayList();
                    // maxDevices comes from "data" while the records sit at the top level of the
                    // reply.
                    int i = jsonobject.getJSONObject("data").getInt("maxDevices");
                    JSONArray jsonarray = jsonobject.getJSONArray("records");
                    // Each record needs all six fields. One missing field throws, and no device at
                    // all is posted.
                    for(int j=0;j<jsonarray.length();j++)
                    {
                        JSONObject jsonobject_1 = jsonarray.getJSONObject(j);
                        // "insertion" is read as epoch milliseconds, since that is what Date(long)
                        // takes.
                        arraylist.add(new Device(jsonobject_1.getString("id"), jsonobject_1.getString("brand"), jsonobject_1.getString("model"), jsonobject_1.getString("macAddress"), new Date(jsonobject_1.getLong("insertion")), jsonobject_1.getBoolean("hasHardwareAuthentication")));
                    }
                    // Parsing stays on the caller's thread, and the adapter is touched only on the
                    // handler's thread.
                    mydevicesadapter.handler.post(new ShowDevicesInfo(mydevicesadapter, arraylist, i));
                }
            }
            catch (JSONException jsonexception) { }
    }

    public DevicesResponseListener(MyDevicesAdapter mydevicesadapter)
    {
        owner = mydevicesadapter;
    }
}
