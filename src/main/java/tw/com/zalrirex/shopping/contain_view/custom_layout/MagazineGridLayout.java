/*
 * Magazine pager variant whose grid-image click finishes the activity tied to this layout's
 * context through ZalrirexApplication.finishActivity.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class MagazineGridLayout extends MagazinePagerLayout {

    public MagazineGridLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    private void initViews() {

        gridClickListener = new GridClickListener() {
            @Override
            public void onGridImageClick() {
                ZalrirexApplication.finishActivity(getContext());
            }
        };
    }
}
