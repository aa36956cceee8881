/*
 * Builds a gray-backed return panel with two stacked title/content rows: a 50dp return-type row on
 * top and a 70dp return-address row below it. The constructor runs initBackground, addTypeItem and
 * addAddressItem in that order, because the address row is placed below the type row's generated
 * id. A long press on the address row shows one shared tooltip popup with the address text. Any
 * press or drag on the panel itself dismisses that popup.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.order.view.TitleContentView;

import app.ui.widget.TooltipPopup;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class ReturnMyselfLayout extends RelativeLayout {

    /**
     * Field initializers run after the RelativeLayout constructor, so getContext() already has a
     * value here; this one popup is reused for every long press.
     */
    private TooltipPopup tipPopup = new TooltipPopup(getContext());

    private TitleContentView typeItem;
    private TitleContentView addressItem;

    public ReturnMyselfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        // Order matters: addAddressItem reads typeItem.getId(), so typeItem must exist first.
        initBackground();
        addTypeItem();
        addAddressItem();
    }

    private void dismissTipPopup () {
        // The isShowing guard lets every touch event call this harmlessly when nothing is shown.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    private void addAddressItem() {
        addressItem = new TitleContentView(this.getContext());
        addressItem.expandContent();
        // A full-width space is appended to the title to pad it from the content.
        addressItem.setData(AppUtils.getString(R.string.return_address) + "　");
        addressItem.setContent(AppUtils.getString(R.string.return_myself_address));
        addressItem.setOnLongClickListener(new AddressLongClickListener(addressItem.getTitleTextView(), addressItem.getContentTextView()));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(70));
        // The 1dp top margin lets the gray background show through as a thin line between the
        // rows.
        layoutParams.setMargins(0, AppUtils.dpToPx(1), 0, 0);
        layoutParams.addRule(BELOW, typeItem.getId());

        addressItem.setLayoutParams(layoutParams);
        this.addView(addressItem);
    }

    private void addTypeItem() {
        typeItem = new TitleContentView(this.getContext());
        // The generated id is what the address row's BELOW rule points at.
        typeItem.setId(View.generateViewId());
        typeItem.expandContent();
        typeItem.setData(AppUtils.getString(R.string.return_type) + "　");
        typeItem.setContent(AppUtils.getString(R.string.return_myself_remind));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));

        typeItem.setLayoutParams(layoutParams);
        this.addView(typeItem);
    }

    private void initBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        this.setOnTouchListener(new TouchDismissListener());
    }

    private class TouchDismissListener implements OnTouchListener{
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    dismissTipPopup();
                    break;

                case MotionEvent.ACTION_MOVE:
                    dismissTipPopup();
                    break;
            }
            // Returning false leaves the touch unconsumed, so the layout's normal handling still
            // runs after the popup closes.
            return false;
        }
    }

    private class AddressLongClickListener implements OnLongClickListener {

        View anchorView;
        ZalrirexTextView contentView;

        private AddressLongClickListener (View anchorView, ZalrirexTextView contentView) {
            this.anchorView = anchorView;
            this.contentView = contentView;
        }

        @Override
        public boolean onLongClick(View v) {
            // Dismissing first means showAsDropDown is never called while the popup is already
            // showing.
            dismissTipPopup();
            // The horizontal offset is the anchor's x plus half its width (x 40 and width 200 give
            // 140). The vertical offset of -70dp equals the row height, lifting the popup by one
            // row.
            tipPopup.showAsDropDown(
                    anchorView,
                    (int) (anchorView.getX() + anchorView.getWidth() / 2),
                    -AppUtils.dpToPx(70),
                    Gravity.CENTER
            );
            // Line breaks become spaces so a multi-line address shows as one run of text in the
            // tooltip.
            tipPopup.setText(contentView.getText().toString().replaceAll("\n", " "));
            // Returning true marks the long press handled, so no ordinary click follows it.
            return true;
        }
    }
}
