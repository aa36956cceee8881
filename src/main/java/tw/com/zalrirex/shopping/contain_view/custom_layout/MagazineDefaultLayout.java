/*
 * Magazine pager variant whose grid-image click shows the inherited size dialog with its
 * animation.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;

public class MagazineDefaultLayout extends MagazinePagerLayout {

    public MagazineDefaultLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    private void initViews() {

        gridClickListener = new GridClickListener() {
            @Override
            public void onGridImageClick() {
                // The click does nothing when no size dialog has been set.
                if (sizeDialog != null) {
                    sizeDialog.showWithAnimation(getContext());
                }
            }
        };
    }
}
