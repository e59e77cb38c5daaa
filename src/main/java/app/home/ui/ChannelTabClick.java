/*
 * Handles a click on a category tab: the view's tag names the category to select, then focus goes
 * to the radio list or the current channel page.
 */
package app.home.ui;

import android.view.View;

import app.epg.ui.EpgAdapter;
import app.epg.ui.FocusCurrentPageItem;

public final class ChannelTabClick implements View.OnClickListener {
  public final EpgFragment guide;

  public ChannelTabClick(EpgFragment epgFragment) {
    guide = epgFragment;
  }

  @Override
  public void onClick(View view) {
    guide.selectCategory((String) view.getTag());
    // The check reads selectedCategory after selecting, so the branch follows what selectCategory
    // stored.
    if ("RADIO".equals(guide.selectedCategory)) {
      guide.radioAdapter.scrollToCenter();
    } else {
      EpgAdapter epgAdapter = guide.channelAdapter;
      epgAdapter.handler.post(new FocusCurrentPageItem(epgAdapter));
    }
  }
}
