package app.loader;

import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.db.entity.Message;

/**
 * Tells the server that a message was read and reloads the list only when applyMessageLog accepts
 * the response.
 */
public final class MessageMarkReadTask implements Runnable {

    public final MessageLoader store;
    public final Message message;

    public MessageMarkReadTask(final MessageLoader store, final Message message) {


        this.store      = store;
        this.message    = message;


    }

    @Override
    public final void run() {

        // Holds the store lock so read marks and refreshes run one at a time.
        synchronized (store) {

            final ApiClient.Request request = store.app.analytics.newRequest(RemoteConfig.getConfigString(23));
            // The server id is sent from message.title.
            request.putParam("messageId", message.title);

            if (store.applyMessageLog(request.execute())) {

                store.loadMessages();

            }

        }

    }
}
