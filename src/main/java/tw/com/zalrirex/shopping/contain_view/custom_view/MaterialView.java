/*
 * Shows either a product's origin and material list or a full-width fallback text. The constructor
 * builds the children once, in an order each layout rule depends on. contentLayout holds
 * originText, a divider below it and materialTitle below that, while fallbackText sits below
 * contentLayout. Each bindData call picks which of the two areas is visible and rebuilds the
 * material rows.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductDescription;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

/**
 * 材料或說明View
 */
public class MaterialView extends RelativeLayout {

    private ZalrirexTextView originText;
    private RelativeLayout contentLayout;
    private ZalrirexTextView materialTitle;
    private ZalrirexTextView fallbackText;
    private RelativeLayout dividerView;

    public MaterialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Order is required: the children go into contentLayout, the divider anchors to originText's
     * id, the title to the divider's id and the fallback to contentLayout's id. Creating any of
     * them earlier would dereference a null field.
     */
    private void initViews() {
        setWhiteBackground();
        createContentLayout();
        createOriginText();
        createDivider();
        createMaterialTitle();
        createFallbackText();
    }

    /**
     * 建立容器，判斷有無顯示產地及材料
     * 有資訊時，顯示包含原領地及材料等內容容器
     * 無資訊時，顯示內容為滿版說明
     */
    private void createContentLayout() {
        // Spaced 20 dp from the top and 15 dp from the bottom.
        contentLayout = new RelativeLayout(getContext());
        contentLayout.setId(View.generateViewId());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(20), 0, AppUtils.dpToPx(15));
        contentLayout.setLayoutParams(layoutParams);
        addView(contentLayout);
    }

    /**
     * 無資訊時，顯示內容為滿版說明
     */
    private void createFallbackText() {
        fallbackText = new ZalrirexTextView(getContext());
        fallbackText.setId(View.generateViewId());
        fallbackText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        fallbackText.setTextColor(AppUtils.getColor(R.color.black));
        fallbackText.setLineSpacing(0, 1.5f);

        LayoutParams textParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, AppUtils.dpToPx(15), 0, AppUtils.dpToPx(16));
        // Placed below contentLayout, which bindData makes GONE whenever this text is shown.
        textParams.addRule(BELOW, contentLayout.getId());
        fallbackText.setLayoutParams(textParams);
        addView(fallbackText);
    }

    /**
     * 有資訊時，顯示材料標題
     */
    private void createMaterialTitle() {
        materialTitle = new ZalrirexTextView(getContext());
        materialTitle.setId(View.generateViewId());
        materialTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        materialTitle.setTextColor(AppUtils.getColor(R.color.black));
        materialTitle.setLineSpacing(0, 1.5f);

        LayoutParams textParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Lives inside contentLayout as its third child, which bindData relies on when it trims
        // the old rows.
        textParams.addRule(BELOW, dividerView.getId());
        materialTitle.setLayoutParams(textParams);
        contentLayout.addView(materialTitle);
    }

    /**
     * 背景顏色設定
     */
    private void setWhiteBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * 建立中間灰色橫線
     */
    private void createDivider() {
        dividerView = new RelativeLayout(getContext());
        dividerView.setId(View.generateViewId());
        dividerView.setBackgroundColor(AppUtils.getColor(R.color.gray_super_light));
        LayoutParams dividerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1));
        // A 1 dp gray line, 15 dp below the origin and 20 dp above the material title.
        dividerParams.setMargins(0, AppUtils.dpToPx(15), 0, AppUtils.dpToPx(20));
        dividerParams.addRule(BELOW, originText.getId());
        dividerView.setLayoutParams(dividerParams);
        contentLayout.addView(dividerView);
    }

    /**
     * 有資訊時，顯示原領地資訊
     */
    private void createOriginText() {
        originText = new ZalrirexTextView(getContext());
        originText.setId(View.generateViewId());
        originText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        originText.setTextColor(AppUtils.getColor(R.color.black));
        originText.setLineSpacing(0, 1.5f);
        originText.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        contentLayout.addView(originText);
    }

    /**
     * 判斷是否有原領地及材料資訊ProductDescription
     * @param fallbackDescription 回退資訊
     * @param productDescription 原領地及材料資訊
     */
    public void bindData(String fallbackDescription, ProductDescription productDescription) {
        // A null description switches to the fallback. Otherwise the origin, the title and one row
        // per material entry are shown. Any exception, such as a null material list, is swallowed
        // after the steps already done.
        try {
            if (productDescription != null) {
                contentLayout.setVisibility(View.VISIBLE);
                fallbackText.setVisibility(View.GONE);
                originText.setText(productDescription.origin);
                materialTitle.setText(AppUtils.getString(R.string.product_material));
                // Holds the rows made in this call so each row can anchor below the previous row's
                // id.
                List<ZalrirexTextView> textViews = new ArrayList<>();
                // Keeps origin, divider and title (keepCount 3) and removes the rows from any
                // earlier bind. For example, 7 children lose 4, so repeated binds do not stack
                // rows.
                int keepCount = contentLayout.indexOfChild(materialTitle) + 1;
                contentLayout.removeViews(keepCount, contentLayout.getChildCount() - keepCount);

                // An empty material list shows the title with no rows under it.
                for (int i = 0; i < productDescription.material.size(); i++) {
                    ZalrirexTextView textView = new ZalrirexTextView(getContext());
                    textView.setId(View.generateViewId());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
                    textView.setTextColor(AppUtils.getColor(R.color.black));
                    textView.setLineSpacing(0, 1.2f);
                    textView.setText(productDescription.material.get(i));

                    LayoutParams textParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);

                    // The first row sits 10 dp under the title; later rows sit 3 dp under the row
                    // before them.
                    if (i == 0) {
                        textParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
                        textParams.addRule(BELOW, materialTitle.getId());
                    } else {
                        textParams.setMargins(0, AppUtils.dpToPx(3), 0, 0);
                        textParams.addRule(BELOW, textViews.get(i - 1).getId());
                    }

                    textView.setLayoutParams(textParams);
                    contentLayout.addView(textView);
                    textViews.add(textView);
                }
            } else {
                // Rows from an earlier bind stay inside contentLayout but are hidden with it.
                contentLayout.setVisibility(View.GONE);
                fallbackText.setVisibility(View.VISIBLE);
                fallbackText.setText(fallbackDescription);
            }
        } catch (Exception ignore) {
        }
    }
}
