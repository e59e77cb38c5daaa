/*
 * Under the loader's monitor, fetches log entries newer than the stored messageLogId only when
 * logId is ahead of it, applies them through applyMessageLog, and reloads messages when that
 * reports a change or nothing was loaded yet.
 */
package app.loader;

import app.api.ApiClient;
import app.crypto.RemoteConfig;

public final class MessageRefreshTask implements Runnable {

    public final MessageLoader loader;
    public final int logId;

    public MessageRefreshTask(final MessageLoader loader, final int logId) {

        super();

        this.loader = loader;
        this.logId  = logId;

    }

    @Override
    public final void run() {

        synchronized (loader) {

            boolean dirty = false;

            // For example, a stored id of 5 with logId 7 fetches; logId 5 does not.
            if (logId > loader.getMessageLogId()) {

                final ApiClient.Request request = loader.app.apiClient.newRequest(RemoteConfig.getConfigString(21));
                request.putInt("lastMessageLogId", loader.getMessageLogId());

                dirty = loader.applyMessageLog(request.execute());

            }

            if (dirty || !loader.loaded) {

                loader.loadMessages();

            }

        }

    }
}
