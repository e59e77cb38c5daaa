package app.loader;

import android.os.Handler;
import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.main.PlayerFragment;
import app.model.Programme;
import app.model.ScheduledProgramme;

public class RecordingRequester {
    public final Handler handler = new Handler();

    public PlayerFragment app;

    public RecordingRequester(PlayerFragment app) {
        this.app = app;
    }

    public void startRecording(Programme progr) {
        if (progr != null) {
            // A null programme is ignored. Scheduled programmes send "recording" as the target;
            // others send null.
            this.sendRecordingRequest(progr, progr instanceof ScheduledProgramme ? "recording" : null);
        }
    }

    public final void sendRecordingRequest(Programme progr, String feedback) {
        // Non-live programmes go out as an API request keyed by channel number and start time.
        // Live ones are handled on a new thread.
        if (!progr.isLive) {
            ApiClient.Request request = this.app.activity.apiClient.newRequest(RemoteConfig.getConfigString(29));
            request.putInt("channelId", progr.channel.channelNumber);
            request.putLong("start", progr.startTime);

            request.putParam("target", feedback);

            request.send(new RecordingResponseHandler(this, progr));
        } else {
            new Thread(new NavigationTask(this, progr, feedback)).start();
        }
    }
}
