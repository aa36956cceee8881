/*
 * Lays out a product bottom bar in code: a row of equal-width icon-with-label slots (home, an
 * optional customer-service slot, cart, favorite), then a wide add button that fills the rest of
 * the row. init reads the PRF_PRE_SALE_CUSTOM preference once, which decides both the slot width
 * and whether the extra slot exists. It then builds each slot right of the previous one's id, so
 * the setup calls must run in order. Public methods attach click listeners, set the cart badge
 * count and the favorite drawable, and play two-step scale animations. clearViews releases the
 * icons and removes all children; afterwards the null-guarded setters do nothing.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_view.CounterImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.Preferences;
import config.DisplayConfig;

public class ProductActionBar extends RelativeLayout {

    /**
     * A 1 dp line across the full width at the top of the bar.
     */
    private RelativeLayout dividerLine;
    private RelativeLayout homeContainer;
    private RelativeLayout onlineContainer;
    private RelativeLayout favoriteContainer;
    private RelativeLayout cartContainer;

    private CounterImageView homeIcon;
    private CounterImageView onlineIcon;
    private ZalrirexImageView favoriteIcon;
    private CounterImageView cartIcon;

    private ZalrirexTextView homeLabel;
    private ZalrirexTextView onlineLabel;
    private ZalrirexTextView favoriteLabel;
    private ZalrirexTextView cartLabel;

    /**
     * Rounded button that takes whatever width is left after the icon slots.
     */
    private ZalrirexTextView addButton;

    /**
     * Loaded from preferences in init; when true, the customer-service slot is built and the cart
     * is chained after it instead of after home.
     */
    private boolean preSale = false;
    // Width of each icon button as a percentage of the screen width
    private double contentTextSize = 14;

    public ProductActionBar(Context context) {
        super(context);
        init();
    }

    /**
     * Releases each icon's image and drops the references, then removes every child. Afterwards
     * the listener setters, which check for null, become no-ops, and the running animation
     * callbacks skip their null icon.
     */
    public void clearViews() {

        homeContainer = null;
        if (homeIcon != null) {
            // Clears the image before calling release on the icon.
            homeIcon.setImage(0);
            homeIcon.release();
            homeIcon = null;
        }

        onlineContainer = null;
        if (onlineIcon != null) {
            onlineIcon.setImage(0);
            onlineIcon.release();
            onlineIcon = null;
        }

        favoriteContainer = null;
        if (favoriteIcon != null) {
            favoriteIcon.setBackgroundResource(0);
            favoriteIcon.release();
            favoriteIcon = null;
        }

        cartContainer = null;
        if (cartIcon != null) {
            cartIcon.setImage(0);
            cartIcon.release();
            cartIcon = null;
        }

        if (addButton != null) {
            addButton.setText(null);
            addButton = null;
        }

        if (dividerLine != null) {
            dividerLine.removeAllViews();
            dividerLine = null;
        }

        // Removes all children, including the labels and the divider, from this bar.
        removeAllViews();
    }

    /**
     * Returns the cart slot's left edge plus half a slot width. With a content width of 1080 and
     * 17%, that is left + ceil(1080 / 100 * 17 / 2) = left + 92. getLeft is only meaningful once
     * the bar has been laid out.
     */
    public int getCartRelativeLayoutCenterX() {

        return cartContainer.getLeft()
                + AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * contentTextSize / 2);
    }

    /**
     * Waits 500 ms, then scales the cart image up to 1.2 around its center over 300 ms. When that
     * ends, it scales back to 1.0 over another 300 ms, so the whole effect ends about 1.1 s after
     * the call.
     */
    public void playCartAnimation() {

        final int duration = 300;
        final int delayDuration = 500;

        // A no-argument Handler posts to the calling thread's Looper, so this must be called from
        // a thread that has one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                try {

                    // Created before the first phase starts so the end listener below can start
                    // it; its scale values begin where the first phase ends.
                    final ScaleAnimation settleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

                    settleAnimation.setInterpolator(new OvershootInterpolator());
                    settleAnimation.setDuration(duration);
                    settleAnimation.setRepeatCount(0);

                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationEnd(android.view.animation.Animation animation) {

                            if (cartIcon != null) {
                                // Null check covers clearViews running while the first phase
                                // plays.
                                cartIcon.getImage().startAnimation(settleAnimation);
                            }
                        }

                        public void onAnimationRepeat(android.view.animation.Animation animation) {

                        }

                        public void onAnimationStart(android.view.animation.Animation animation) {

                        }
                    });

                    scaleAnimation.setInterpolator(new OvershootInterpolator());
                    scaleAnimation.setDuration(duration);
                    scaleAnimation.setRepeatCount(0);
                    // fillAfter keeps the image at 1.2 after the first phase, so there is no snap
                    // back to 1.0 before the settle phase starts.
                    scaleAnimation.setFillAfter(true);

                    // If clearViews ran during the 500 ms delay, cartIcon is null here and the
                    // exception is swallowed by the catch below.
                    cartIcon.getImage().startAnimation(scaleAnimation);
                }
                catch (Exception exception) {
                }
            }
        }, delayDuration);
    }

    /**
     * Scales the favorite icon up and back like the cart animation, but with no delay. The
     * drawable swaps at the start of the settle phase, so the new image appears while the icon is
     * at its largest.
     */
    public void playFavoriteAnimation(final boolean filled) {

        final ScaleAnimation settleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        settleAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(android.view.animation.Animation animation) {

                // The fill change happens here, 300 ms after the call, rather than right away.
                setFavoriteFill(filled);
            }

            public void onAnimationEnd(android.view.animation.Animation animation) {

            }

            public void onAnimationRepeat(android.view.animation.Animation animation) {

            }
        });

        settleAnimation.setInterpolator(new OvershootInterpolator());
        settleAnimation.setDuration(300);
        settleAnimation.setRepeatCount(0);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(android.view.animation.Animation animation) {

                if (favoriteIcon != null) {
                    favoriteIcon.startAnimation(settleAnimation);
                }
            }

            public void onAnimationRepeat(android.view.animation.Animation animation) {

            }

            public void onAnimationStart(android.view.animation.Animation animation) {

            }
        });

        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setDuration(300);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);

        // Unlike the cart animation, this call has no try and no null check on favoriteIcon.
        favoriteIcon.startAnimation(scaleAnimation);
    }

    public void setAddOnClickListener(OnClickListener listener) {

        if (addButton != null)
            addButton.setOnClickListener(listener);
    }

    public void setCartOnClickListener(OnClickListener listener) {

        // The same listener goes on both the slot container and its icon, so a tap on either
        // reaches it.
        if (cartContainer != null && cartIcon != null) {
            cartContainer.setOnClickListener(listener);
            cartIcon.setOnClickListener(listener);
        }
    }

    public void setFavoriteFill(boolean filled) {

        // Swaps between the filled and gray favorite drawables; the icon uses its background, not
        // an image source.
        favoriteIcon.setBackgroundResource(filled ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_gray);
    }

    public void setFavoriteOnClickListener(OnClickListener listener) {

        if (favoriteContainer != null && favoriteIcon != null) {
            favoriteContainer.setOnClickListener(listener);
            favoriteIcon.setOnClickListener(listener);
        }
    }

    public void setHomeOnClickListener(OnClickListener listener) {

        if (homeContainer != null && homeIcon != null) {
            homeContainer.setOnClickListener(listener);
            homeIcon.setOnClickListener(listener);
        }
    }

    public void setOnlineOnClickListener(OnClickListener listener) {

        if (onlineContainer != null && onlineIcon != null) {
            onlineContainer.setOnClickListener(listener);
            onlineIcon.setOnClickListener(listener);
        }
    }

    public void setShoppingCartCount(int count) {

        // Passes the count straight to the cart icon's badge.
        cartIcon.setValue(count);
    }

    private void init() {

        preSale = Preferences.getBoolean("PRF_PRE_SALE_CUSTOM");

        // Slot width as a percentage of DisplayConfig.contentWidths.width: four slots at 14% in
        // pre-sale mode, otherwise three at 17%. Either way the slots take 51-56% of the width
        // before the add button.
        contentTextSize = preSale ? 14 : 17;

        setupBackground();
        // Order is required by the RIGHT_OF chain: home, the optional online slot, cart, favorite,
        // then the add button right of favorite. The divider is added after the slots, so it draws
        // over them.
        setupHomeButton();

        if (preSale)
            setupOnlineButton();

        setupCartButton();
        setupFavoriteButton();
        setupDivider();
        setupAddButton();
    }

    private void setupAddButton() {

        addButton = new ZalrirexTextView(getContext());
        addButton.setId(generateViewId());
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(AppUtils.isSmallScreen() ? R.dimen.font_small : R.dimen.font_xs_large));
        addButton.setGravity(Gravity.CENTER);
        addButton.setTextColor(AppUtils.getColor(R.color.white));
        addButton.setBackground(AppUtils.createRoundedDrawable(R.color.zalrirex_brown, R.dimen.button_height));
        addButton.setText(AppUtils.getString(R.string.add_shopping_cart));
        // MATCH_PARENT width plus RIGHT_OF makes the button span from the favorite slot to the
        // right edge, less the side margin. Its height is button_height, with 7.5 dp above and
        // below.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.button_height));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, favoriteContainer.getId());
        layoutParams.setMargins(0, AppUtils.dpToPx(7.5f), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(7.5f));
        addButton.setLayoutParams(layoutParams);

        addView(addButton);
    }

    private void setupBackground() {

        setBackgroundColor(AppUtils.getColor(R.color.light_gray_line));
    }

    private void setupCartButton() {

        cartContainer = new RelativeLayout(getContext());
        cartContainer.setId(generateViewId());

        // On a content width of 1080, the slot is 151.2 → 152 px in pre-sale mode and 183.6 → 184
        // px otherwise.
        int containerWidth = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * contentTextSize);

        layoutParams = new RelativeLayout.LayoutParams(containerWidth, LayoutParams.MATCH_PARENT);
        // onlineContainer exists only when preSale is true, and that same flag picks it here, so
        // the chosen container is never null.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, (preSale ? onlineContainer : homeContainer).getId());
        cartContainer.setLayoutParams(layoutParams);

        addView(cartContainer);

        // An unnamed wrapper centered in the slot, holding the icon with its label below, so the
        // pair is centered as one unit.
        RelativeLayout tempContainer = new RelativeLayout(getContext());

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tempContainer.setLayoutParams(layoutParams);

        cartContainer.addView(tempContainer);

        cartIcon = new CounterImageView(getContext());
        cartIcon.setId(generateViewId());
        // Badge styling for the cart count: a red circle background with white text.
        cartIcon.setTextViewBackgroundColor(R.drawable.design_circle_red);
        cartIcon.setImage(R.drawable.ic_shopping_cart_black);
        cartIcon.setTextViewColor(R.color.white);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(1), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cartIcon.setLayoutParams(layoutParams);

        tempContainer.addView(cartIcon);

        cartLabel = new ZalrirexTextView(getContext());
        cartLabel.setId(generateViewId());
        cartLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_small));
        cartLabel.setTextColor(AppUtils.getColor(R.color.black));
        cartLabel.setSingleLine(true);
        cartLabel.setText(AppUtils.getString(R.string.member_shopping_cart));

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The label sits under the icon, and both are centered horizontally in the wrapper.
        layoutParams.addRule(RelativeLayout.BELOW, cartIcon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cartLabel.setLayoutParams(layoutParams);

        tempContainer.addView(cartLabel);
    }

    private void setupFavoriteButton() {

        favoriteContainer = new RelativeLayout(getContext());
        favoriteContainer.setId(generateViewId());

        int containerWidth = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * contentTextSize);

        layoutParams = new RelativeLayout.LayoutParams(containerWidth, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, cartContainer.getId());
        favoriteContainer.setLayoutParams(layoutParams);

        addView(favoriteContainer);

        RelativeLayout tempContainer = new RelativeLayout(getContext());

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tempContainer.setLayoutParams(layoutParams);

        favoriteContainer.addView(tempContainer);

        favoriteIcon = new ZalrirexImageView(getContext());
        favoriteIcon.setId(generateViewId());
        // Starts with the gray drawable; setFavoriteFill and playFavoriteAnimation switch it
        // later.
        favoriteIcon.setBackgroundResource(R.drawable.ic_favorite_gray);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(1), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        favoriteIcon.setLayoutParams(layoutParams);

        tempContainer.addView(favoriteIcon);

        favoriteLabel = new ZalrirexTextView(getContext());
        favoriteLabel.setId(generateViewId());
        favoriteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_small));
        favoriteLabel.setTextColor(AppUtils.getColor(R.color.black));
        favoriteLabel.setSingleLine(true);
        favoriteLabel.setText(AppUtils.getString(R.string.member_favorite));

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Unlike the other slots, the favorite label also gets a 1 dp gap above it.
        layoutParams.setMargins(0, AppUtils.dpToPx(1), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, favoriteIcon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        favoriteLabel.setLayoutParams(layoutParams);

        tempContainer.addView(favoriteLabel);
    }

    private void setupHomeButton() {

        homeContainer = new RelativeLayout(getContext());
        homeContainer.setId(generateViewId());

        // Home is the first slot, so its params have no RIGHT_OF rule and it starts at the left
        // edge.
        int containerWidth = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * contentTextSize);

        layoutParams = new RelativeLayout.LayoutParams(containerWidth, LayoutParams.MATCH_PARENT);
        homeContainer.setLayoutParams(layoutParams);

        addView(homeContainer);

        RelativeLayout tempContainer = new RelativeLayout(getContext());

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tempContainer.setLayoutParams(layoutParams);

        homeContainer.addView(tempContainer);

        homeIcon = new CounterImageView(getContext());
        homeIcon.setId(generateViewId());
        homeIcon.setImage(R.drawable.ic_home_black);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(1), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        homeIcon.setLayoutParams(layoutParams);

        tempContainer.addView(homeIcon);

        homeLabel = new ZalrirexTextView(getContext());
        homeLabel.setId(generateViewId());
        homeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_small));
        homeLabel.setTextColor(AppUtils.getColor(R.color.black));
        homeLabel.setSingleLine(true);
        homeLabel.setText(AppUtils.getString(R.string.bottom_home));

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, homeIcon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        homeLabel.setLayoutParams(layoutParams);

        tempContainer.addView(homeLabel);
    }

    private void setupDivider() {

        dividerLine = new RelativeLayout(getContext());
        dividerLine.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        // With no position rules the line sits at the top of the bar, spanning its full width.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        dividerLine.setLayoutParams(layoutParams);

        addView(dividerLine);
    }

    /**
     * Shared working field; every setup step assigns a fresh instance before applying it to one
     * view.
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Runs only in pre-sale mode; it places the slot right of home, and the cart then chains after
     * it.
     */
    private void setupOnlineButton() {

        onlineContainer = new RelativeLayout(getContext());
        onlineContainer.setId(generateViewId());

        int containerWidth = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * contentTextSize);

        layoutParams = new RelativeLayout.LayoutParams(containerWidth, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, homeContainer.getId());
        onlineContainer.setLayoutParams(layoutParams);

        addView(onlineContainer);

        RelativeLayout tempContainer = new RelativeLayout(getContext());

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tempContainer.setLayoutParams(layoutParams);

        onlineContainer.addView(tempContainer);

        onlineIcon = new CounterImageView(getContext());
        onlineIcon.setId(generateViewId());
        onlineIcon.setImage(
                R.drawable.ic_user_cs
        );

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(1), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        onlineIcon.setLayoutParams(layoutParams);

        tempContainer.addView(onlineIcon);

        onlineLabel = new ZalrirexTextView(getContext());
        onlineLabel.setId(generateViewId());
        onlineLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_small));
        onlineLabel.setTextColor(AppUtils.getColor(R.color.black));
        onlineLabel.setSingleLine(true);
        onlineLabel.setText(AppUtils.getString(R.string.tab_bar_cs));

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, onlineIcon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        onlineLabel.setLayoutParams(layoutParams);

        tempContainer.addView(onlineLabel);
    }
}
