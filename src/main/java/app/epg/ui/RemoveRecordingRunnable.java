/*
 * Removes a deleted recording's row from RecordingsAdapter; it is posted to the adapter's handler
 * after a successful delete.
 */
package app.epg.ui;

import app.model.ScheduledProgramme;

public final class RemoveRecordingRunnable implements Runnable
{

    public final RecordingsAdapter.RecordingHolder owner;

    @Override
    public final void run()
    {
        RecordingsAdapter.RecordingHolder recordingholder = owner;
        RecordingsAdapter recordingsadapter = recordingholder.adapterRef.get();
        ScheduledProgramme scheduledprogramme = recordingholder.recording;
        // The row is found by indexOf rather than by the holder's position, so a row that has
        // shifted is still found. An index of -1 means it is already gone, and nothing changes.
        int index = recordingsadapter.recordings.indexOf(scheduledprogramme);
        if (index > -1)
        {
            recordingsadapter.recordings.remove(index);
            recordingsadapter.notifyItemRangeRemoved(index, 1);
        }
    }

    public RemoveRecordingRunnable(RecordingsAdapter.RecordingHolder recordingholder)
    {
        owner = recordingholder;
    }
}
