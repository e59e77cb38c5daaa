package app.loader;

import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.db.entity.Message;

/**
 * Tells the server that a message was read and reloads the list only when applyMessageLog accepts
 * the response.
 */
public final class MessageMarkReadTask implements Runnable {

    public final MessageLoader loader;
    public final Message message;

    public MessageMarkReadTask(final MessageLoader loader, final Message message) {


        this.loader     = loader;
        this.message    = message;


    }

    @Override
    public final void run() {

        // Holds the loader lock so read marks and refreshes run one at a time.
        synchronized (loader) {

            final ApiClient.Request request = loader.app.apiClient.newRequest(RemoteConfig.getConfigString(23));
            // The server id is sent from message.id.
            request.putParam("messageId", message.id);

            if (loader.applyMessageLog(request.execute())) {

                loader.loadMessages();

            }

        }

    }
}
