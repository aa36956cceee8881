/*
 * Opens the link of a tapped image in a PostBorderView row, looking up href from the
 * BitmapTarget's list at its index at click time.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.view.View;

import app.navigation.ClickThrottle;
import app.navigation.LinkOpener;

class ItemClickListener implements View.OnClickListener {

    final BitmapTarget target;

    ItemClickListener(BitmapTarget target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        try {
            // A null href is checked before equals, so null or empty links and throttled clicks do
            // nothing.
            if (this.target.list.get(this.target.index).href == null || this.target.list.get(this.target.index).href.equals("") || !ClickThrottle.allowSlowClick()) {
                return;
            }
            new LinkOpener().open(this.target.postBorderView.getContext(), this.target.list.get(this.target.index).href);
        }
        catch (Exception exception) {
            return;
        }
    }
}
