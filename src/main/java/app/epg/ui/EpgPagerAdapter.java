/*
 * Feeds a ViewPager with one page per channel, framed by an empty page at each end, and keeps each
 * channel page's current and next programme on screen. instantiateItem builds an
 * EpgChannelRowHolder for a position, fills the channel labels and programme rows, and returns the
 * holder as the page key. destroyItem drops that holder again, so holders tracks only live channel
 * pages, and refresh() redraws the programme rows of each of them. The adapter registers itself
 * with the fragment's EPG manager: list changes are posted to its handler as ChannelsUpdate, and
 * channel updates are handed to ListenerNotifier.
 */
package app.epg.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import br.com.teltania.iptv.rapid.R;

import app.db.entity.Channel;
import app.db.entity.ChannelGenre;
import app.loader.EpgManager;
import app.loader.ListenerNotifier;
import app.model.Programme;
import app.home.ui.VideoFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class EpgPagerAdapter extends PagerAdapter
    implements EpgManager.EpgListener
{
    /**
     * Binds one pager page to its channel, which is null on the two end pages, and to the views
     * found in item_channel_pager.
     */
    public class EpgChannelRowHolder
    {

        public final EpgPagerAdapter adapter = EpgPagerAdapter.this;
        public final View view;
        public final Channel channel;
        public final RelativeLayout programContainer;
        public final TextView channelNumberView;
        public final TextView channelNameView;
        public final TextView genreView;
        public final ImageView ageIcon;
        public final TextView currentTitle;
        public final TextView currentStartView;
        public final TextView currentEndView;
        public final ProgressBar progressBar;
        public final RelativeLayout nextContainer;
        public final ImageView nextAgeIcon;
        public final TextView nextTitle;
        public final TextView nextStartView;
        public final TextView nextEndView;

        /**
         * Fills both programme rows from the channel's current and next programme. Each row either
         * shows real data with a click listener or, when that programme is null, a placeholder
         * with no listener, the empty age badge and the empty_time text, so a reused row never
         * keeps stale values. Needs a non-null channel; only channel pages reach it.
         */
        public final void updateChannelPrograms()
        {
            final Programme current = channel.getCurrentProgram();
            final Programme next = channel.getNextProgram();
            if (current != null)
            {
                programContainer.setOnClickListener(new CurrentProgramClickListener(this, current));
                // Clears the age_empty background that an earlier bind with no programme may have
                // set.
                ageIcon.setBackground(null);
                // The badge drawable is looked up by name: a rating label "L" gives icon_rating_l,
                // so each label needs a drawable of that name in the app package.
                ageIcon.setImageResource(context.getResources().getIdentifier((new StringBuilder()).append("icon_rating_").append(current.ratingLabel.toLowerCase()).toString(), "drawable", context.getPackageName()));
                String titleText;
                // A title blocked by parental control is replaced by program_restricted; the times
                // and the rating badge still show.
                if (fragment.activity.parentalControl.isAllowed(current))
                    titleText = current.title;
                else
                    titleText = fragment.getString(R.string.program_restricted);
                currentTitle.setText(titleText);
                // Times are epoch milliseconds rendered as 24-hour HH:mm, e.g. 21:05.
                currentStartView.setText(timeFormat.format(new Date(current.startTime)));
                currentEndView.setText(timeFormat.format(new Date(current.endTime)));
                progressBar.setProgress(current.getProgress());
            } else
            {
                programContainer.setOnClickListener(null);
                ageIcon.setBackgroundResource(R.drawable.age_empty);
                ageIcon.setImageBitmap(null);
                currentTitle.setText(R.string.program_unavailable);
                currentStartView.setText(R.string.empty_time);
                currentEndView.setText(R.string.empty_time);
                progressBar.setProgress(0);
            }
            // The next row mirrors the current one, but it has no progress bar.
            if (next != null)
            {
                nextContainer.setOnClickListener(new NextProgramClickListener(this, next));
                nextAgeIcon.setBackground(null);
                nextAgeIcon.setImageResource(context.getResources().getIdentifier((new StringBuilder()).append("icon_rating_").append(next.ratingLabel.toLowerCase()).toString(), "drawable", context.getPackageName()));
                String nextTitleText;
                if (fragment.activity.parentalControl.isAllowed(next))
                    nextTitleText = next.title;
                else
                    nextTitleText = fragment.getString(R.string.program_restricted);
                nextTitle.setText(nextTitleText);
                nextStartView.setText(timeFormat.format(new Date(next.startTime)));
                nextEndView.setText(timeFormat.format(new Date(next.endTime)));
            } else
            {
                nextContainer.setOnClickListener(null);
                nextAgeIcon.setBackgroundResource(R.drawable.age_empty);
                nextAgeIcon.setImageBitmap(null);
                nextTitle.setText(fragment.getString(R.string.program_unavailable));
                nextStartView.setText(fragment.getString(R.string.empty_time));
                nextEndView.setText(fragment.getString(R.string.empty_time));
            }
        }

        /**
         * Only looks up views; the labels and programme rows are filled later by instantiateItem
         * and updateChannelPrograms.
         */
        public EpgChannelRowHolder(View view, Channel channel) {
            this.view = view;
            this.channel = channel;
            programContainer = (RelativeLayout) view.findViewById(R.id.programContainer);
            channelNumberView = (TextView) view.findViewById(R.id.channelNumber);
            channelNameView = (TextView) view.findViewById(R.id.channelName);
            genreView = (TextView) view.findViewById(R.id.channelGenre);
            ageIcon = (ImageView) view.findViewById(R.id.programAge);
            currentTitle = (TextView) view.findViewById(R.id.programTitle);
            currentStartView = (TextView) view.findViewById(R.id.progressStart);
            currentEndView = (TextView) view.findViewById(R.id.progressEnd);
            progressBar = (ProgressBar) view.findViewById(R.id.seekBar);
            nextContainer = (RelativeLayout) view.findViewById(R.id.nextProgramContainer);
            nextAgeIcon = (ImageView) view.findViewById(R.id.nextProgramAge);
            nextTitle = (TextView) view.findViewById(R.id.nextProgramTitle);
            nextStartView = (TextView) view.findViewById(R.id.nextProgressStart);
            nextEndView = (TextView) view.findViewById(R.id.nextProgressEnd);
        }
    }


    /**
     * 24-hour pattern in the device locale, shared by every holder.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public final Context context;
    public final VideoFragment fragment;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the adapter.
     */
    public final Handler handler = new Handler();
    /**
     * Holds one holder per instantiated page. Pages torn down in destroyItem() are removed here, so
     * refresh() only updates live pages.
     */
    public final List<EpgChannelRowHolder> holders = new ArrayList<EpgChannelRowHolder>();
    /**
     * Starts empty, which makes getCount() return 0 until a list arrives.
     */
    public List<Channel> channels;

    @Override
    public void destroyItem(ViewGroup viewgroup, int position, Object object) {
        EpgChannelRowHolder epgChannelRowHolder = ((EpgChannelRowHolder) object);
        holders.remove(epgChannelRowHolder);
        viewgroup.removeView(epgChannelRowHolder.view);
    }

    public void refresh()
    {
        EpgChannelRowHolder epgchannelrowholder;
        // The for loop's update clause calls updateChannelPrograms right after each next(), once
        // per live holder.
        for(Iterator<EpgChannelRowHolder> iterator = holders.iterator();iterator.hasNext();epgchannelrowholder.updateChannelPrograms())
            epgchannelrowholder = iterator.next();

    }

    @Override
    public void onChannelUpdated(Channel channel)
    {
        // Delegates to ListenerNotifier, passing this adapter along with the channel.
        ListenerNotifier.notifyChannelChanged(this, channel);
    }

    @Override
    public int getCount() {
        // Two extra pages frame the channels: 3 channels give 5 pages, with positions 1 to 3
        // holding channels and 0 and 4 empty. No channels gives no pages at all, not two empty
        // ones.
        int count = 0;
        if (channels.size() > 0) {
            count = channels.size() + 2;
        }
        return count;
    }

    @Override
    public void onListsChanged(List<Channel> groups, List<Channel> channels, List<ChannelGenre> categories) {
        // Posted to the handler rather than applied here; only the groups list is handed on, and
        // channels and categories are ignored.
        handler.post(new ChannelsUpdate(this, groups));
    }

    @Override
    public void onRecentChanged(List<Channel> recent) {
    }

    @Override
    public void onFavoriteChanged(Channel channel) {
    }

    public Channel getChannelAt(int position) {
        Channel channel = null;
        // Maps pager position p to index p - 1. With 3 channels, 0 gives null, 1 gives index 0, 3
        // gives index 2, and 4 gives null because 3 > 3 fails.
        if (position > 0 && channels.size() > position - 1) {
            channel = channels.get(position - 1);
        }
        return channel;
    }

    public EpgPagerAdapter(VideoFragment fragment) {
        this.channels = new ArrayList<>();
        this.context = fragment.getContext();
        this.fragment = fragment;
        // Registers for EPG callbacks as soon as it is built, so the fragment's activity must
        // already be set.
        fragment.activity.epgManager.addListener(this);
    }

    /**
     * Inflates one page. Pages 0 and the last one have no channel and stay empty; a channel page
     * shows the channel's number, name and group, its programmes, and plays the channel on click.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_channel_pager, container, false);
        Channel channel = getChannelAt(position);
        // A holder is made even for an empty end page, so each position has an object for
        // isViewFromObject and destroyItem.
        EpgChannelRowHolder holder = new EpgChannelRowHolder(view, channel);
        if (channel != null) {
            holder.channelNumberView.setText(channel.number);
            holder.channelNameView.setText(channel.name);
            holder.genreView.setText(channel.genre);
            view.setOnClickListener(new ChannelClickListener(holder));
            holder.updateChannelPrograms();
            // Only channel pages join holders, so refresh() never calls updateChannelPrograms with
            // a null channel.
            holders.add(holder);
        }
        container.addView(view);
        return holder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view matches its key only when it is the very view that holder wrapped.
        return ((EpgChannelRowHolder) object).view == view;
    }
}
