/*
 * Click handler for the age rating buttons. It reads a maximum age from the clicked view's tag and
 * marks every age button at or below it as selected, so the choice shows as a range starting from
 * L.
 */
package app.home.ui;

import android.view.View;

import br.com.teltania.iptv.rapid.R;

final class UnblockAgeClickListener implements View.OnClickListener {
    private final VideoFragment controller;

    UnblockAgeClickListener(VideoFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a String holding an integer. For example, "14" selects L, 10, 12 and 14
        // and clears 16 and 18, while a negative value clears all six.
        int maximumAge = Integer.parseInt((String) v.getTag());
        controller.menuPane.findViewById(R.id.unblockAgeL).setSelected(maximumAge >= 0);
        controller.menuPane.findViewById(R.id.unblockAge10).setSelected(maximumAge >= 10);
        controller.menuPane.findViewById(R.id.unblockAge12).setSelected(maximumAge >= 12);
        controller.menuPane.findViewById(R.id.unblockAge14).setSelected(maximumAge >= 14);
        controller.menuPane.findViewById(R.id.unblockAge16).setSelected(maximumAge >= 16);
        controller.menuPane.findViewById(R.id.unblockAge18).setSelected(maximumAge >= 18);
    }
}
