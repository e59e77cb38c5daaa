/*
 * Appends one scheduled recording to the list of the adapter held by the owning load thread, then
 * reports a single-item insertion at the end of that list.
 */
package app.epg.ui;

import app.model.ScheduledProgramme;

public final class AddRecordingRunnable implements Runnable
{

    public final RecordingsAdapter.LoadRecordingsThread owner;
    public final ScheduledProgramme recording;

    @Override
    public final void run()
    {
        RecordingsAdapter.LoadRecordingsThread loadrecordingsthread = owner;
        ScheduledProgramme scheduledprogramme = recording;
        RecordingsAdapter recordingsadapter = loadrecordingsthread.adapterRef.get();
        recordingsadapter.recordings.add(scheduledprogramme);
        // The item was appended, so its index is the last one; with 4 recordings after the add, index
        // is 3.
        int index = recordingsadapter.recordings.size() - 1;
        // Reporting just one inserted position lets the adapter bind only the new row instead of
        // rebinding every existing one.
        recordingsadapter.notifyItemRangeInserted(index, 1);
    }

    public AddRecordingRunnable(RecordingsAdapter.LoadRecordingsThread loadrecordingsthread, ScheduledProgramme scheduledprogramme)
    {
        owner = loadrecordingsthread;
        recording = scheduledprogramme;
    }
}
