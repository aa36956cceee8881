/*
 * Shows a 100dp apology notice followed by two 50dp arrow rows for choosing how to return an
 * order. Views are built in the constructor in a fixed order, because each row is placed below the
 * previous view's generated id. Click handling starts only once setData supplies the order. Each
 * row then writes its return type into that shared order object and opens the next page with it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.order.view.CenteredTitleContentView;

import app.navigation.Navigator;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrder;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.enum_package.ReturnType;

import app.util2.AppUtils;

public class ReturnTypeLayout extends RelativeLayout {

    private CreateReturnOrder returnOrder;

    /**
     * A reused field; each add method puts a new params object in it before assigning it to a
     * view, so no two views share one.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private CenteredTitleContentView noticeView;
    private ZalrirexArrowListView deliveryOption; // 宅配取件
    private ZalrirexArrowListView selfReturnOption; // 自行寄回

    public ReturnTypeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initViews();
    }

    private void initViews() {
        this.initBackground();
        this.addNoticeView();
        this.addDeliveryOption();
        this.addSelfReturnOption();

        // Sets the notice text after all rows are added; this only needs noticeView to exist.
        noticeView.setTitleAndContent(
                AppUtils.getString(R.string.sorry_for_return_title),
                AppUtils.getString(R.string.sorry_for_return_content)
        );
    }

    private void addDeliveryOption() {
        deliveryOption = new ZalrirexArrowListView(getContext());
        deliveryOption.setId(View.generateViewId());
        deliveryOption.layoutTextWithLeftMargin();
        deliveryOption.setIconAndText(0, AppUtils.getString(R.string.return_delivery));

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
        // The 10dp gap separates the options from the notice, while the second row's 1dp margin
        // lets the gray background read as a divider.
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(BELOW, noticeView.getId());

        deliveryOption.setLayoutParams(layoutParams);
        addView(deliveryOption);
    }

    private void addNoticeView() {
        noticeView = new CenteredTitleContentView(getContext());
        noticeView.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(100));
        noticeView.setLayoutParams(layoutParams);
        addView(noticeView);
    }

    private void addSelfReturnOption() {
        selfReturnOption = new ZalrirexArrowListView(getContext());
        // No id is generated, since no view is positioned relative to this last row.
        selfReturnOption.layoutTextWithLeftMargin();
        selfReturnOption.setIconAndText(0, AppUtils.getString(R.string.return_myself));

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
        layoutParams.setMargins(0, AppUtils.dpToPx(1), 0, 0);
        layoutParams.addRule(BELOW, deliveryOption.getId());

        selfReturnOption.setLayoutParams(layoutParams);
        addView(selfReturnOption);
    }

    private void initBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /**
     * Until this runs, the rows have no click listeners and taps do nothing. Calling it again
     * replaces both listeners and the order they write into.
     */
    public void setData(CreateReturnOrder returnOrder) {
        this.returnOrder = returnOrder;
        deliveryOption.setOnClickListener(new ReturnTypeClickListener(ReturnType.宅配取件));
        selfReturnOption.setOnClickListener(new ReturnTypeClickListener(ReturnType.自行寄回));
    }

    private class ReturnTypeClickListener implements OnClickListener {

        private final ReturnType type;

        public ReturnTypeClickListener (ReturnType type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // Mutates the order passed to setData in place, so the caller's object carries the
            // chosen type. If both rows are tapped, the later tap's value is the one stored.
            returnOrder.returnType = type.getValue();
            new Navigator().openPageWithReturnOrder(
                    getContext(),
                    PageType.RETURN_TYPE_SELECTED,
                    returnOrder
            );
        }
    }
}
