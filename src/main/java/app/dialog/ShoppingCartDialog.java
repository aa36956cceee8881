/*
 * Shows a product's colors, sizes and a quantity counter in a bottom sheet, with a confirm button
 * whose text and color follow the chosen size's stock. setProduct loads the product, picks a
 * starting color and size from an sn, and builds the swatches and size tags; showAtBottom then
 * opens the window and slides the sheet in. Swatch taps go through selectColor, which rebuilds the
 * size tags, and size taps go through refreshSizeSelection; both read and write the shared
 * selectedColor, selectedSize and selectedSizeName. The state field routes back presses and
 * outside taps between the sheet, the zoom viewer and the detail panel, and release must come
 * last.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import state.ScreenInfo;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.order.view.ProductImageGrid;
import tracking.CountTracker;
import app.util2.AppUtils;
import app.util2.TagLayouter;
import app.util2.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.HorizontalZoom;
import tw.com.zalrirex.shopping.api.model.KeyValuePair;
import tw.com.zalrirex.shopping.api.model.ProductDetailItem;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.ProductSizeItem;
import tw.com.zalrirex.shopping.contain_view.custom_layout.HorizontalZoomLayout;
import tw.com.zalrirex.shopping.contain_view.custom_view.AddCountView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ProductDetailInfoView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ProductShoppingCartView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ShoppingCartScrollView;
import tw.com.zalrirex.shopping.enum_package.FeatureFlag;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * Selections are stored as indexes into product.details and into each color's size list, so they
 * only make sense against the product last passed to setProduct.
 */
public class ShoppingCartDialog extends Dialog {
    private Context context;
    private RelativeLayout bottomLayout;
    /**
     * Scratch params reused for every view; each view gets a fresh instance, so reassigning this
     * field later does not alter views already laid out.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ProductShoppingCartView cartView;
    private ShoppingCartScrollView scrollView;

    private ZalrirexTextView colorTextView;
    private RelativeLayout colorLayout;
    private RelativeLayout colorImageLayout;
    private ZalrirexImageView colorImageView;
    private ZalrirexTextView sizeTextView;
    private RelativeLayout sizeLayout;
    private RelativeLayout sizeLineLayout;
    private ZalrirexImageView arrowImageView;

    private AddCountView addCountView;
    private ZalrirexTextView okTextView;
    private ZalrirexTextView sizeQueryTextView;
    private ZalrirexTextView productDetailTextView;
    private View okBottomView;
    private RelativeLayout productDetailInfoLayout;
    private ProductDetailInfoView productDetailInfoView;
    private HorizontalZoomLayout zoomLayout;

    private LinearLayout sizeTagsLayout;
    private LinearLayout colorThumbnailLayout;
    private View root;

    static {
        AppUtils.dpToPx(160);
    }

    /**
     * 0 is the plain sheet, 1 the zoom viewer on top, 2 the detail panel; the back key and taps on
     * the root act on this value.
     */
    private int state = 0;
    // 999 marks "nothing selected"
    private int selectedColor = 999;
    private int selectedSize = 999;
    /**
     * Largest number of sizes any one color has, recomputed by setProduct; 0 for a product with no
     * colors.
     */
    private int maxSizeCount = 0;
    /**
     * Zero or non-zero picks which product screen the detail link opens; a non-zero value is also
     * sent to the tracker.
     */
    private int sourceType = 0;
    /**
     * Last result of computeSizeStatus: 0 out of stock with notify, 1 out of stock without notify,
     * 2 in stock; the same codes updateButton takes.
     */
    private int sizeStatus = 0;
    /**
     * Colors allowed before the swatch block starts collapsed; 7 colors collapse, 6 do not.
     */
    private int collapseThreshold = 6;
    /**
     * True for an edited item or a product with one color and one size; then the sn passed to
     * setProduct decides the starting color and size.
     */
    private boolean autoSelect = false;
    private boolean isEdit = false;
    private boolean collapsed = false;

    /**
     * Carries the chosen size across color changes: selectSizeTag looks this name up again in the
     * new color's list.
     */
    private String selectedSizeName = "";
    private String selectedSn = "";

    private ProductItem product;
    /**
     * Each color's colorImage in detail order, refilled by setProduct.
     */
    private ArrayList<String> colorImages = new ArrayList<>();
    private ArrayList<String> sizeNames = new ArrayList<>();
    /**
     * Sizes keyed by color name in detail order; if two colors share a name, the later one's list
     * is the one kept.
     */
    private LinkedHashMap<String, ArrayList<ProductSizeItem>> sizesByColor = new LinkedHashMap<>();
    private InfoListener infoListener = null;
    /**
     * Holds the current size tag views; tag i stands for entry i of the list they were built from.
     */
    private TagLayouter tagLayouter = new TagLayouter();
    /**
     * Swatch item i belongs to product.details entry i, and each swatch view's tag holds that
     * index.
     */
    private ProductImageGrid colorSwatchBar = new ProductImageGrid();

