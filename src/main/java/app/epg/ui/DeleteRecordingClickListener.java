/*
 * Sends a delete request for a recording when its dialog button is clicked. The endpoint string
 * comes from RemoteConfig, the recording's scheduleId goes in as recordingId, and the reply goes
 * to a DeleteResponseListener built for the same holder, which removes the row on success.
 */
package app.epg.ui;

import android.content.DialogInterface;

import app.api.ApiClient;
import app.crypto.RemoteConfig;

public final class DeleteRecordingClickListener implements DialogInterface.OnClickListener {
    public final RecordingsAdapter.RecordingHolder owner;

    public DeleteRecordingClickListener(RecordingsAdapter.RecordingHolder recordingHolder) {
        owner = recordingHolder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RecordingsAdapter.RecordingHolder recordingHolder = owner;
        ApiClient apiClient = recordingHolder.adapterRef.get().fragment.activity.apiClient;
        ApiClient.Request request = apiClient.newRequest(RemoteConfig.getConfigString(35));
        request.putParam("recordingId", recordingHolder.recording.scheduleId);
        DeleteResponseListener listener = new DeleteResponseListener(recordingHolder);
        request.send(listener);
    }
}
