package app.loader;

import app.api.ApiClient;
import app.crypto.RemoteConfig;

/**
 * Fetches message log entries newer than the stored log id. It reloads when anything changed or
 * when nothing was loaded yet.
 */
public final class MessageRefreshTask implements Runnable {

    public final MessageLoader store;
    public final int logId;

    public MessageRefreshTask(final MessageLoader store, final int logId) {

        super();

        this.store  = store;
        this.logId  = logId;

    }

    @Override
    public final void run() {

        synchronized (store) {

            boolean dirty = false;

            // A logId not above the stored one skips the request, e.g. 7 against a stored 7.
            if (logId > store.getMessageLogId()) {

                final ApiClient.Request request = store.app.apiClient.newRequest(RemoteConfig.getConfigString(21));
                request.putInt("lastMessageLogId", store.getMessageLogId());

                dirty = store.insertMessage(request.execute());

            }

            // Loads at least once even when the request was skipped.
            if (dirty || !store.loaded) {

                store.loadMessages();

            }

        }

    }
}
