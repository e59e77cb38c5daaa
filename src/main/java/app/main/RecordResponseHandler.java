/*
 * Handles the API reply to a record request for one channel: on status "success" it builds a
 * ScheduledProgramme from the "record" object and has the fragment's PlayerController play it.
 */
package app.main;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.db.entity.Channel;
import app.model.ScheduledProgramme;
import app.playback.PlayerController;

public final class RecordResponseHandler implements ApiClient.ResponseListener {
    public final PlayerFragment fragment;
    public final Channel channel;

    public RecordResponseHandler(PlayerFragment fragment, Channel channel) {
        this.fragment = fragment;
        this.channel = channel;
    }

    @Override
    public void onResponse(ApiClient.Request request, JSONObject response) {
        // A null response, any other status or a missing field (JSONException) ends with nothing
        // played.
        if (response != null) {
            try {
                if ("success".equals(response.getString("status"))) {
                    JSONObject record = response.getJSONObject("record");
                    ScheduledProgramme programme = new ScheduledProgramme(channel, record.getString("id"),
                            record.getLong("start"), record.getLong("end"), record.getString("title"),
                            record.getString("titleComplement"), record.getString("rating"),
                            record.getString("iconUrl"));
                    PlayerController controller = (PlayerController) fragment.playerController;
                    // Posting makes play run on the controller handler's thread, not on the thread
                    // that delivers the response.
                    controller.handler.post(() -> controller.play(programme));
                }
            } catch (JSONException ignored) {
            }
        }
    }
}
