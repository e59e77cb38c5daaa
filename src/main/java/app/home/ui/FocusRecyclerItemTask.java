package app.home.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets focus on the item at the given position of the recording channel list pane, if it has a
 * view holder.
 */
final class FocusRecyclerItemTask implements Runnable {
    private final VideoFragment controller;
    private final int position;

    FocusRecyclerItemTask(VideoFragment controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public void run() {
        // A null holder leaves focus where it is.
        RecyclerView.ViewHolder holder = controller.recordingChannelList.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            // Run as a task so the list has laid out its rows before focusing.
            holder.itemView.requestFocus();
        }
    }
}
