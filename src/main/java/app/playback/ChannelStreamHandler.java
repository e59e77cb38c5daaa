package app.playback;

import app.api.ApiClient;

import org.json.JSONObject;

/**
 * Handles the response to a channel stream request.
 * It delegates the logic for handling the response to the {@code PlayerController}.
 */
public final class ChannelStreamHandler implements ApiClient.ResponseListener {
    public final PlayerController player;
    /**
     * The item is captured at construction, so the response is paired with the channel requested.
     */
    public final Playable item;

    /**
     * Constructs a new {@code ChannelStreamHandler}.
     *
     * @param player the controller that handles the response
     * @param item   the {@code Playable} item the request was made for
     */
    public ChannelStreamHandler(PlayerController player, Playable item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Handles the response of the request.
     * The actual handling logic is delegated to the {@code PlayerController}.
     *
     * @param request  the request that produced the response
     * @param response the JSON response
     */
    @Override
    public final void onResponse(ApiClient.Request request, JSONObject response) {
        // ChannelLoader uses this handler for Channel stream requests.
        player.handleMediaResponse(item, response);
    }
}