    /**
     * Handed to the zoom viewer; a confirmed single tap, which a double tap does not trigger,
     * closes the viewer.
     */
    private class GestureTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleZoom();
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Views are built here, so every view field is set before setProduct or showAtBottom can be
     * called.
     */
    public ShoppingCartDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initLayout();
    }

    /**
     * Binds each inflated view, gives it explicit layout params and listeners, then sets the tree
     * as content. Sibling rules such as BELOW and LEFT_OF refer to ids, so a view whose id is
     * regenerated must get its new id before a later rule names it.
     */
    private void initViews() {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for every key event, so no key reaches the dialog's own handling,
                // back included; only the release of back acts, closing whichever layer state
                // names.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    switch (state) {
                        case 0:
                            dismiss();
                            break;

                        case 1:
                            toggleZoom();
                            break;

                        case 2:
                            hideDetailInfo();
                            break;
                    }
                }
                return true;
            }
        });

        // The root fills the window, so taps above the sheet land on its click listener.
        root = LayoutInflater.from(context).inflate(R.layout.dialog_shopping_cart, null, true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 1 a root tap does nothing; the zoom viewer closes only through a single
                // tap or the back key.
                switch (state) {
                    case 0:
                        // The listener gets the cart view's info before the dialog closes, as with
                        // the close button.
                        notifyInfoListener();
                        dismiss();
                        break;

                    case 2:
                        hideDetailInfo();
                        break;
                }
            }
        });

        bottomLayout = root.findViewById(R.id.shopping_cart_bottom_relative_layout);
        // Setting even a null listener makes the sheet clickable, so taps inside it are consumed
        // instead of reaching the root and dismissing.
        bottomLayout.setOnClickListener(null);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(layoutParams);

        cartView = root.findViewById(R.id.shopping_cart_product_shopping_cart_view);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cartView.setLayoutParams(layoutParams);

        cartView.setImageViewOnClickListener(this::onImageClick);
        cartView.setActivitiesViewOnClickListener(this::onActivitiesClick);
        cartView.setCloseOnClickListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on the press, not the release, and consumes every touch phase by returning
                // true.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    notifyInfoListener();
                    dismiss();
                }
                return true;
            }
        });

        scrollView = root.findViewById(R.id.shopping_cart_shopping_cart_scroll_view);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The scroll area sits directly under the cart view header.
        layoutParams.addRule(RelativeLayout.BELOW, cartView.getId());
        scrollView.setLayoutParams(layoutParams);

        colorTextView = root.findViewById(R.id.shopping_cart_color_text_view);
        colorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        colorTextView.setTextColor(AppUtils.getColor(R.color.deep_black));
        colorTextView.setIncludeFontPadding(false);
        colorTextView.setText(AppUtils.getString(R.string.shopping_cart_dialog_color));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(20), AppUtils.dpToPx(5), 0, 0);
        colorTextView.setLayoutParams(layoutParams);

        colorImageLayout = root.findViewById(R.id.shopping_cart_color_image_relative_layout);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(50), AppUtils.dpToPx(30));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        colorImageLayout.setLayoutParams(layoutParams);
        colorImageLayout.setOnClickListener(this::onColorImageClick);

        colorImageView = root.findViewById(R.id.shopping_cart_color_image_view);
        colorImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        colorImageView.setBackgroundResource(R.drawable.ic_item_big);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        layoutParams.setMargins(0, AppUtils.dpToPx(3), AppUtils.dpToPx(20), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        colorImageView.setLayoutParams(layoutParams);
        colorImageView.setOnClickListener(this::onArrowClick);

        colorLayout = root.findViewById(R.id.shopping_cart_color_relative_layout);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, colorTextView.getId());
        colorLayout.setLayoutParams(layoutParams);

        sizeTextView = root.findViewById(R.id.shopping_cart_size_text_view);
        sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        sizeTextView.setTextColor(AppUtils.getColor(R.color.deep_black));
        sizeTextView.setIncludeFontPadding(false);
        sizeTextView.setText(AppUtils.getString(R.string.shopping_cart_dialog_size));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(20), AppUtils.dpToPx(16), 0, 0);
        sizeTextView.setLayoutParams(layoutParams);

        arrowImageView = root.findViewById(R.id.shopping_cart_arrow_image_view);
        // Needs a fresh id before the size guide text's LEFT_OF rule below is built.
        arrowImageView.setId(View.generateViewId());
        arrowImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowImageView.setBackgroundResource(R.drawable.ic_arrow_right_brown);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(20), AppUtils.dpToPx(20));
        // The negative bottom margin lowers the arrow 2dp past the size label's bottom edge.
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(15), -AppUtils.dpToPx(2));
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, sizeTextView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowImageView.setLayoutParams(layoutParams);

        sizeQueryTextView = root.findViewById(R.id.shopping_cart_query_size_text_view);
        sizeQueryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        sizeQueryTextView.setTextColor(AppUtils.getColor(R.color.brown_light));
        sizeQueryTextView.setPadding(AppUtils.dpToPx(7), AppUtils.dpToPx(15), AppUtils.dpToPx(5), 0);
        sizeQueryTextView.setGravity(Gravity.BOTTOM);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, sizeTextView.getId());
        layoutParams.addRule(RelativeLayout.LEFT_OF, arrowImageView.getId());
        sizeQueryTextView.setLayoutParams(layoutParams);

        productDetailTextView = root.findViewById(R.id.shopping_cart_product_detail_text_view);
        productDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        productDetailTextView.setTextColor(AppUtils.getColor(R.color.brown_light));
        productDetailTextView.setPadding(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(15), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        productDetailTextView.setGravity(Gravity.BOTTOM);
        productDetailTextView.setText(AppUtils.getString(R.string.add_cart_product_detail));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, sizeTextView.getId());
        // Chained left of the size guide text, which itself sits left of the arrow, so the three
        // line up right to left on the size label's baseline row.
        layoutParams.addRule(RelativeLayout.LEFT_OF, sizeQueryTextView.getId());
        productDetailTextView.setLayoutParams(layoutParams);

        sizeLayout = root.findViewById(R.id.shopping_cart_size_relative_layout);
        // The divider's BELOW rule below needs this id.
        sizeLayout.setId(View.generateViewId());
        // Width is the content width less 20dp on each side; the height is fixed later by
        // adjustSizeLayout.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.dpToPx(40)), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(20), AppUtils.dpToPx(8), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, sizeTextView.getId());
        sizeLayout.setLayoutParams(layoutParams);

        sizeLineLayout = root.findViewById(R.id.shopping_cart_size_line_relative_layout);
        sizeLineLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.dpToPx(40)), AppUtils.dpToPx(1));
        layoutParams.setMargins(0, AppUtils.dpToPx(8), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, sizeLayout.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sizeLineLayout.setLayoutParams(layoutParams);

        addCountView = root.findViewById(R.id.shopping_cart_add_count_view);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(16), 0, AppUtils.dpToPx(10));
        addCountView.setLayoutParams(layoutParams);

        okTextView = root.findViewById(R.id.shopping_cart_ok_text_view);
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        okTextView.setTextColor(AppUtils.getColor(R.color.white));
        okTextView.setGravity(Gravity.CENTER);
        okTextView.setText(AppUtils.getString(R.string.shopping_cart_confirm));
        okTextView.setBackground(roundedBackground(R.color.zalrirex_brown));
        // Width is the content width less the side margin on both sides; applyCollapseState
        // rebuilds these params when it moves the button.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2), AppUtils.getDimenPx(R.dimen.button_height));
        layoutParams.setMargins(0, AppUtils.dpToPx(7.5f), 0, AppUtils.dpToPx(7.5f));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        okTextView.setLayoutParams(layoutParams);

        okBottomView = root.findViewById(R.id.shopping_cart_ok_bottom_view);
        // The bottom spacer stays hidden until applyCollapseState anchors the button above it.
        okBottomView.setVisibility(View.GONE);

        productDetailInfoLayout = root.findViewById(R.id.shopping_cart_product_detail_info_layout);
        productDetailInfoLayout.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        productDetailInfoLayout.setLayoutParams(layoutParams);
        productDetailInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when ClickThrottle.allowSlowClick allows it; a refused tap is dropped.
                try {
                    if (ClickThrottle.allowSlowClick()) {
                        hideDetailInfo();
                    }
                } catch (Exception ignored) {
                }
            }
        });

        productDetailInfoView = root.findViewById(R.id.shopping_cart_product_detail_info_view);
        productDetailInfoView.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        productDetailInfoView.setLayoutParams(layoutParams);
        productDetailInfoView.setConfirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    hideDetailInfo();
                }
            }
        });

        // The zoom viewer covers the whole root and stays hidden until showZoomView.
        zoomLayout = root.findViewById(R.id.shopping_cart_horizontal_zoom_layout);
        zoomLayout.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        zoomLayout.setLayoutParams(layoutParams);

        setContentView(root);
    }

    /**
     * Re-finds the remembered size name in the selected color and applies it: highlight when in
     * stock, otherwise the out-of-stock look, then name, counter limit, button and cart text. A
     * color with one size also matches when that size is named "F", or is taken as is when it has
     * no stock. Example: sizes [S, M, L] with name M give selectedSize 1. With no color chosen, or
     * no match, nothing changes.
     */
    private void applySelectedSize() {
        if (selectedColor != 999) {
            for (int i = 0; i < product.details.get(selectedColor).size.size(); i++) {
                if (product.details.get(selectedColor).size.get(i).size.equals(selectedSizeName) || (product.details.get(selectedColor).size.size() == 1 && product.details.get(selectedColor).size.get(i).size.equals("F"))) {
                    selectedSize = i;
                    selectedSizeName = product.details.get(selectedColor).size.get(selectedSize).size;
                    // selectSizeTag searches by name, which is why the name is stored just above.
                    if (product.details.get(selectedColor).size.get(i).inventoryCount > 0) {
                        selectSizeTag(selectedColor);
                    } else {
                        styleSizeTag(selectedSize, product.details.get(selectedColor).size.get(i).isNotify);
                    }
                    syncSizeSelection();
                    updateStockForSize();
                    setCartSize();
                    break;
                } else if (product.details.get(selectedColor).size.size() == 1 && product.details.get(selectedColor).size.get(i).inventoryCount == 0) {
                    selectedSize = i;
                    syncSizeSelection();
                    updateStockForSize();
                    setCartSize();
                    styleSizeTag(selectedSize, product.details.get(selectedColor).size.get(i).isNotify);
                    break;
                }
            }
        } else {
            return;
        }
    }

    private void initLayout() {
        initViews();
    }

    /**
     * Maps each color name to its own size list object, not a copy.
     */
    private void indexSizesByColor(ProductItem product) {
        for (int i = 0; i < product.details.size(); i++) {
            sizesByColor.put(product.details.get(i).color, product.details.get(i).size);
        }
    }

    /**
     * Redraws the size tags around one size index of the selected color. Every tag is first reset
     * to the default look, then recolored by stock; counter limit, button and remembered name
     * follow, and last the tag is highlighted or given the notify look. Any exception, such as an
     * index past the color's size list, is swallowed and leaves the redraw part-done.
     */
    private void refreshSizeSelection(int index) {
        try {
            addCountView.show();
            for (int i = 0; i < tagLayouter.views.size(); i++) {
                tagLayouter.views.get(i).setTextColor(AppUtils.getColor(R.color.dark_black));
                tagLayouter.views.get(i).setBackgroundResource(R.drawable.design_radius_gray_light);
            }
            if (selectedColor != 999) {
                updateSizeTagColors();
                updateStockForSize();
                syncSizeSelection();
                if (product.details.get(selectedColor).size.get(index).inventoryCount > 0) {
                    selectSizeTag(selectedColor);
                    setCartSize();
                } else {
                    styleSizeTag(index, product.details.get(selectedColor).size.get(index).isNotify);
                    // Out-of-stock sizes skip selectSizeTag but still refresh the swatch and cart
                    // images for this size.
                    updateColorImages(selectedColor, index);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a new tag row; the caller swaps it into sizeLayout.
     */
    private LinearLayout buildSizeTags(ArrayList<String> sizes) {
        return tagLayouter.buildTags(getContext(), sizes, R.color.gray_b, R.dimen.font_medium, sizeLayout);
    }

    /**
     * Finds the size item whose sn equals sn and which has a medium image; with confirmSelection
     * false it only reports whether one exists, with true it also stores its color and size
     * indexes. A matching sn without a medium image counts as not found, and a null product or
     * details list gives false.
     */
    private boolean selectBySn(String sn, boolean confirmSelection) {
        if (product != null && product.details != null) {
            for (int i = 0; i < product.details.size(); i++) {
                for (int j = 0; j < product.details.get(i).size.size(); j++) {
                    if (product.details.get(i).size.get(j).sn.equals(sn) && product.details.get(i).size.get(j).hasImageM()) {
                        if (confirmSelection) {
                            selectedColor = i;
                            selectedSize = j;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches on the sn with its last character dropped, so any size of a color can match.
     * Example: "ABC" becomes "AB", and the first color with any size sn starting "AB" wins. A
     * one-character sn is used whole. With no match the result is 999 when auto-selecting among
     * several colors, else 0.
     */
    private int findColorIndex(String sn) {
        if (sn != null && sn.length() > 1) {
            sn = sn.substring(0, sn.length() - 1);
        }
        if (product != null && product.details != null) {
            for (int i = 0; i < product.details.size(); i++) {
                for (int j = 0; j < product.details.get(i).size.size(); j++) {
                    if (sn != null && product.details.get(i).size.get(j).sn.startsWith(sn)) {
                        return i;
                    }
                }
            }
            if (autoSelect && product.details.size() > 1) {
                return 999;
            }
        }
        return 0;
    }

    /**
     * Fixes the size area's height to the tallest tag block over all colors, so switching colors
     * does not change the sheet's height. Example: colors needing 40px and 88px of rows give 88px
     * for every color.
     */
    private void adjustSizeLayout() {
        int maxMeasuredHeight = 0;
        for (int i = 0; i < product.details.size(); i++) {
            ArrayList<String> sizes = new ArrayList<>();
            for (int j = 0; j < product.details.get(i).size.size(); j++) {
                sizes.add(product.details.get(i).size.get(j).size);
            }
            int measuredHeight = TagLayouter.measureTagRows(getContext(), sizes, R.color.gray_b, R.dimen.font_medium, sizeLineLayout);
            if (maxMeasuredHeight < measuredHeight) {
                maxMeasuredHeight = measuredHeight;
            }
        }
        // Height is the measured maximum instead of WRAP_CONTENT.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(AppUtils.getScreenSize().width - AppUtils.dpToPx(40)), maxMeasuredHeight);
        layoutParams.setMargins(AppUtils.dpToPx(20), AppUtils.dpToPx(8), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, sizeTextView.getId());
        sizeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Out-of-stock look for one tag: notify sizes get a bordered brown tag, the rest only gray
     * text on their current background.
     */
    private void styleSizeTag(int index, boolean isNotify) {
        if (isNotify) {
            tagLayouter.views.get(index).setBackgroundResource(R.drawable.design_border_radius_latte_brown);
            tagLayouter.views.get(index).setTextColor(AppUtils.getColor(R.color.latte_brown));
        } else {
            tagLayouter.views.get(index).setTextColor(AppUtils.getColor(R.color.gray_b));
        }
    }

    /**
     * Looks up selectedSizeName in the given color and resets selectedSize to that index, or to
     * 999 when the name is empty or missing or the color index is out of range. A found in-stock
     * size gets the highlighted tag; anything else hides the counter. Swatch and cart images are
     * then refreshed for this color and size.
     */
    private void selectSizeTag(int colorIndex) {
        int matchedSize = 999;
        selectedSize = 999;
        if (!selectedSizeName.isEmpty() && colorIndex < product.details.size()) {
            for (int i = 0; i < product.details.get(colorIndex).size.size(); i++) {
                if (product.details.get(colorIndex).size.get(i).size.equals(selectedSizeName)) {
                    selectedSize = i;
                    matchedSize = i;
                    break;
                }
            }
        }
        // The bound check on the tag list runs first, so an index past the tags, such as 999, is
        // never used to read the size list.
        if (matchedSize < tagLayouter.views.size() && product.details.get(colorIndex).size.get(matchedSize).inventoryCount > 0) {
            tagLayouter.views.get(matchedSize).setBackgroundResource(R.drawable.design_radius_zalrirex_brown);
            tagLayouter.views.get(matchedSize).setTextColor(AppUtils.getColor(R.color.white));
        } else {
            addCountView.hideCounter();
        }
        updateColorImages(colorIndex, matchedSize);
    }

    /**
     * Example: a stock of 0 with notify set gives 0, without notify 1, any positive stock 2; a
     * negative stock falls through to 0.
     */
    private int computeSizeStatus(int colorIndex, int sizeIndex) {
        if (product.details.get(colorIndex).size.get(sizeIndex).inventoryCount == 0 && product.details.get(colorIndex).size.get(sizeIndex).isNotify) {
            return 0;
        } else if (product.details.get(colorIndex).size.get(sizeIndex).inventoryCount == 0 && !product.details.get(colorIndex).size.get(sizeIndex).isNotify) {
            return 1;
        } else if (product.details.get(colorIndex).size.get(sizeIndex).inventoryCount > 0) {
            return 2;
        }
        return 0;
    }

    /**
     * True only when the product has exactly one color and that color exactly one size; an empty
     * details list gives false.
     */
    private boolean isSingleSize(ProductItem product) {
        for (int i = 0; i < product.details.size(); i++) {
            if (product.details.size() == 1 && product.details.get(i).size.size() == 1) {
                return true;
            }
        }
        return false;
    }

    public interface HeightListener {
        void onHeightReady(int height);
    }

    private void reportHeight(HeightListener listener) {
        listener.onHeightReady(bottomLayout.getHeight());
    }

    /**
     * Opens the zoom viewer on the color the cart view currently shows.
     */
    private void onImageClick(View v) {
        showZoomView(cartView.getColorIndex());
    }

    /**
     * Closes the dialog before opening the event page for the product's event number and main
     * category.
     */
    private void onActivitiesClick(View v) {
        dismiss();
        Navigator navigator = new Navigator();
        navigator.openLimitedTime(context, product.eventNo, product.mainCategory);
    }

    /**
     * Flips between collapsed and expanded swatches; the icon beside it does the same through
     * onArrowClick.
     */
    private void onColorImageClick(View v) {
        collapsed = !collapsed;
        applyCollapseState();
    }

    private void onArrowClick(View v) {
        collapsed = !collapsed;
        applyCollapseState();
    }

    /**
     * The guide gets the content height less the part of the sheet below the cart view. Example:
     * content 2000px, sheet 1200px, cart view bottom 300px give 2000 - (1200 - 300) = 1100px, plus
     * whether the swatches are collapsed.
     */
    private void showFullHeightDialog() {
        FirstTimeGuideDialog dialog = new FirstTimeGuideDialog(getContext(), R.style.FullHeightDialog);
        dialog.showPicModeGuide(context, DisplayConfig.contentWidths.height - (bottomLayout.getHeight() - Math.round(cartView.getBottom())), collapsed);
    }

    /**
     * Runs posted after show, once the sheet has a height, and reads product.details, so
     * setProduct must already have run. Swatches start expanded, so the layout is only touched
     * when the color count passes the threshold. The first-time guide is shown 400ms later.
     */
    private void initCollapseState() {
        collapsed = product.details.size() > collapseThreshold;
        if (collapsed) {
            applyCollapseState();
        }
        if (AppUtils.isFirstTime(FeatureFlag.ChangeItemMode)) {
            new Handler().postDelayed(() -> showFullHeightDialog(), 400);
        }
    }

    /**
     * Pins the sheet to its current pixel height before the swatches re-lay, so the sheet keeps
     * its size while the swatch block grows or shrinks. The button is then re-anchored above a
     * 7.5dp spacer at the bottom, replacing the margins it got in initViews.
     */
    private void applyCollapseState() {
        colorImageView.setBackgroundResource(collapsed ? R.drawable.ic_item_small : R.drawable.ic_item_big);
        bottomLayout.getLayoutParams().height = bottomLayout.getHeight();
        colorSwatchBar.layoutItems(collapsed);
        okBottomView.setVisibility(View.VISIBLE);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(7.5f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        okBottomView.setLayoutParams(layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2), AppUtils.getDimenPx(R.dimen.button_height));
        layoutParams.addRule(RelativeLayout.ABOVE, okBottomView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        okTextView.setLayoutParams(layoutParams);
    }

    /**
     * Switches to the color at index and rebuilds its size tags; the current index returns at
     * once, so a repeated tap does nothing. The counter limit is set to -1 until
     * updateStockForSize sets it from a size's stock. The remembered size name carries over: with
     * M chosen and the new color offering [S, M], selectedSize becomes 1; if it offers only [L],
     * the size resets to 999 and the counter is hidden.
     */
    private void selectColor(int index, boolean fromZoom) {
        if (selectedColor == index) {
            return;
        }
        selectedColor = index;
        cartView.setSize("");
        addCountView.setColorTag(index);
        addCountView.show();
        addCountView.setMaxCount(-1);
        for (int i = 0; i < colorSwatchBar.items.size(); i++) {
            colorSwatchBar.items.get(i).setSelect(false);
        }
        cartView.setColorText(product.details.get(selectedColor).color);
        colorSwatchBar.items.get(index).setSelect(true);
        // The old tag row is replaced by one built from this color's sizes, since buildSizeNames
        // reads selectedColor.
        sizeLayout.removeView(sizeTagsLayout);
        sizeTagsLayout = buildSizeTags(buildSizeNames());
        sizeLayout.addView(sizeTagsLayout);
        updateSizeTagColors();
        applySelectedSize();
        bindSizeTagClicks();
        updateButtonState();
        // Only with no size and no name at all: a color whose single size is in stock picks it,
        // and its name is stored for selectSizeTag below.
        if (selectedSize == 999 && selectedSizeName.isEmpty()) {
            selectedSize = defaultSizeIndex(selectedColor);
            if (selectedSize == 0) {
                selectedSizeName = product.details.get(selectedColor).size.get(getSizeIndex()).size;
            }
        }
        selectSizeTag(index);
        if (selectedSize != 999) {
            refreshSizeSelection(selectedSize);
        }
    }

    /**
     * 0 only when the color has a single size with stock above zero, else 999.
     */
    private int defaultSizeIndex(int selectedColor) {
        return product.details.get(selectedColor).size.size() == 1 && product.details.get(selectedColor).size.get(0).inventoryCount > 0 ? 0 : 999;
    }

    /**
     * Each tag's view tag holds its index in the current list. Taps are refused with a toast while
     * no color is chosen and ignored on the size already chosen; otherwise the cart shows the
     * tag's label and the selection is redrawn.
     */
    private void bindSizeTagClicks() {
        tagLayouter.setTagClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (selectedColor == 999) {
                        ToastHelper.show(AppUtils.getString(R.string.please_choose_color));
                        return;
                    }
                    if (selectedSize == (int) v.getTag()) {
                        return;
                    }
                    selectedSize = (int) v.getTag();
                    cartView.setSize(((ZalrirexTextView) v).getText().toString());
                    refreshSizeSelection(selectedSize);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * True when the color flags extended images and that size has a medium image; out-of-range
     * indexes, 999 included, give false instead of throwing.
     */
    private boolean hasExtendImage(int color, int size) {
        return product != null && product.details != null && color < product.details.size() && product.details.get(color).hasExtend && size < product.details.get(color).size.size() && product.details.get(color).size.get(size).hasImageM();
    }

    /**
     * Opens the zoom viewer on the given color. The parameter and a local shadow the fields of the
     * same names: the size is the remembered name looked up in this color, falling back to the
     * field's index. The shown image is that size's medium image when the color has extended
     * images, else the color's medium image. Paging in the viewer selects the matching color 150ms
     * later.
     */
    private void showZoomView(int selectedColor) {
        try {
            state = 1;
            int selectedSize = this.selectedSize;
            if (!selectedSizeName.isEmpty() && selectedColor < product.details.size()) {
                for (int i = 0; i < product.details.get(selectedColor).size.size(); i++) {
                    if (product.details.get(selectedColor).size.get(i).size.equals(selectedSizeName)) {
                        selectedSize = i;
                        break;
                    }
                }
            }
            boolean hasExtendImage = hasExtendImage(selectedColor, selectedSize);
            ArrayList<HorizontalZoom> zoomItems = buildZoomImages(hasExtendImage, true);
            zoomLayout.setZoomItems(zoomItems, new GestureDetector(getContext(), new GestureTapListener()));
            zoomLayout.setPageSelectedResult(new HorizontalZoomLayout.PageSelectedListener() {
                @Override
                public void onPageSelected(int position) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The page position is used directly as a color index.
                            selectColor(position, true);
                        }
                    }, 150);
                }
            });
            String selectedUrl = hasExtendImage ? product.details.get(selectedColor).size.get(selectedSize).imageM : product.details.get(selectedColor).productImageM;
            zoomLayout.setCurrentIndex(selectedColor, true);
            zoomLayout.selectItem(selectedColor, selectedUrl);
            zoomLayout.pauseImages();
            zoomLayout.setVisibility(View.VISIBLE);
            fadeIn(zoomLayout);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds at most one zoom item per color, each tagged with its color index since a color can
     * yield none; isMaxSize picks medium over small images. With hasExtendImage, extended colors
     * give the first size image found, and other colors add their small product image only in
     * small mode. Without it, a size lacking its own image gives the color's product image, while
     * one with its own image gives it in small mode only when the color has one size.
     */
    private ArrayList<HorizontalZoom> buildZoomImages(boolean hasExtendImage, boolean isMaxSize) {
        ArrayList<HorizontalZoom> zoomItems = new ArrayList<>();
        if (product != null && product.details != null) {
            for (int i = 0; i < product.details.size(); i++) {
                HorizontalZoom zoomItem;
                ProductDetailItem color = product.details.get(i);
                if (hasExtendImage) {
                    for (int j = 0; j < color.size.size(); j++) {
                        ProductSizeItem size = color.size.get(j);
                        if (color.hasExtend) {
                            if (size.hasImageM()) {
                                if (isMaxSize) {
                                    if (!zoomItems.contains(size.imageM)) {
                                        zoomItem = new HorizontalZoom();
                                        zoomItem.tag = i;
                                        zoomItem.colorImage = size.imageM;
                                        zoomItem.colorTitle = color.color;
                                        zoomItems.add(zoomItem);
                                        break;
                                    }
                                } else {
                                    if (!zoomItems.contains(size.imageS)) {
                                        zoomItem = new HorizontalZoom();
                                        zoomItem.tag = i;
                                        zoomItem.colorImage = size.imageS;
                                        zoomItem.colorTitle = color.color;
                                        zoomItems.add(zoomItem);
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (!size.hasImageM() && !isMaxSize && !zoomItems.contains(color.productImageS)) {
                                zoomItem = new HorizontalZoom();
                                zoomItem.tag = i;
                                zoomItem.colorImage = color.productImageS;
                                zoomItem.colorTitle = color.color;
                                zoomItems.add(zoomItem);
                                break;
                            }
                        }
                    }
                } else {
                    for (int j = 0; j < color.size.size(); j++) {
                        ProductSizeItem size = color.size.get(j);
                        if (!size.hasImageM()) {
                            if (isMaxSize) {
                                if (!zoomItems.contains(color.productImageM)) {
                                    zoomItem = new HorizontalZoom();
                                    zoomItem.tag = i;
                                    zoomItem.colorImage = color.productImageM;
                                    zoomItem.colorTitle = color.color;
                                    zoomItems.add(zoomItem);
                                    break;
                                }
                            } else {
                                if (!zoomItems.contains(color.productImageS)) {
                                    zoomItem = new HorizontalZoom();
                                    zoomItem.tag = i;
                                    zoomItem.colorImage = color.productImageS;
                                    zoomItem.colorTitle = color.color;
                                    zoomItems.add(zoomItem);
                                    break;
                                }
                            }
                        } else {
                            if (isMaxSize) {
                                String selectedSize = "";
                                if (selectedColor != 999 && this.selectedSize != 999) {
                                    selectedSize = product.details.get(selectedColor).size.get(this.selectedSize).size;
                                }
                                if (!zoomItems.contains(size.imageM)) {
                                    zoomItem = new HorizontalZoom();
                                    zoomItem.tag = i;
                                    // Only the size reaching this branch is compared: with S
                                    // selected, a color whose first size, S, has its own image
                                    // shows that image; with M selected it shows the color's
                                    // product image.
                                    zoomItem.colorImage = selectedSize.equals(size.size) ? size.imageM : color.productImageM;
                                    zoomItem.colorTitle = color.color;
                                    zoomItems.add(zoomItem);
                                    break;
                                }
                            } else {
                                if (color.size.size() == 1 && !zoomItems.contains(size.imageS)) {
                                    zoomItem = new HorizontalZoom();
                                    zoomItem.tag = i;
                                    zoomItem.colorImage = size.imageS;
                                    zoomItem.colorTitle = color.color;
                                    zoomItems.add(zoomItem);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return zoomItems;
    }

    /**
     * The view is already visible; a refused throttle only skips the animation.
     */
    private void fadeIn(View view) {
        if (ClickThrottle.allowSlowClick()) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            view.startAnimation(fadeIn);
        }
    }

    /**
     * The view is hidden only at the end of the animation. If the throttle refuses, the view is
     * hidden at once without animation.
     */
    private void fadeOut(View view) {
        if (ClickThrottle.allowSlowClick()) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(200);
            view.startAnimation(animation);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the view only when the slide ends, so it stays on screen while moving.
     */
    private void slideOut(View view) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Made visible right after the animation starts, so it appears and slides in together.
     */
    private void slideIn(View view) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_250);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the selected size's name, which requires a valid selectedSize, and clears every
     * swatch except the selected one, leaving that one's state as it is.
     */
    private void syncSizeSelection() {
        selectedSizeName = product.details.get(selectedColor).size.get(getSizeIndex()).size;
        for (int i = 0; i < colorSwatchBar.items.size(); i++) {
            if (i != selectedColor) {
                colorSwatchBar.items.get(i).setSelect(false);
            }
        }
    }

    /**
     * Writes the selected size's name to the cart view; needs a valid selectedColor and
     * selectedSize, and writes nothing for a color with no sizes.
     */
    private void setCartSize() {
        for (int i = 0; i < product.details.get(selectedColor).size.size(); i++) {
            cartView.setSize(product.details.get(selectedColor).size.get(selectedSize).size);
        }
    }

    private LinearLayout buildColorThumbnails() {
        return colorSwatchBar.createView(getContext(), product.details);
    }

    /**
     * Each swatch's view tag holds its color index: a tap selects that color, and its zoom button
     * opens the viewer on it.
     */
    private void bindColorThumbnailClicks() {
        colorSwatchBar.setItemsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    selectColor((int) v.getTag(), false);
                } catch (Exception ignored) {
                }
            }
        });
        colorSwatchBar.setItemsZoomOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showZoomView((int) v.getTag());
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Reads sizeStatus as last stored by updateStockForSize; out-of-stock sizes show sold out for
     * status 1 and notify for 0, and anything else, no size included, the confirm or update
     * button.
     */
    private void updateButtonState() {
        if (selectedSize != 999 && selectedSize < product.details.get(selectedColor).size.size()) {
            if (product.details.get(selectedColor).size.get(selectedSize).inventoryCount == 0 && sizeStatus == 1) {
                updateButton(1);
            } else if (product.details.get(selectedColor).size.get(selectedSize).inventoryCount == 0 && sizeStatus == 0) {
                updateButton(0);
            } else {
                updateButton(2);
            }
        } else {
            updateButton(2);
        }
    }

    /**
     * Applies the starting selection once the swatches exist. The color comes from the sn when
     * auto-selecting with none chosen, or when there is only one swatch. With no color, the cart
     * shows the first color's small image. Size tags are built, the size is redrawn when one was
     * preselected, and the listener hears the result.
     */
    private void applySelection(String sn) {
        if ((selectedColor == 999 && autoSelect) || colorSwatchBar.items.size() == 1) {
            selectedColor = findColorIndex(sn);
        }
        if (selectedColor != 999) {
            colorSwatchBar.items.get(selectedColor).setSelect(true);
            cartView.setColorText(product.details.get(selectedColor).color);
            addCountView.setColorTag(selectedColor);
        }
        cartView.setImage(selectedColor == 999 ? product.details.get(0).productImageS : product.details.get(selectedColor).productImageS, selectedColor != 999 ? selectedColor : 0);
        sizeTagsLayout = buildSizeTags(buildSizeNames());
        sizeLayout.addView(sizeTagsLayout);
        // With autoSelect false the sn check runs with confirmSelection false, so it only tests
        // whether the sn's size has a medium image and writes no index.
        if (selectedSize != 999 && (autoSelect || selectBySn(sn, autoSelect))) {
            updateStockForSize();
            refreshSizeSelection(selectedSize);
        }
        updateSizeTagColors();
        applySelectedSize();
        bindSizeTagClicks();
        notifyInfoListener();
    }

    /**
     * Sets the counter limit to the chosen size's stock, zeroes the count when there is none, and
     * updates sizeStatus and the button. selectedSize must index the selected color's sizes; an
     * out-of-range index throws.
     */
    private void updateStockForSize() {
        if (selectedColor != 999) {
            int count = product.details.get(selectedColor).size.get(selectedSize).inventoryCount;
            addCountView.setMaxCount(count);
            sizeStatus = computeSizeStatus(selectedColor, selectedSize);
            if (count <= 0) {
                addCountView.setCount(0);
            }
            updateButton(sizeStatus);
        }
    }

    /**
     * Resets every tag, then grays the text of sizes without stock. With no color, the tags stand
     * for the merged size names, and a name stays dark if any color has it in stock. With a color,
     * tag i is checked against entry i of that color's list, which lines up because both come from
     * the same detail list in the same order.
     */
    private void updateSizeTagColors() {
        if (selectedColor == 999) {
            for (int i = 0; i < tagLayouter.views.size(); i++) {
                tagLayouter.views.get(i).setTextColor(AppUtils.getColor(R.color.deep_black));
                tagLayouter.views.get(i).setBackgroundResource(R.drawable.design_radius_gray_light);
                boolean isOutOfStock = true;
                for (int j = 0; j < product.details.size(); j++) {
                    for (int k = 0; k < product.details.get(j).size.size(); k++) {
                        if (sizeNames.get(i).equals(product.details.get(j).size.get(k).size) && product.details.get(j).size.get(k).inventoryCount > 0) {
                            isOutOfStock = false;
                            break;
                        }
                    }
                    if (!isOutOfStock) {
                        break;
                    }
                }
                if (isOutOfStock) {
                    tagLayouter.views.get(i).setTextColor(AppUtils.getColor(R.color.gray_b));
                }
            }
        } else {
            ArrayList<ProductSizeItem> sizes = getSizesForColor(product.details.get(selectedColor).color);
            for (int i = 0; i < tagLayouter.views.size(); i++) {
                tagLayouter.views.get(i).setTextColor(AppUtils.getColor(R.color.deep_black));
                tagLayouter.views.get(i).setBackgroundResource(R.drawable.design_radius_gray_light);
                // A color name missing from sizesByColor yields an empty list, and the first
                // lookup here throws.
                if (sizes.get(i).inventoryCount == 0) {
                    tagLayouter.views.get(i).setTextColor(AppUtils.getColor(R.color.gray_b));
                }
            }
        }
    }

    /**
     * Refreshes swatch thumbnails with the small images buildZoomImages picks for this color and
     * size, clearing their titles, then shows the given color's swatch image in the cart view. An
     * index past the swatch or color list skips the matching step.
     */
    private void updateColorImages(int color, int size) {
        if (color < colorSwatchBar.items.size()) {
            boolean hasExtendImage = hasExtendImage(color, size);
            ArrayList<HorizontalZoom> zoomItems = buildZoomImages(hasExtendImage, false);
            for (int i = 0; i < zoomItems.size(); i++) {
                colorSwatchBar.items.get((int) zoomItems.get(i).tag).setImageAndTitle(zoomItems.get(i).colorImage, "");
            }
        }
        if (color < product.details.size()) {
            cartView.setImage(colorSwatchBar.items.get(color).getUrl(), color);
        }
    }

    private GradientDrawable roundedBackground(int colorResId) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A radius equal to the button height rounds both ends of a button of that height fully.
        gradientDrawable.setCornerRadius(AppUtils.getDimenPx(R.dimen.button_height)); // 設定圓角的半徑
        gradientDrawable.setColor(AppUtils.getColor(colorResId)); // 設定背景顏色
        return gradientDrawable;
    }

    /**
     * Refills the shared sizeNames list and returns it, so the caller holds the same object that
     * updateSizeTagColors reads. For a product without details, the old contents come back
     * untouched.
     */
    private ArrayList<String> buildSizeNames() {
        if (product != null && product.details != null && product.details.size() > 0) {
            sizeNames.clear();

            if (selectedColor == 999) {
                // Collect one size per trailing sn character, ordered by that character
                ArrayList<KeyValuePair> sizes = new ArrayList<>();
                for (int i = 0; i < product.details.size(); i++) {
                    for (int j = 0; j < product.details.get(i).size.size(); j++) {
                        String key = product.details.get(i).size.get(j).sn;
                        // Every sn must be non-empty; its last character is the key. Example:
                        // sizes with sns ending in 2, 1, 2 give keys 2 and 1, keeping the first
                        // size seen for 2, sorted to 1 then 2.
                        int start = key.length() - 1;
                        key = key.substring(start, start + 1);
                        KeyValuePair keyValuePair = new KeyValuePair();
                        keyValuePair.key = key;
                        keyValuePair.value = product.details.get(i).size.get(j).size;
                        boolean duplicateKey = false;
                        for (int k = 0; k < sizes.size(); k++) {
                            if (sizes.get(k).key.equals(key)) {
                                duplicateKey = true;
                                break;
                            }
                        }
                        if (!duplicateKey) {
                            sizes.add(keyValuePair);
                        }
                    }
                }
                // Keys compare as strings by character code.
                Collections.sort(sizes, new Comparator<KeyValuePair>() {
                    @Override
                    public int compare(KeyValuePair left, KeyValuePair right) {
                        return left.key.compareTo(right.key);
                    }
                });
                for (int i = 0; i < sizes.size(); i++) {
                    sizeNames.add(sizes.get(i).value);
                }
            } else {
                for (int i = 0; i < product.details.get(selectedColor).size.size(); i++) {
                    sizeNames.add(product.details.get(selectedColor).size.get(i).size);
                }
            }
        }
        return sizeNames;
    }

    /**
     * Returns a new list holding the color's size items, empty for an unknown name; the items
     * themselves are shared.
     */
    private ArrayList<ProductSizeItem> getSizesForColor(String color) {
        ArrayList<ProductSizeItem> sizes = new ArrayList<>();
        if (sizesByColor.containsKey(color)) {
            for (int i = 0; i < sizesByColor.get(color).size(); i++) {
                sizes.add(sizesByColor.get(color).get(i));
            }
        }
        return sizes;
    }

    /**
     * The backdrop vanishes at once while the panel slides down, and the sheet state returns to 0.
     */
    public void hideDetailInfo() {
        state = 0;
        slideOut(productDetailInfoView);
        productDetailInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Only closes the viewer; state falls back to 2 when the detail panel is still open under it,
     * else 0.
     */
    public void toggleZoom() {
        state = productDetailInfoView.getVisibility() == View.VISIBLE ? 2 : 0;
        fadeOut(zoomLayout);
    }

    public int getCount() {
        return addCountView.getCount();
    }

    public int getState() {
        return state;
    }

    /**
     * Does nothing until setInfoListener has been called.
     */
    public void notifyInfoListener() {
        if (infoListener != null) {
            infoListener.onInfoChanged(cartView.getInfo());
        }
    }

    /**
     * Boxed; validateSelection's == against 999 works because it unboxes against an int literal.
     */
    public Integer getColorIndex() {
        return selectedColor;
    }

    public void requestHeight(HeightListener callback) {
        // Posted on the sheet, so the height is read after the pending layout pass.
        bottomLayout.post(() -> reportHeight(callback));
    }

    public Integer getSizeStatus() {
        return sizeStatus;
    }

    /**
     * Does nothing for a null, non-Activity or finishing context. The context replaces the
     * constructor's and is the one the navigation links use. The window is bottom-aligned,
     * screen-wide and full height, so the root can catch taps above the sheet. Overlays are hidden
     * after show, the sheet slides in, and the collapse setup is posted, so setProduct must have
     * run before that post fires.
     */
    public void showAtBottom(Context context) {
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        this.context = context;
        ScreenInfo screenSize = AppUtils.getScreenSize();
        state = 0;
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // Width in whole pixels, rounded up from the screen width.
        params.width = AppUtils.ceilToInt(screenSize.width);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.SlideOnlyExitDialogAnimation;
        window.setAttributes(params);
        show();
        // Overlays left open from an earlier showing are hidden, as reset does.
        productDetailInfoView.setVisibility(View.GONE);
        productDetailInfoLayout.setVisibility(View.GONE);
        zoomLayout.setVisibility(View.GONE);
        slideIn(bottomLayout);
        root.post(() -> initCollapseState());
    }

    /**
     * Puts the dialog back on its plain sheet, with the detail panel and the zoom viewer closed,
     * as showAtBottom opens it.
     */
    public void reset() {
        state = 0;
        productDetailInfoView.setVisibility(View.GONE);
        productDetailInfoLayout.setVisibility(View.GONE);
        zoomLayout.setVisibility(View.GONE);
    }

    public Integer getSizeIndex() {
        return selectedSize;
    }

    public String getSelectedSn() {
        return selectedSn;
    }

    /**
     * Zero until the sheet has been laid out.
     */
    public int getHeight() {
        return bottomLayout.getHeight();
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Drops the view references and releases the custom views, swallowing any exception. Any later
     * call touching these fields hits null, so this must be the last call on the dialog.
     */
    public void release() {
        try {
            bottomLayout = null;
            if (cartView != null) {
                cartView.release();
                cartView = null;
            }
            if (colorTextView != null) {
                colorTextView.setText(null);
                colorTextView = null;
            }
            colorLayout = null;
            if (sizeTextView != null) {
                sizeTextView.setText(null);
                sizeTextView = null;
            }
            sizeLayout = null;
            sizeLineLayout = null;
            if (addCountView != null) {
                addCountView.release();
                addCountView = null;
            }
            if (okTextView != null) {
                okTextView.setText(null);
                okTextView = null;
            }
            if (zoomLayout != null) {
                zoomLayout.release();
                zoomLayout = null;
            }
            if (sizeTagsLayout != null) {
                sizeTagsLayout.removeAllViews();
                sizeTagsLayout = null;
            }
            if (colorSwatchBar != null) {
                colorSwatchBar.refreshItems();
                colorSwatchBar = null;
            }
            if (colorThumbnailLayout != null) {
                colorThumbnailLayout.removeAllViews();
                colorThumbnailLayout = null;
            }
            tagLayouter = null;
            if (scrollView != null) {
                scrollView.removeAllViews();
                scrollView = null;
            }
            root = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * One listener handles every label the button shows: confirm, update, sold out or notify.
     */
    public void setOkClickListener(View.OnClickListener listener) {
        okTextView.setOnClickListener(listener);
    }

    /**
     * Loads a product and picks the starting selection from sn. Editing or a single-size product
     * turns on autoSelect; then a single-size product starts on size 0, others on the index of the
     * size whose sn equals sn. Swatches replace the old ones and the color label gets the count,
     * three colors appending (3). Detail links, the detail panel and the size guide are wired only
     * for a non-empty sn. Exceptions are swallowed, leaving setup part-done.
     */
    public void setProduct(ProductItem product, final String sn) {
        try {
            isEdit = product.isEdit;
            this.product = product;
            selectedSn = sn;
            indexSizesByColor(product);
            autoSelect = isEdit;
            boolean isSingleSize = isSingleSize(product);
            if (!autoSelect) {
                autoSelect = isSingleSize;
            }
            if (autoSelect) {
                // findSizeIndexBySn gives the index within its own color, not a color index.
                selectedSize = isSingleSize ? defaultIndexForSingleColor() : findSizeIndexBySn(sn);
            }
            // Writes color and size only when autoSelect is on and the sn's size has a medium
            // image.
            selectBySn(sn, autoSelect);
            colorImages.clear();
            for (int i = 0; i < this.product.details.size(); i++) {
                colorImages.add(this.product.details.get(i).colorImage);
            }
            maxSizeCount = 0;
            for (int i = 0; i < this.product.details.size(); i++) {
                if (this.product.details.get(i).size.size() > maxSizeCount) {
                    maxSizeCount = this.product.details.get(i).size.size();
                }
            }
            colorTextView.setText(AppUtils.getString(R.string.shopping_cart_dialog_color) + " (" + this.product.details.size() + ")");
            colorThumbnailLayout = buildColorThumbnails();
            bindColorThumbnailClicks();
            // The old swatches are removed, so a second setProduct does not stack rows.
            colorLayout.removeAllViews();
            colorLayout.addView(colorThumbnailLayout);
            if (sn != null && !sn.isEmpty()) {
                if (this.product.isSame) {
                    productDetailTextView.setVisibility(View.GONE);
                }
                productDetailTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.allowSlowClick()) {
                            try {
                                dismiss();
                                // A non-zero sourceType is also sent to the tracker as text before
                                // the product opens.
                                if (sourceType != 0) {
                                    new CountTracker().track(sourceType + "");
                                    new Navigator().openProductWithFlagV(context, sn);
                                } else {
                                    new Navigator().openProductWithFlagU(context, sn);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                productDetailInfoView.setData(this.product);
                productDetailInfoView.refreshDetailList();
                // Both the size guide text and the arrow open the detail panel.
                sizeQueryTextView.setOnClickListener(new DetailInfoClickListener());
                arrowImageView.setOnClickListener(new DetailInfoClickListener());
            }
            cartView.setPrice(AppUtils.formatNumberWithComma(product.price));
            // The original price shows only when it differs from the price; otherwise the field
            // gets an empty string.
            cartView.setOriginalPrice(product.price != product.originPrice ? product.originPrice + "" : "");
            cartView.setEvent(product.eventName);
            // Needs the swatches built above, since it marks the chosen swatch.
            applySelection(sn);
            adjustSizeLayout();
            sizeQueryTextView.setText(product.viewGuideText);
        } catch (Exception ignored) {
        }
    }

    /**
     * 0 only for one color with one size, whatever its stock, unlike defaultSizeIndex, which also
     * needs stock.
     */
    private int defaultIndexForSingleColor() {
        return product != null && product.details != null && product.details.size() == 1 && product.details.get(0).size.size() == 1 ? 0 : 999;
    }

    /**
     * Returns the size index within whichever color holds exactly this sn, or 999; a null sn
     * matches nothing.
     */
    private int findSizeIndexBySn(String sn) {
        if (product != null && product.details != null) {
            for (int i = 0; i < product.details.size(); i++) {
                for (int j = 0; j < product.details.get(i).size.size(); j++) {
                    if (product.details.get(i).size.get(j).sn.equals(sn)) {
                        return j;
                    }
                }
            }
        }
        return 999;
    }

    public void setCount(int count) {
        addCountView.setCount(count);
    }

    public void setDetailImageClickListener(View.OnClickListener listener) {
        cartView.setDetailImageOnClickListener(listener);
    }

    /**
     * Codes match computeSizeStatus: 0 notify, 1 sold out, 2 confirm, or update when editing; any
     * other code leaves the button as it is.
     */
    public void updateButton(int statusCode) {
        switch (statusCode) {
            case 0:
                okTextView.setText(AppUtils.getString(R.string.arrival_notify_me));
                okTextView.setBackground(roundedBackground(R.color.latte_brown));
                break;

            case 1:
                okTextView.setText(AppUtils.getString(R.string.sold_out));
                okTextView.setBackground(roundedBackground(R.color.gray_white));
                break;

            case 2:
                if (isEdit) {
                    okTextView.setText(AppUtils.getString(R.string.shopping_cart_update));
                } else {
                    okTextView.setText(AppUtils.getString(R.string.shopping_cart_confirm));
                }
                okTextView.setBackground(roundedBackground(R.color.zalrirex_brown));
                break;
        }
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    /**
     * Shows at most one toast, color before size, and returns nothing; callers must check the
     * indexes themselves.
     */
    public void validateSelection() {
        if (getColorIndex() == 999) {
            ToastHelper.show(AppUtils.getString(R.string.please_choose_color));
        } else if (getSizeIndex() == 999) {
            ToastHelper.show(AppUtils.getString(R.string.please_choose_size));
        }
    }

    public interface InfoListener {
        void onInfoChanged(String info);
    }

    /**
     * Opens the detail panel over the sheet: the backdrop is sized to the sheet's measured height
     * at the bottom, so it covers just the sheet, and state 2 makes the back key and root taps
     * close the panel.
     */
    private class DetailInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                try {
                    if (productDetailInfoView != null) {
                        state = 2;
                        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomLayout.getMeasuredHeight());
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        productDetailInfoLayout.setLayoutParams(layoutParams);
                        productDetailInfoLayout.setVisibility(View.VISIBLE);
                        slideIn(productDetailInfoView);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
