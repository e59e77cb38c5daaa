package app.epg.ui;

public final class RefreshChannelCount implements Runnable
{
    public final MessageAdapter owner;

    @Override
    public final void run()
    {
        MessageAdapter messageadapter = owner;
        messageadapter.host.setMessagesCount((messageadapter.messages = messageadapter.host.activity.messageLoader.messages).size());
        messageadapter.notifyDataSetChanged();
    }

    public RefreshChannelCount(MessageAdapter messageadapter)
    {
        owner = messageadapter;
    }
}
