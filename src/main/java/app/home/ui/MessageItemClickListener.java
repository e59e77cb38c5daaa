/*
 * Opens a message picked from the message grid. It fills the single-message pane from the Message
 * stored as the clicked item's tag, shows that pane in place of the list, and schedules a read
 * mark when the message is still unread. The clicked item view is kept as the back button's tag.
 */
package app.home.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.db.entity.Message;

import br.com.teltania.iptv.rapid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MessageItemClickListener implements AdapterView.OnItemClickListener {
  public final VideoFragment player;

  public MessageItemClickListener(VideoFragment videoFragment) {
    player = videoFragment;
  }

  @Override
  public void onItemClick(AdapterView adapterView, View view, int position, long id) {
    // The item view's tag must hold a Message, or this cast fails; the position and id arguments
    // are not used.
    Message message = (Message) view.getTag();
    String date = (new SimpleDateFormat(
        player.getString(R.string.full_date_format), Locale.getDefault()))
        .format(new Date(message.sentTime));
    // Only the first character of the formatted date is upper-cased, and the rest is kept as the
    // locale's pattern produced it.
    String capitalizedDate =
        date.substring(0, 1).toUpperCase() + date.substring(1);
    ((TextView) player.menuPane.findViewById(R.id.menuPaneViewMessage)
        .findViewById(R.id.messageTitle)).setText(message.title);
    ((TextView) player.menuPane.findViewById(R.id.menuPaneViewMessage)
        .findViewById(R.id.messageSent)).setText(capitalizedDate);
    ((TextView) player.menuPane.findViewById(R.id.menuPaneViewMessage)
        .findViewById(R.id.messageContent)).setText(message.content);
    player.menuPane.findViewById(R.id.menuPaneViewMessage).setVisibility(View.VISIBLE);
    player.menuPane.findViewById(R.id.menuPaneViewMessage).setTag(message);
    player.menuPane.findViewById(R.id.messageBack).setTag(view);
    // Focus moves to the back button after the message pane is visible, and only then is the list
    // hidden.
    player.menuPane.findViewById(R.id.messageBack).requestFocus();
    player.menuPane.findViewById(R.id.menuPaneMessages).setVisibility(View.GONE);
    // MessageReadRunnable is scheduled only when readTime is 0, and it runs 5 seconds later.
    if (message.readTime == 0) {
      player.uiHandler.postDelayed(new MessageReadRunnable(player, message), 5000);
    }
  }
}
