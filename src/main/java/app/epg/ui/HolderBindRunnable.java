/*
 * Refreshes one EPG page holder through EpgPageHolder.refresh, but only by a second post to the
 * adapter's handler. The refresh therefore runs on the handler's thread, whichever thread runs
 * this.
 */
package app.epg.ui;

public final class HolderBindRunnable implements Runnable
{

    public final EpgAdapter owner;
    public final EpgAdapter.EpgPageHolder holder;

    @Override
    public final void run()
    {
        EpgAdapter adapter = owner;
        final EpgAdapter.EpgPageHolder holderRef = holder;
        adapter.handler.post(new Runnable() {

            public final void run()
            {
                EpgAdapter.EpgPageHolder.refresh(holderRef);
            }
        }
        );
    }

    public HolderBindRunnable(EpgAdapter epgadapter, EpgAdapter.EpgPageHolder epgpageholder)
    {
        owner = epgadapter;
        holder = epgpageholder;
    }
}
