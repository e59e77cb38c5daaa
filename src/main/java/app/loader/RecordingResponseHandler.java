/*
 * Turns a record response into a PlaybackItem and queues its display. A null result or any status
 * other than "success" is ignored. When `recordingId` is present and non-null it builds a
 * ScheduledProgramme, otherwise a plain Programme, both on the channel of the programme it was
 * created with. It then wraps that programme with the full details and posts a
 * RecordingDisplayTask to the manager's handler.
 */
package app.loader;

import app.api.ApiClient;
import app.model.PlaybackItem;
import app.model.Programme;
import app.model.ScheduledProgramme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a successful record response and posts the resulting program details.
 */
public final class RecordingResponseHandler implements ApiClient.ResponseListener {

	public final RecordingRequester manager;

	public final Programme programme;

	public RecordingResponseHandler(RecordingRequester manager, Programme programme) {
		this.manager = manager;
		this.programme = programme;
	}
	
	@Override
	public void onResponse(ApiClient.Request request, JSONObject result) {
		// A missing `status` also fails this comparison, so nothing is posted.
		if(result != null && "success".equals(result.optString("status"))) {
			try {
				JSONObject json = result.getJSONObject("record");
				Programme recording;
				// isNull is true both when `recordingId` is absent and when it is JSON null;
				// either case gives a plain Programme.
				if(!json.isNull("recordingId")) {
					recording = new ScheduledProgramme(
							programme.channel,
							json.getString("recordingId"),
							json.getLong("start"),
							json.getLong("end"),
							json.getString("title"),
							json.getString("titleComplement"),
							json.getString("rating"),
							json.getString("iconUrl")
						);
				} else {
					recording = new Programme(
							programme.channel,
							json.getLong("start"),
							json.getLong("end"),
							json.getString("title"),
							json.getString("titleComplement"),
							json.getString("rating")
						);
				}
				PlaybackItem details = new PlaybackItem(
						recording,
						json.getLong("start"),
						json.getLong("end"),
						(float)json.getDouble("starRating"),
						json.getString("title"),
						json.getString("titleComplement"),
						json.getString("originalTitle"),
						json.getString("rating"),
						json.getString("category"),
						json.getString("description"),
						json.getString("country"),
						json.getString("productionYear"),
						json.getString("director"),
						json.getString("actors"),
						json.getString("iconUrl")
					);
				// A missing or mistyped field throws JSONException before this line, and the empty
				// catch drops the response, so no task is posted.
				manager.handler.post(new RecordingDisplayTask(manager, details));
			}
			catch(JSONException e) {}
		}
	}

}
