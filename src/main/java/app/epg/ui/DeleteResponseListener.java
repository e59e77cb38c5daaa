/*
 * Handles the reply to a recording delete. When the reply is non-null and its status is "success",
 * it posts a RemoveRecordingRunnable for the same holder to the adapter's handler. Any other
 * reply, or one without a status field, leaves the list unchanged.
 */
package app.epg.ui;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;

public final class DeleteResponseListener
    implements ApiClient.ResponseListener
{
    public final RecordingsAdapter.RecordingHolder owner;

    @Override
    public final void onResponse(ApiClient.Request request, JSONObject jsonobject)
    {
        RecordingsAdapter.RecordingHolder recordingholder = owner;
        if (jsonobject != null)
            try
            {
                if ("success".equals(jsonobject.getString("status")))
                {
                    recordingholder.adapterRef.get().handler.post(new RemoveRecordingRunnable(recordingholder));
                }
            }
            catch (JSONException jsonexception) {
            }
    }

    public DeleteResponseListener(RecordingsAdapter.RecordingHolder recordingholder)
    {
        owner = recordingholder;
    }
}
