/*
 * Rebuilds the guide's category strip from a list of channel genres: three fixed entries come
 * first, then one per genre, and only the first fixed entry and the last genre get marker ids.
 */
package app.home.ui;

import android.view.View;

import app.db.entity.ChannelGenre;

import br.com.teltania.iptv.rapid.R;

import java.util.List;

public final class CategoryListUpdater implements Runnable {
  public final EpgFragment screen;
  public final List categories;

  public CategoryListUpdater(EpgFragment epgFragment, List list) {
    screen = epgFragment;
    categories = list;
  }

  @Override
  public void run() {
    // A destroyed fragment or one with no home fragment is left as it is.
    if (screen.destroyed || screen.homeFragment == null) {
      return;
    }
    screen.categoryList.removeAllViews();
    // The weight sum counts the three fixed entries plus one per genre, so 5 genres give 8.
    screen.categoryList.setWeightSum(categories.size() + 3);
    screen.addCategoryView("RADIO",
        R.id.channelCategoryFirst, R.drawable.icon_radio);
    screen.addCategoryView("ALL_CHANNELS", View.NO_ID, R.drawable.icon_channel_grid);
    screen.addCategoryView("FAVORITES", View.NO_ID, R.drawable.icon_favorites);
    for (int i = 0; i < categories.size(); i++) {
      ChannelGenre category = (ChannelGenre) categories.get(i);
      // With an empty list no view gets the last-item id, and only the fixed entries remain.
      int viewId = (i == categories.size() - 1) ? R.id.channelCategoryLast : View.NO_ID;
      screen.addCategoryView(category.name, viewId, 0);
    }
  }
}
