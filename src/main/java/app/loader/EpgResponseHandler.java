/*
 * Handles the API reply to one channel's EPG request. It builds a doubly linked chain of the
 * programmes that have not yet ended and stores its head in the channel's cachedProgram. It then
 * tells every registered listener that the channel changed. A null response, a status other than
 * "success" or a malformed record leaves the cache untouched, because the cache is set only after
 * the loop completes.
 */
package app.loader;

import app.api.ApiClient;
import app.db.entity.Channel;
import app.model.Programme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EpgResponseHandler implements ApiClient.ResponseListener {
    public final EpgManager manager;
    public final Channel channel;

    public EpgResponseHandler( EpgManager manager, Channel channel ) {
        this.manager = manager;
        this.channel = channel;
    }

    @Override
    public final void onResponse( ApiClient.Request request, JSONObject response ) {
        manager.getClass();

        if ( response != null ) {
            try {
                if ( "success".equals( response.getString( "status" ) ) ) {
                    JSONArray records = response.getJSONArray( "records" );
                    int size = records.length();
                    Programme last = null;
                    Programme first = null;

                    for ( int i = 0; i < size; i++ ) {
                        JSONObject record = records.getJSONObject( i );
                        Programme programme = new Programme( channel, record.getLong( "start" ), record.getLong( "end" ),
                                record.getString( "title" ), record.getString( "titleComplement" ), record.getString( "rating" ) );
                        // Ended programmes are dropped, and the links follow record order. Suppose
                        // the records end at now-10min, now+20min and now+80min: first becomes the
                        // second record, and its next is the third.
                        if ( programme.endTime > System.currentTimeMillis() ) {
                            if ( first == null ) first = programme;

                            if ( last != null ) {
                                last.next = programme;
                                programme.previous = last;
                            }

                            last = programme;
                        }
                    }

                    // If every record has already ended, first is null and the channel's cache is
                    // cleared.
                    synchronized ( channel.cachedProgram ) {
                        channel.cachedProgram.set( first );
                    }
                    // Iterating a synchronized list requires holding its lock. This also blocks
                    // addListener and removeListener until every listener has been called.
                    synchronized ( manager.listeners ) {
                        for ( EpgManager.EpgListener listener : manager.listeners ) {
                            listener.onChannelUpdated( channel );
                        }

                    }
                }
            } catch ( JSONException ignored ) {
            }
        }
    }

}
