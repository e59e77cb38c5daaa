package app.loader;

import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.db.entity.ProgramInfo;

/**
 * Asks the server to delete a message and reloads the list only when insertMessage accepts the
 * response.
 */
public final class MessageDeleteTask implements Runnable {

    public final MessageLoader store;
    public final ProgramInfo message;

    public MessageDeleteTask(final MessageLoader store, final ProgramInfo message) {


        this.store      = store;
        this.message    = message;


    }

    @Override
    public final void run() {

        // Holds the store lock so deletes and refreshes run one at a time.
        synchronized (store) {

            final ApiClient.Request request = store.app.apiClient.newRequest(RemoteConfig.getConfigString(23));
            // The server id is sent from message.title.
            request.putParam("messageId", message.title);

            if (store.insertMessage(request.execute())) {

                store.loadMessages();

            }

        }

    }
}
