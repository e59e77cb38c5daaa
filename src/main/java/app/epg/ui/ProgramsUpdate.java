package app.epg.ui;

import java.util.List;

public final class ProgramsUpdate implements Runnable
{
    public final EpgPagerAdapter adapter;
    public final List programs;

    @Override
    public final void run()
    {
        adapter.programs = programs;
        // notify the pager that its data changed
        adapter.notifyDataSetChanged();
    }

    public ProgramsUpdate(EpgPagerAdapter epgpageradapter, List list)
    {
        adapter = epgpageradapter;
        programs = list;
    }
}
