/*
 * Applies a server message-log response to the local Message table, one log entry at a time in
 * array order. A DELETED entry removes the matching local message, DELIVERED fetches the message
 * text from the server and inserts it, and READ stores the entry's occurrence as readTime; each
 * database change runs in its own transaction. After each entry its logId is saved as messageLogId
 * and the shared updated flag is set, so the stored id tracks the last entry handled. A null
 * response or a status other than success changes nothing.
 */
package app.loader;

import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.db.dao.MessageDaoImpl;
import app.db.entity.Message;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageActionTask implements Runnable {

    public final MessageLoader loader;

    public final JSONObject response;
    /**
     * Shared with the caller; set to true as soon as any entry is handled, whatever its action.
     */
    public final AtomicBoolean updated;

    public MessageActionTask(final MessageLoader loader, final JSONObject response, final AtomicBoolean updated) {

        super();

        this.loader = loader;

        this.response   = response;
        this.updated    = updated;

    }

    @Override
    public final void run() {

        if (null != response) {

            try {

                if ("success".equals(response.getString("status"))) {

                    final JSONArray log = response.getJSONArray("records");

                    // A JSONException on any entry ends the loop: earlier entries stay applied
                    // with their logId stored, and later entries are skipped.
                    for (int index = 0; index < log.length(); index++) {

                        final JSONObject logEntry = log.getJSONObject(index);

                        final int logId = logEntry.getInt("logId");
                        final String messageId = logEntry.getString("messageId");
                        final String action = logEntry.getString("action");
                        final long occurrence = logEntry.getLong("occurrence");

                        // An action outside the three cases changes no message but still advances
                        // messageLogId.
                        switch (action) {

                            case "DELETED":

                                // A message id with no local row is skipped without error.
                                final Message message = ((MessageDaoImpl) loader.app.database.messageDao()).findMessageById(messageId);
                                if (null != message) {

                                    final MessageDaoImpl deleteDao = (MessageDaoImpl) loader.app.database.messageDao();
                                    deleteDao.database.assertNotSuspendingTransaction();
                                    // setTransactionSuccessful runs only when the adapter call returns;
                                    // endTransaction runs in every case through finally.
                                    deleteDao.database.beginTransaction();
                                    try {
                                        deleteDao.deletionAdapter.handle(message);
                                        deleteDao.database.setTransactionSuccessful();
                                    } finally {
                                        deleteDao.database.endTransaction();
                                    }

                                }

                            break;
                            case "DELIVERED":

                                // Fetches the message by id from the endpoint named by remote
                                // config entry 22; a null reply or a non-success status inserts
                                // nothing, yet the entry still counts as handled.
                                final ApiClient.Request request = loader.app.apiClient.newRequest(RemoteConfig.getConfigString(22));
                                request.putParam("messageId", messageId);

                                final JSONObject record = request.execute();

                                if (null != record) {

                                    if ("success".equals( record.getString("status") )) {

                                        final JSONObject fetched = record.getJSONObject("record");

                                        // Takes id, title and content from the fetched record,
                                        // then passes the log entry's occurrence and 0L as the
                                        // remaining two arguments.
                                        final Message delivered = new Message(
                                                fetched.getString("id"),
                                                fetched.getString("title"),
                                                fetched.getString("content"),
                                                occurrence, 0L);

                                        final MessageDaoImpl insertDao = (MessageDaoImpl) loader.app.database.messageDao();
                                        insertDao.database.assertNotSuspendingTransaction();
                                        insertDao.database.beginTransaction();
                                        try {
                                            insertDao.insertionAdapter.insert(delivered);
                                            insertDao.database.setTransactionSuccessful();
                                        } finally {
                                            insertDao.database.endTransaction();
                                        }

                                    }

                                }

                                break;
                            case "READ":

                                final Message read = ((MessageDaoImpl) loader.app.database.messageDao()).findMessageById(messageId);
                                if (null != read) {

                                    // The time of the READ entry is stored as readTime.
                                    read.readTime = occurrence;
                                    final MessageDaoImpl updateDao = (MessageDaoImpl) loader.app.database.messageDao();
                                    updateDao.database.assertNotSuspendingTransaction();
                                    updateDao.database.beginTransaction();
                                    try {
                                        updateDao.updateAdapter.handle(read);
                                        updateDao.database.setTransactionSuccessful();
                                    } finally {
                                        updateDao.database.endTransaction();
                                    }

                                }

                            break;

                        }

                        // Saved only after the entry's database work, so if that work throws, the
                        // stored id still points at the previous entry.
                        loader.store.setValue("MessageLoader", "messageLogId", Integer.toString(logId));
                        updated.set(true);

                    }

                }

            } catch (JSONException e) {}

        }

    }
}
