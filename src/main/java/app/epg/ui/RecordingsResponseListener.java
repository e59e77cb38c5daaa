package app.epg.ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.db.entity.Channel;
import app.model.ScheduledProgramme;

public final class RecordingsResponseListener
    implements ApiClient.ResponseListener
{

    public final RecordingsAdapter.LoadRecordingsThread owner;

    /**
     * Each matched record is posted to the handler on its own, so rows appear one at a time.
     */
    @Override
    public final void onResponse(ApiClient.Request request, JSONObject jsonobject)
    {
        RecordingsAdapter.LoadRecordingsThread loadrecordingsthread = owner;
        if (jsonobject != null)
            try
            {
                if ("success".equals(jsonobject.getString("status")))
                {
                    JSONArray records = jsonobject.getJSONArray("records");
                    for (int i=0;i<records.length();i++)
                    {
                        JSONObject record = records.getJSONObject(i);
                        Channel channel = loadrecordingsthread.adapterRef.get().fragment.activity.epgManager.getChannelById(record.getInt("channelId"));
                        // Records whose channelId matches no known channel are dropped without
                        // notice.
                        if (channel != null)
                        {
                            ScheduledProgramme scheduledprogramme = new ScheduledProgramme(channel, record.getString("id"), record.getLong("start"), record.getLong("end"), record.getString("title"), record.getString("titleComplement"), record.getString("rating"), record.getString("iconUrl"), record.getLong("position"));
                            loadrecordingsthread.adapterRef.get().handler.post(new AddRecordingRunnable(loadrecordingsthread, scheduledprogramme));
                        }
                    }

                    // Set only after every record parses. A parse error part-way keeps the rows
                    // already posted and leaves totalCount unchanged.
                    loadrecordingsthread.adapterRef.get().totalCount = jsonobject.getJSONObject("data").getInt("total");
                }
            }
            catch (JSONException jsonexception) { }
        // Released on every path, including a null reply, a non-success status and a parse error,
        // so the loader waiting on this semaphore is never left blocked; behind the posted records,
        // so that the next loader counts them and does not ask for the same page again.
        loadrecordingsthread.adapterRef.get().handler.post(loadrecordingsthread.adapterRef.get().loadSemaphore::release);
    }

    public RecordingsResponseListener(RecordingsAdapter.LoadRecordingsThread loadrecordingsthread)
    {
        owner = loadrecordingsthread;
    }
}
