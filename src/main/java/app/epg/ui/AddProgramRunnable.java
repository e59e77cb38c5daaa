package app.epg.ui;

import app.model.ScheduledProgramme;

public final class AddProgramRunnable implements Runnable
{

    public final RecordingsAdapter.LoadRecordingsThread owner;
    public final ScheduledProgramme program;

    @Override
    public final void run()
    {
        RecordingsAdapter.LoadRecordingsThread loadrecordingsthread = owner;
        ScheduledProgramme scheduledprogramme = program;
        RecordingsAdapter recordingsadapter = loadrecordingsthread.adapterRef.get();
        recordingsadapter.recordings.add(scheduledprogramme);
        // The item was appended, so its index is the last one; with 4 recordings after the add, i
        // is 3.
        int i = recordingsadapter.recordings.size() - 1;
        recordingsadapter.notifyItemRangeInserted(i, 1);
    }

    public AddProgramRunnable(RecordingsAdapter.LoadRecordingsThread loadrecordingsthread, ScheduledProgramme scheduledprogramme)
    {
        owner = loadrecordingsthread;
        program = scheduledprogramme;
    }
}
