package app.epg.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.entity.Message;
import app.home.ui.VideoFragment;

import br.com.teltania.iptv.rapid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists messages from the activity's message store.
 */
public final class MessageAdapter extends BaseAdapter {

    public final VideoFragment host;
    public final SimpleDateFormat dateFormat;
    public final Handler handler = new Handler();
    public List<Message> messages;

    public MessageAdapter(VideoFragment videoFragment) {
        host = videoFragment;
        dateFormat = new SimpleDateFormat(videoFragment.getString(R.string.full_date_format), Locale.getDefault());
        // The count is shown once, at construction, from the store's list.
        videoFragment.setMessagesCount((messages = videoFragment.activity.messageLoader.messages).size());
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null here, but getView does not check the range.
        return position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = messages.get(position);
        if (convertView == null) {
            convertView = host.getLayoutInflater().inflate(R.layout.item_message, parent, false);
        }
        convertView.setTag(message);
        ImageView icon = convertView.findViewById(R.id.messageIcon);
        TextView title = convertView.findViewById(R.id.messageTitle);
        TextView sent = convertView.findViewById(R.id.messageSent);
        String messageDate = dateFormat.format(new Date(message.sentTime));
        // Upper-cases only the first character of the formatted date.
        messageDate = messageDate.substring(0, 1).toUpperCase() + messageDate.substring(1);
        title.setText(message.title);
        sent.setText(messageDate);
        // The icon is shown when readTime is 0 or less and hidden when it is positive.
        icon.setVisibility(message.readTime > 0L ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public int getCount() {
        return messages.size();
    }
}
