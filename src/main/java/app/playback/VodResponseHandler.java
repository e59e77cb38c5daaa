package app.playback;

import app.api.ApiClient;

import org.json.JSONObject;

/**
 * A {@code VodResponseHandler} handles responses to requests related to Video on Demand (VOD).
 * It delegates the logic for handling these responses to the {@code PlayerController}.
 */
public final class VodResponseHandler implements ApiClient.ResponseListener {
    public final PlayerController player;
    /**
     * The item is captured at construction, so a late response still carries the item it was
     * requested for.
     */
    public final Playable item;

    /**
     * Constructs a new {@code VodResponseHandler}.
     *
     * @param player the controller that handles the response
     * @param item   the {@code Playable} item related to the VOD
     */
    public VodResponseHandler(PlayerController player, Playable item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Handles the response when a VOD request is made.
     * The actual handling logic is delegated to the {@code PlayerController}.
     *
     * @param request  the request that produced the response
     * @param response the JSON response
     */
    @Override
    public final void onResponse(ApiClient.Request request, JSONObject response) {
        // ChannelLoader uses this handler for VideoItem requests.
        player.handleMediaResponse(item, response);
    }
}
