/*
 * Runnable that takes the message loader's current list, reports its size to the host and redraws
 * the adapter.
 */
package app.epg.ui;

public final class ReloadMessages implements Runnable
{
    public final MessageAdapter owner;

    @Override
    public final void run()
    {
        MessageAdapter messageadapter = owner;
        // The list is assigned before size() is read, so the count always matches the shown list.
        messageadapter.host.setMessagesCount((messageadapter.messages = messageadapter.host.activity.messageLoader.messages).size());
        messageadapter.notifyDataSetChanged();
    }

    public ReloadMessages(MessageAdapter messageadapter)
    {
        owner = messageadapter;
    }
}
