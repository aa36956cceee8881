/*
 * Builds a status overlay inside one RelativeLayout from three parts: loadingContainer, a
 * full-size panel with an icon, a title and a hidden row of not-found text plus a sign-in-another
 * link; errorLayout, with an image, no-internet text and a refresh button; and a progress bar.
 * initialize creates everything with both panels hidden, and the bar is made but not attached
 * until showProgressBar adds it. Each public method sets the panels' visibility and attaches or
 * removes the bar, and sizes and top margins are percentages of DisplayConfig.contentWidths.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import app.account.StatusLoader;
import app.dialog.MessageDialog;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import callback.ApiCallback;
import config.DisplayConfig;

public class ZalrirexLoadingLayout extends RelativeLayout {

    private RelativeLayout loadingContainer;
    private RelativeLayout contentLayout;
    private ZalrirexImageView iconImage;
    private ZalrirexTextView titleText;
    private RelativeLayout messageLayout;
    private ZalrirexTextView notFindOrderText;
    private ZalrirexTextView signInAnotherText;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private ZalrirexImageView blankInternetImage;
    private ZalrirexTextView noInternetText;
    private ZalrirexTextView refreshButton;
    /**
     * Used as a percentage of DisplayConfig.contentWidths.height, not as dp, for the top margins
     * of contentLayout and errorLayout.
     */
    private int topMarginDp = 20;
    /**
     * Refresh button size in dp, converted with AppUtils.dpToPx when the button is built.
     */
    private int refreshButtonWidth = 68;
    private int refreshButtonHeight = 29;

    /**
     * Both constructors build the same hidden tree; nothing shows until a public method changes
     * visibility or attaches the bar.
     */
    public ZalrirexLoadingLayout(Context context) {
        super(context);
        initialize();
    }

    public ZalrirexLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    //初始化
    private void initialize() {
        // 新增載入容器
        addLoadingContainer();

        // 新增內容布局
        addContentLayout();

        // 新增圖標圖片
        addIconImage();

        // 新增標題文字
        addTitleText();

        // 新增訊息布局
        addMessageLayout();

        // 新增找不到訂單文字
        addNotFindOrderText();

        // 新增切換帳號登入文字
        addSignInAnotherText();

        // 新增進度條
        addProgressBar();

        // 新增錯誤布局
        addErrorLayout();

        // 新增空白圖片
        addBlankImage();

        // 新增無網路文字
        addNoInternetText();

        // 新增重新整理按鈕
        addRefreshButton();
    }

    //空白圖片
    private void addBlankImage() {
        Context context = getContext();

        blankInternetImage = new ZalrirexImageView(context);
        blankInternetImage.setId(View.generateViewId());
        blankInternetImage.setScaleType(ImageView.ScaleType.FIT_XY);
        blankInternetImage.setBackgroundResource(R.drawable.ic_blank_internet);

        // 設定圖片尺寸 = contentWidths.width * 30%
        double scaledWidth = DisplayConfig.contentWidths.width / 100.0 * 30.0;
        // The height uses the same width-based formula, so the image is square; for example a
        // content width of 1080 gives 324.0 for both sides before AppUtils.ceilToInt.
        int imageWidth = AppUtils.ceilToInt(scaledWidth);
        double scaledHeight = DisplayConfig.contentWidths.width / 100.0 * 30.0;
        int imageHeight = AppUtils.ceilToInt(scaledHeight);

        LayoutParams layoutParams = new LayoutParams(
                imageWidth,
                imageHeight
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        blankInternetImage.setLayoutParams(layoutParams);
        errorLayout.addView(blankInternetImage);
    }

    //錯誤布局
    private void addErrorLayout() {
        // A direct child of this layout rather than of loadingContainer, so hiding the container
        // does not hide the error panel; it starts GONE.
        errorLayout = new RelativeLayout(getContext());
        errorLayout.setVisibility(View.GONE);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        // 設定上方邊距 = 螢幕高度 * (topMarginDp / 100.0)
        double topMarginPx = (DisplayConfig.contentWidths.height / 100.0) * topMarginDp;
        // Example: a content height of 2000 gives 2000 / 100 * 20 = 400.0 before
        // AppUtils.ceilToInt; contentLayout uses the same margin.
        int topMargin = AppUtils.ceilToInt(topMarginPx);
        layoutParams.setMargins(0, topMargin, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        errorLayout.setLayoutParams(layoutParams);
        addView(errorLayout);
    }

    //無網路文字
    private void addNoInternetText() {
        noInternetText = new ZalrirexTextView(getContext());
        noInternetText.setId(View.generateViewId());
        noInternetText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        noInternetText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        noInternetText.setGravity(Gravity.CENTER);
        noInternetText.setText(AppUtils.getString(R.string.no_internet));

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
        // Chained under blankInternetImage, whose generated id must exist first; the refresh
        // button chains under this text in turn.
        layoutParams.addRule(RelativeLayout.BELOW, blankInternetImage.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        noInternetText.setLayoutParams(layoutParams);
        errorLayout.addView(noInternetText);
    }

    //進度條
    private void addProgressBar() {
        // Built with the platform progressBarStyle and the app's progress_design drawable for its
        // indeterminate animation.
        progressBar = new ProgressBar(
                getContext(),
                null,
                android.R.attr.progressBarStyle
        );
        progressBar.setIndeterminateDrawable(
                getResources().getDrawable(R.drawable.progress_design)
        );

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The bar gets centred layout params but is not added to any parent here; showProgressBar
        // attaches it and several other methods remove it again.
        progressBar.setLayoutParams(layoutParams);
    }

    //訊息布局
    private void addMessageLayout() {
        // Hidden until showMessage; it sits 10dp below titleText, so addTitleText must run first.
        messageLayout = new RelativeLayout(getContext());
        messageLayout.setVisibility(View.GONE);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, titleText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        messageLayout.setLayoutParams(layoutParams);
        contentLayout.addView(messageLayout);
    }

    //找不到訂單文字
    private void addNotFindOrderText() {
        notFindOrderText = new ZalrirexTextView(getContext());
        // The id lets signInAnotherText sit to its right in the same row.
        notFindOrderText.setId(View.generateViewId());
        notFindOrderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        notFindOrderText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        notFindOrderText.setText(AppUtils.getString(R.string.not_find_order_remind));

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        notFindOrderText.setLayoutParams(layoutParams);
        messageLayout.addView(notFindOrderText);
    }

    //重新整理按鈕
    private void addRefreshButton() {
        // No click listener is set here; setRefreshTextViewListener supplies it.
        refreshButton = new ZalrirexTextView(getContext());
        refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
        refreshButton.setTextColor(AppUtils.getColor(R.color.black));
        refreshButton.setText(AppUtils.getString(R.string.refresh));
        refreshButton.setBackgroundResource(R.drawable.design_border_deep_gray);
        refreshButton.setGravity(Gravity.CENTER);

        LayoutParams layoutParams = new LayoutParams(
                AppUtils.dpToPx(refreshButtonWidth),
                AppUtils.dpToPx(refreshButtonHeight)
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(20f), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, noInternetText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        refreshButton.setLayoutParams(layoutParams);
        errorLayout.addView(refreshButton);
    }

    //內容布局
    private void addContentLayout() {
        // Child of loadingContainer, pushed down by topMarginDp percent of the content height; the
        // icon, title and messageLayout stack inside it.
        contentLayout = new RelativeLayout(getContext());

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        // 設定上方邊距 = 螢幕高度 * (topMarginDp / 100.0)
        double topMarginPx = (DisplayConfig.contentWidths.height / 100.0) * topMarginDp;
        int topMargin = AppUtils.ceilToInt(topMarginPx);
        layoutParams.setMargins(0, topMargin, 0, 0);

        contentLayout.setLayoutParams(layoutParams);
        loadingContainer.addView(contentLayout);
    }

    //圖標圖片
    private void addIconImage() {
        Context context = getContext();
        iconImage = new ZalrirexImageView(context);
        iconImage.setId(View.generateViewId());
        iconImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // 設定圖片尺寸 = contentWidths.width * 19.44%
        double scaledWidth = DisplayConfig.contentWidths.width / 100.0 * 19.44;
        // The height repeats the width formula, so the icon is square; for example a content width
        // of 1080 gives 209.952 for both sides before rounding.
        int imageWidth = AppUtils.ceilToInt(scaledWidth);
        double scaledHeight = DisplayConfig.contentWidths.width / 100.0 * 19.44;
        int imageHeight = AppUtils.ceilToInt(scaledHeight);

        LayoutParams layoutParams = new LayoutParams(
                imageWidth,
                imageHeight
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        iconImage.setLayoutParams(layoutParams);
        contentLayout.addView(iconImage);
    }

    //載入容器
    private void addLoadingContainer() {
        // Fills this layout and starts GONE; showLoadingContainer and setRemind(true) make it
        // visible, and showMessage and updateMessage colour its background.
        loadingContainer = new RelativeLayout(getContext());
        loadingContainer.setVisibility(View.GONE);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );

        loadingContainer.setLayoutParams(layoutParams);
        addView(loadingContainer);
    }

    //標題文字
    private void addTitleText() {
        // Starts with no text; showMessage or updateMessage sets it from a string resource.
        titleText = new ZalrirexTextView(getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        titleText.setTextColor(AppUtils.getColor(R.color.deep_gray));

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(15f), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, iconImage.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        titleText.setLayoutParams(layoutParams);
        contentLayout.addView(titleText);
    }

    //切換帳號登入文字
    private void addSignInAnotherText() {
        signInAnotherText = new ZalrirexTextView(getContext());
        signInAnotherText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        signInAnotherText.setTextColor(AppUtils.getColor(R.color.light_brown_white));
        signInAnotherText.setText(AppUtils.getString(R.string.sign_in_with_another));

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Placed right of notFindOrderText inside messageLayout, so the link reads on the same
        // line as the message.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, notFindOrderText.getId());

        signInAnotherText.setLayoutParams(layoutParams);
        signInAnotherText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止連續點擊
                if (ClickThrottle.allowSlowClick()) {
                    // A throttled tap opens a yes/no logout-confirmation dialog; cancel only
                    // dismisses it.
                    final MessageDialog dialog = new MessageDialog(
                            getContext(),
                            R.style.FullHeightDialog
                    );

                    dialog.setCancelText(AppUtils.getString(R.string.no));
                    dialog.setConfirmText(AppUtils.getString(R.string.yes));
                    dialog.setTitleOnly(AppUtils.getString(R.string.logout_confirm));
                    dialog.show();
                    dialog.setCancelListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm fires loadStatus with a callback that ignores both outcomes,
                            // then logs out without waiting for it, resets
                            // DisplayConfig.currentPage to the home value and opens LOGIN with
                            // "5".
                            new StatusLoader().loadStatus(
                                    new ApiCallback() {
                                        @Override
                                        public void onSuccess(Object object) {
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                        }
                                    }
                            );

                            AppUtils.logout();

                            DisplayConfig.currentPage = PageType.HOME.getValue();
                            // This layout's context must be an Activity, because the handler casts
                            // it to one to finish it after opening the login page.
                            new Navigator().openPageWithText(
                                    getContext(),
                                    PageType.LOGIN,
                                    "5"
                            );

                            ((Activity) getContext()).finish();
                        }
                    });
                }
            }
        });
        messageLayout.addView(signInAnotherText);
    }

    //隱藏錯誤布局
    public void hideErrorLayout() {
        // Only hides the error panel; the container and bar are left as they are.
        errorLayout.setVisibility(View.GONE);
    }

    //顯示錯誤布局
    public void showErrorLayout() {
        // Error state: the container is hidden and the bar detached before the error panel is
        // shown, so only the error panel remains.
        loadingContainer.setVisibility(View.GONE);

        if (progressBar != null) {
            removeView(progressBar);
        }
        errorLayout.setVisibility(View.VISIBLE);
    }

    //顯示訊息
    public void showMessage(int backgroundColor, int iconResId, int messageResId) {
        // Fills the container's message state: background colour, icon as background drawable, a
        // larger black title and the not-found row. It does not change loadingContainer's
        // visibility, so the message is seen only once the container is made visible, as
        // showLoadingContainer and setRemind(true) do.
        loadingContainer.setBackgroundColor(AppUtils.getColor(backgroundColor));
        iconImage.setBackgroundResource(iconResId);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        titleText.setTextColor(AppUtils.getColor(R.color.black));
        titleText.setText(AppUtils.getString(messageResId));
        messageLayout.setVisibility(View.VISIBLE);
    }

    //移除進度條
    public void removeProgressBar() {
        // Removing a bar that is not currently attached has no effect, so this can be called in
        // any state.
        if (progressBar != null) {
            removeView(progressBar);
        }
    }

    //顯示進度條
    public void showProgressBar() {
        // Loading state: both panels are hidden and the bar is shown alone.
        loadingContainer.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        // The bar is detached from any current parent and added to this layout.
        if (progressBar != null) {
            // addView throws IllegalStateException for a view that already has a parent, so the
            // bar is detached first; this also lets repeated calls re-add it without error.
            if (progressBar.getParent() != null) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
            }
            addView(progressBar);
        }
    }

    //更新訊息
    public void updateMessage(int backgroundColor, int iconResId, int messageResId) {
        // Changes only the background, icon and title text; unlike showMessage it keeps the
        // title's current size and colour and leaves messageLayout's visibility as it is.
        loadingContainer.setBackgroundColor(AppUtils.getColor(backgroundColor));
        iconImage.setBackgroundResource(iconResId);
        titleText.setText(AppUtils.getString(messageResId));
    }

    //隱藏載入容器
    public void hideLoadingContainer() {
        // Removes the bar and hides the container but leaves errorLayout untouched.
        if (progressBar != null) {
            removeView(progressBar);
        }
        loadingContainer.setVisibility(View.GONE);
    }

    //顯示載入容器
    public void showLoadingContainer() {
        // Message state: container shown, bar removed and error panel hidden.
        loadingContainer.setVisibility(View.VISIBLE);

        if (progressBar != null) {
            removeView(progressBar);
        }
        errorLayout.setVisibility(View.GONE);
    }

    //設定載入背景顏色
    public void setLoadingBackgroundColor(int colorResId) {
        // Colours this whole layout, behind both panels, whereas showMessage and updateMessage
        // colour only loadingContainer.
        setBackgroundColor(AppUtils.getColor(colorResId));
    }

    //設定重新整理監聽
    public void setRefreshTextViewListener(OnClickListener listener) {
        // The only place the refresh button gets a listener; a later call replaces the earlier
        // one.
        refreshButton.setOnClickListener(listener);
    }

    //設定提醒
    public void setRemind(boolean showRemind) {
        // true shows the container and hides the error panel; false hides the container and leaves
        // errorLayout as it was. The bar is removed either way.
        int visibility = showRemind ? View.VISIBLE : View.GONE;
        loadingContainer.setVisibility(visibility);

        if (progressBar != null) {
            removeView(progressBar);
        }

        if (showRemind) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    //更新進度條布局
    public void updateProgressBarLayout() {
        // Replaces the bar's centred params with horizontally centred ones placed 38% of the
        // content height from the top; for example a height of 2000 gives 760.0 before
        // AppUtils.ceilToInt. It does not attach the bar, so the new position applies once
        // showProgressBar adds it, or at once if it is already attached.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        // 設定上方邊距 = 螢幕高度 * (38 / 100.0)
        double topMarginPx = (DisplayConfig.contentWidths.height / 100.0) * 38.0;
        int topMargin = AppUtils.ceilToInt(topMarginPx);
        layoutParams.setMargins(0, topMargin, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        progressBar.setLayoutParams(layoutParams);
    }
}
