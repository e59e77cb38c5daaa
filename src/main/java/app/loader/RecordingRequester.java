/*
 * Requests programme details: non-live programmes go to the API with channel id and start time,
 * answered through RecordingResponseHandler, while live ones run NavigationTask on a new thread.
 */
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

    public void requestDetails(Programme programme) {
        if (programme != null) {
            // A ScheduledProgramme is requested with target "recording", any other with a null
            // target; a null programme is ignored.
            this.requestDetails(programme, programme instanceof ScheduledProgramme ? "recording" : null);
        }
    }

    public final void requestDetails(Programme programme, String target) {
        if (!programme.isLive) {
            ApiClient.Request request = this.app.activity.apiClient.newRequest(RemoteConfig.getConfigString(29));
            request.putInt("channelId", programme.channel.id);
            request.putLong("start", programme.startTime);

            request.putParam("target", target);

            request.send(new RecordingResponseHandler(this, programme));
        } else {
            new Thread(new NavigationTask(this, programme, target)).start();
        }
    }
}
