/*
 * Builds white RelativeLayout rows that fill the parent's width and wrap their height. Each row
 * gets a fresh id from View.generateViewId. A later row made with createRowBelow can then sit
 * under it by passing that id and a top margin in pixels.
 */
package app.util2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;

public class RowLayoutFactory {

    private RelativeLayout.LayoutParams createMatchWrapParams() {
        return new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
    }

    private RelativeLayout createWhiteLayout(Context ctx) {
        RelativeLayout newRowLayout = new RelativeLayout(ctx);
        // The generated id is what another row's BELOW rule refers to.
        newRowLayout.setId(View.generateViewId());
        newRowLayout.setBackgroundColor(AppUtils.getColor(R.color.white));

        return newRowLayout;
    }


    public RelativeLayout createRow(Context ctx) {

        RelativeLayout.LayoutParams rowLayoutLp = createMatchWrapParams();
        RelativeLayout newRowLayout = createWhiteLayout(ctx);

        newRowLayout.setLayoutParams(rowLayoutLp);
        return newRowLayout;
    }

    /**
     * aboveId and topMargin are unboxed, so both must be non-null; topMargin is in pixels.
     */
    public RelativeLayout createRowBelow(Context ctx, Integer aboveId, Integer topMargin) {
        RelativeLayout.LayoutParams rowLayoutLp = createMatchWrapParams();
        rowLayoutLp.addRule(RelativeLayout.BELOW, aboveId);
        rowLayoutLp.setMargins(0, topMargin, 0, 0);

        RelativeLayout newRowLayout = createWhiteLayout(ctx);

        newRowLayout.setLayoutParams(rowLayoutLp);
        return newRowLayout;
    }
}
