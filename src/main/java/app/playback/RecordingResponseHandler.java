package app.playback;

import app.api.ApiClient;

import org.json.JSONObject;

/**
 * A {@code RecordingResponseHandler} handles responses to requests related to recordings.
 * It delegates the logic for handling these responses to the {@code PlayerController}.
 */
public final class RecordingResponseHandler implements ApiClient.ResponseListener {
    public final PlayerController player;
    /**
     * The item is captured when the handler is created, so the response is paired with the item
     * requested.
     */
    public final Playable item;

    /**
     * Constructs a new {@code RecordingResponseHandler}.
     *
     * @param player the controller that handles the response
     * @param item   the {@code Playable} item related to the recording
     */
    public RecordingResponseHandler(PlayerController player, Playable item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Handles the response when a recording request is made.
     * The actual handling logic is delegated to the {@code PlayerController}.
     *
     * @param request  the request that produced the response
     * @param response the JSON response
     */
    @Override
    public final void onResponse(ApiClient.Request request, JSONObject response) {
        // ChannelLoader uses this handler for ScheduledProgramme requests.
        player.handleMediaResponse(item, response);
    }
}
