package app.epg.ui;

import app.model.ScheduledProgramme;

public final class RemoveProgramRunnable implements Runnable
{

    public final RecordingsAdapter.RecordingHolder owner;

    @Override
    public final void run()
    {
        RecordingsAdapter.RecordingHolder recordingholder = owner;
        RecordingsAdapter recordingsadapter = recordingholder.adapterRef.get();
        ScheduledProgramme scheduledprogramme = recordingholder.recording;
        // The row may already be gone, for example after a repeated delete or a reload, so -1 is a
        // no-op.
        int i = recordingsadapter.recordings.indexOf(scheduledprogramme);
        if (i > -1)
        {
            recordingsadapter.recordings.remove(i);
            // Uses the index taken before the removal, which is the position the row had.
            recordingsadapter.notifyItemRangeRemoved(i, 1);
        }
    }

    public RemoveProgramRunnable(RecordingsAdapter.RecordingHolder recordingholder)
    {
        owner = recordingholder;
    }
}
