/*
 * Shows a bulletin strip that the user can dismiss. It has a header row with a notice icon, a
 * title the user can tap and a close area, and under it a bar whose height the caller sets. The
 * view starts hidden. setData asks PreferenceStore whether the bulletin should show and posts the
 * answer to a Handler, which then sets the visibility, title, link and close behavior. Each
 * visibility decision is reported to the optional VisibilityCallback. A close listener passed in
 * by the caller wins over the built-in close handling, whichever is set first.
 */
package app.order.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import app.navigation.ClickThrottle;
import app.navigation.LinkOpener;
import app.util2.AppUtils;
import app.util2.PreferenceStore;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Bulletin;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class BulletinView extends RelativeLayout {

    /**
     * Set once a caller supplies its own close listener. From then on handleMessage no longer
     * installs the built-in close listener, so the caller's listener is never overwritten.
     */
    private boolean closeOverridden = false;
    private RelativeLayout headerLayout;
    private RelativeLayout bottomBar;

    private ZalrirexImageView noticeIcon;
    private ZalrirexTextView titleText;
    private RelativeLayout closeArea;
    private ZalrirexImageView closeIcon;

    /**
     * Optional. notifyVisibility does nothing while it is null.
     */
    private VisibilityCallback visibleCallback;

    public interface VisibilityCallback {
        void onVisibilityChanged(boolean visible);
    }

    public BulletinView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The order of these calls matters. The bottom bar's BELOW rule reads the header's generated
     * id, and the title's RIGHT_OF rule reads the notice icon's id. The close icon is added inside
     * the close area. Each view that is referenced must therefore already exist. The view stays
     * GONE until a handled setData result says otherwise.
     */
    private void initViews() {
        createHeaderBar();
        createBottomBar();
        createNoticeIcon();
        createTitleText();
        createCloseArea();
        createCloseIcon();
        setVisibility(GONE);
    }

    /**
     * Reports the current visibility, not a change. handleMessage calls it after every decision,
     * even when the visibility was already the same.
     */
    private void notifyVisibility() {
        if (visibleCallback != null) {
            boolean visible = getVisibility() == VISIBLE;
            visibleCallback.onVisibilityChanged(visible);
        }
    }

    /**
     * A square tap target as tall as the header, pinned to the right edge. It makes the 14dp close
     * icon inside it easier to hit.
     */
    private void createCloseArea() {
        closeArea = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        AppUtils.getDimenPx(R.dimen.notify_height)
                        , AppUtils.getDimenPx(R.dimen.notify_height));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeArea.setLayoutParams(params);
        headerLayout.addView(closeArea);
    }

    private void createCloseIcon() {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        AppUtils.dpToPx(14)
                        , AppUtils.dpToPx(14));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        closeIcon = new ZalrirexImageView(getContext());
        closeIcon.setBackgroundResource(R.drawable.ic_close_deep_gray);
        closeIcon.setLayoutParams(params);
        closeArea.addView(closeIcon);
    }

    private void createNoticeIcon() {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        AppUtils.dpToPx(18)
                        , AppUtils.dpToPx(18));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        noticeIcon = new ZalrirexImageView(getContext());
        noticeIcon.setBackgroundResource(R.drawable.ic_notice);
        noticeIcon.setId(View.generateViewId());
        noticeIcon.setLayoutParams(params);
        headerLayout.addView(noticeIcon);
    }

    /**
     * It has no children and wraps its content, so it takes no height until setBottomMargin gives
     * it one.
     */
    private void createBottomBar() {
        bottomBar = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, headerLayout.getId());
        bottomBar.setLayoutParams(params);
        addView(bottomBar);
    }

    /**
     * Gets a generated id so the bottom bar can be placed BELOW it. Its height comes from
     * notify_height, the same value that sizes the close area's sides.
     */
    private void createHeaderBar() {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT
                        , AppUtils.getDimenPx(R.dimen.notify_height));
        headerLayout = new RelativeLayout(getContext());
        headerLayout.setId(View.generateViewId());
        headerLayout.setLayoutParams(params);
        headerLayout.setBackgroundColor(AppUtils.getColor(R.color.notify_background_color));
        headerLayout.setPadding(AppUtils.getDimenPx(R.dimen.margin_on_both_sides)
                , 0
                , AppUtils.getDimenPx(R.dimen.margin_on_both_sides)
                , 0);
        addView(headerLayout);
    }

    private void createTitleText() {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.RIGHT_OF, noticeIcon.getId());
        titleText = new ZalrirexTextView(getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
        titleText.setTextSize(AppUtils.getDimenPx(R.dimen.font_small));
        titleText.setLayoutParams(params);
        headerLayout.addView(titleText);
    }

    public void setBottomColor(int color) {
        bottomBar.setBackgroundColor(color);
    }

    /**
     * The value becomes the bar's height in dp, not a margin. For example, setBottomMargin(8)
     * makes the bar under the header 8dp tall.
     */
    public void setBottomMargin(int margin) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        params.height = AppUtils.dpToPx(margin);
        bottomBar.setLayoutParams(params);
    }

    /**
     * Takes effect whether it is called before or after setData. Before, the flag stops the
     * built-in listener from being installed. After, this call replaces that listener. The
     * caller's listener does not record the close in PreferenceStore.
     */
    public void setCloseOnClickListener(OnClickListener listener) {
        closeOverridden = true;
        closeArea.setOnClickListener(listener);
    }

    /**
     * Only starts the check; the view changes later, when the handler processes the posted result.
     * onFailure posts nothing, so the view keeps whatever state it had.
     */
    public void setData(final Bulletin bulletin) {
        PreferenceStore.Companion.shouldShowBulletin(bulletin, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isShow) {
                // The bulletin and the flag travel in a Bundle under the keys bulletin and isShow,
                // which handleMessage reads back. what 0 is the only code the handler acts on.
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putParcelable("bulletin", bulletin);
                bundle.putBoolean("isShow", isShow);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this view. The view updates below run on that thread, whichever thread the
     * store's callback answered on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Bundle bundle = msg.getData();
                final Bulletin bulletin = bundle.getParcelable("bulletin");
                boolean isShow = bundle.getBoolean("isShow");
                // The view is shown only when the bulletin exists, the store said to show it and
                // the title is non-empty. For example, a null title with isShow true still hides
                // the view, yet the link and close handling below are still set up.
                if (bulletin != null && isShow) {
                    if(bulletin.title!= null && !bulletin.title.isEmpty()) {
                        setVisibility(VISIBLE);
                        notifyVisibility();
                    }else{
                        setVisibility(GONE);
                        notifyVisibility();
                    }
                    titleText.setText(bulletin.title);
                    // Without a URL any earlier tap listener is removed.
                    if (bulletin.url != null && !bulletin.url.isEmpty()) {
                        titleText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ClickThrottle.allowSlowClick()) {
                                    new LinkOpener().open(getContext(), bulletin.url);
                                }
                            }
                        });
                    } else {
                        titleText.setOnClickListener(null);
                    }
                    if (!closeOverridden) {
                        closeArea.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Records the close before hiding the view. This is the only place
                                // in this view that calls markBulletinClosed.
                                PreferenceStore.Companion.markBulletinClosed(bulletin);
                                setVisibility(GONE);
                                notifyVisibility();
                            }
                        });
                    }
                }else {
                    setVisibility(GONE);
                    notifyVisibility();
                }
            }
        }
    };

    /**
     * Can be set at any time, but decisions made before it is set are not replayed.
     */
    public void setVisibleCallback(VisibilityCallback callback) {
        this.visibleCallback = callback;
    }
}
