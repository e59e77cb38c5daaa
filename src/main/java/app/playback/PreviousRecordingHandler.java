package app.playback;

import app.api.ApiClient;

import org.json.JSONObject;

/**
 * Passes the JSON response of a request, together with its {@code Playable} item,
 * to {@link PlayerController#handleRecordResponse}.
 */
public final class PreviousRecordingHandler implements ApiClient.ResponseListener {
    public final PlayerController player;
    /**
     * Fixed at construction, so the response goes with the item the request was made for.
     */
    public final Playable item;

    /**
     * Constructs a new {@code PreviousRecordingHandler}.
     *
     * @param player the controller that handles the response
     * @param item   the {@code Playable} item the request was made for
     */
    public PreviousRecordingHandler(PlayerController player, Playable item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Hands the response to the {@code PlayerController}.
     *
     * @param request  the request that produced the response
     * @param response the JSON response
     */
    @Override
    public final void onResponse(ApiClient.Request request, JSONObject response) {
        // Like NextRecordingHandler, and unlike the media handlers, this calls
        // handleRecordResponse.
        player.handleRecordResponse(item, response);
    }
}
