/*
 * Shows recordings in a grid and loads them from the API in pages of up to 20. A scroll listener
 * starts a LoadRecordingsThread when the list nears its end. Each thread takes the single-permit
 * loadSemaphore, then either gives it back when nothing needs loading or sends a request starting
 * at the current list size. On that second path it does not release the permit, and
 * RecordingsResponseListener gets the response. filterChannel narrows the request to one channel.
 */
package app.epg.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.teltania.iptv.rapid.R;

import app.api.ApiClient;
import app.crypto.RemoteConfig;
import app.db.entity.Channel;
import app.home.ui.VideoFragment;
import app.model.ScheduledProgramme;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class RecordingsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final VideoFragment fragment;
    public final Context context;
    /**
     * Its size is the offset sent with the next load request.
     */
    public List<ScheduledProgramme> recordings;
    public final Handler handler;
    public Channel filterChannel;
    /**
     * -1 means the total is not known; while it is -1, every load thread sends a request.
     */
    public int totalCount ;
    /**
     * The row view that most recently gained focus.
     */
    public View focusedView;
    /**
     * Holds one permit, so between acquire and release only one load runs at a time.
     */
    public final Semaphore loadSemaphore;


    public static class LoadRecordingsThread extends Thread {
        public final WeakReference<RecordingsAdapter> adapterRef;

        public final int offset;
        public void run() {
            try {
                adapterRef.get().loadSemaphore.acquire();
            }
            catch (InterruptedException interruptedException) {}
            // The request is skipped when the total is known and either the list already covers
            // offset + 20 or already holds every recording; in that case the permit is given back
            // at once.
            if (adapterRef.get().totalCount != -1 && (adapterRef.get().recordings.size() >= offset  + 20 || adapterRef.get().recordings.size() >= adapterRef.get().totalCount)) {
                adapterRef.get().loadSemaphore.release();
            }
            else {
                int size = adapterRef.get().recordings.size();
                String requestPath = RemoteConfig.getConfigString(31);
                ApiClient api = adapterRef.get().fragment.activity.apiClient;
                ApiClient.Request request = api.newRequest(requestPath);
                // 0 is sent when no channel filter is set.
                request.putInt("channelId", adapterRef.get().filterChannel != null ? adapterRef.get().filterChannel.id : 0);
                request.putInt("offset", size);
                // Tops the list up to the next multiple of 20: size 0 asks for 20, size 27 asks
                // for 13, and size 40 asks for 20.
                request.putInt("count", 20 - size % 20);
                RecordingsResponseListener listener = new RecordingsResponseListener(this);
                // The request runs on the client's executor
                request.send(listener);
            }
        }

        public LoadRecordingsThread(RecordingsAdapter adapter, int offset) {
            this.adapterRef= new WeakReference<>(adapter);
            this.offset=offset;
        }
    }

    public static class RecordingsScrollListener
            extends RecyclerView.OnScrollListener {
        public final WeakReference<RecordingsAdapter> adapterRef;
        public final WeakReference<GridLayoutManager> layoutManagerRef;

        @Override  // androidx.recyclerview.widget.RecyclerView.OnScrollListener
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleCount =  layoutManagerRef.get().getChildCount();
            int count = layoutManagerRef.get().getItemCount();
            int firstVisibleItem = layoutManagerRef.get().findFirstVisibleItemPosition();
            int position = visibleCount + firstVisibleItem;
            // A load starts once visibleCount + firstVisibleItem comes within 4 of count. A negative
            // firstVisibleItem means there is nothing to measure yet.
            if(position + 4 >= count && firstVisibleItem >= 0) {
                // Example: with 20 items, the first visible at 12 and 8 visible, 20 + 4 >= 20, so
                // a thread starts with offset 20. Every qualifying scroll event starts its own
                // thread, and the semaphore makes those threads take turns.
                new LoadRecordingsThread(adapterRef.get(), position).start();
            }
        }

        public RecordingsScrollListener(RecordingsAdapter adapter, GridLayoutManager layoutManager) {
            this.adapterRef = new WeakReference<>(adapter);
            this.layoutManagerRef = new WeakReference<>(layoutManager);
        }
    }

    public static class RecordingHolder
            extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener, View.OnKeyListener, View.OnLongClickListener {
        public final WeakReference<RecordingsAdapter> adapterRef;
        public final WeakReference<ProgressBar> progressView;
        public final WeakReference<TextView> titleView;
        public final WeakReference<ImageView> backgroundView;
        public final WeakReference<ImageView> iconView;
        public final WeakReference<ImageView> ageView;
        public ScheduledProgramme recording;

        public RecordingHolder(RecordingsAdapter adapter, View itemView) {
            super(itemView);
            this.adapterRef = new WeakReference<>(adapter);
            // The child views are looked up once here, held weakly, and reused on every bind.
            this.ageView = new WeakReference<>(itemView.findViewById(R.id.recordingAge));
            this.titleView = new WeakReference<>(itemView.findViewById(R.id.recordingTitle));
            this.iconView = new WeakReference<>(itemView.findViewById(R.id.recordingIcon));
            this.backgroundView = new WeakReference<>(itemView.findViewById(R.id.recordingBackground));
            this.progressView = new WeakReference<>(itemView.findViewById(R.id.recordingProgressBar));

            itemView.setOnFocusChangeListener(this);

            itemView.setOnClickListener(this);

            itemView.setOnKeyListener(this);

            itemView.setOnLongClickListener(this);
        }

        public void onFocusChange(View item, boolean hasFocus) {
            Context context ;
            int resId ;
            if (hasFocus) {
                this.adapterRef.get().focusedView = item;
                context = this.adapterRef.get().context;
                resId = R.anim.scale_in_recording;
            } else {
                context = this.adapterRef.get().context;
                resId = R.anim.scale_out_recording;
            }
            // Gaining focus scales the row up and losing it scales the row back; fill-after keeps
            // the end size once the animation stops.
            Animation animation = AnimationUtils.loadAnimation(context, resId);
            item.startAnimation(animation);
            animation.setFillAfter(true);
        }

        public void onClick(View view) {
            adapterRef.get().fragment.programNavigator.requestDetails(this.recording);
        }

        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // The row's column when each grid row holds four items, so list index 8 gives 0, the
            // leftmost column.
            int index = adapterRef.get().recordings.indexOf(this.recording) % 4;
            // Left on a first press in the leftmost column opens the channel list; every other key
            // goes through to default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && index == 0) {
                this.adapterRef.get().fragment.showRecordingChannelList();
                return true;
            }
            return false;
        }

        public boolean onLongClick(View view) {
            // Deletion is offered only in the unfiltered list; with a channel filter the long
            // press is not consumed.
            if (adapterRef.get().filterChannel == null) {
                AlertDialog alertDialog = new AlertDialog.Builder(adapterRef.get().context).setMessage(R.string.remove_confirmation).setPositiveButton(R.string.ok, new DeleteRecordingClickListener(this)).setNegativeButton(R.string.cancel, null).create();
                alertDialog.show();
                // Focus starts on the OK button so the remote can confirm at once.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                return true;
            }
            return false;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScheduledProgramme recording = this.recordings.get(position);
        // A null entry returns before anything is bound.
        if(recording == null)
            return;
        RecordingHolder recordingHolder = (RecordingHolder)holder;
        recordingHolder.recording = recording;
        // The bar spans the programme's duration, endTime - startTime narrowed to int, and shows
        // the saved position as progress.
        recordingHolder.progressView.get().setMax((int)(recording.endTime - recording.startTime));
        recordingHolder.progressView.get().setProgress((int) recording.position);
        recordingHolder.backgroundView.get().setVisibility(View.VISIBLE);
        // Clears any poster left from this row's previous recording before a new one may load.
        recordingHolder.iconView.get().setImageDrawable(null);
        if (recording.channel.iconUrl != null) {
            Glide.with(fragment).load(recording.channel.iconUrl).into(recordingHolder.backgroundView.get());
        } else {
            recordingHolder.backgroundView.get().setImageBitmap(BitmapFactory.decodeResource(this.fragment.getResources(), R.drawable.icon_channel));
        }
        // The drawable is picked by name from the lower-cased rating label, so a label "L" gives
        // icon_rating_l. getIdentifier returns 0 when no drawable has that name.
        recordingHolder.ageView.get().setImageResource(this.context.getResources().getIdentifier("icon_rating_" + recording.ratingLabel.toLowerCase(), "drawable", this.context.getPackageName()));
        // Programmes that parental control rejects get a restricted label instead of their title,
        // and their poster is not loaded.
        if (this.fragment.activity.parentalControl.isAllowed(recording) == true) {
            recordingHolder.titleView.get().setText(recording.title);
        } else {
            recordingHolder.titleView.get().setText(this.fragment.getString(R.string.program_restricted));
        }
        if (recording.note != null && this.fragment.activity.parentalControl.isAllowed(recording) == true) {
            FragmentActivity hostActivity = this.fragment.requireActivity();
            // note is used as the image source for the icon view.
            Glide.with(hostActivity).load(recording.note).listener(new RequestListener<Drawable>() {
                @Override // RequestListener
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Once the poster is ready, the channel-logo background is hidden; returning
                    // false lets Glide put the image into the view.
                    recordingHolder.backgroundView.get().setVisibility(View.GONE);
                    return false;
                }

                @Override // RequestListener
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // On failure the channel-logo background stays visible.
                    return false;
                }
            }).into(recordingHolder.iconView.get());
        }
    }

    public RecordingsAdapter(VideoFragment videoFragment) {
        // The handler is bound to the thread that builds the adapter.
        this.handler = new Handler();
        this.recordings = new ArrayList<>();
        this.totalCount=-1;
        this.loadSemaphore = new Semaphore(1);
        this.fragment = videoFragment;
        // The context is taken from the fragment at construction, and getContext returns null if
        // the fragment is not attached.
        this.context=videoFragment.getContext();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recording, viewGroup, false);
        return new RecordingHolder(this, view);
    }

    @Override
    public int getItemCount() {
        return this.recordings.size();
    }
}
