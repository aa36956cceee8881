/*
 * Renders one magazine cell for a two-column list: a cover image, with a name and a one-line
 * description below it and a red "new" badge overlapping the cover's lower edge. The constructor
 * fixes imageWidth before building the children, because every builder sizes its views with it.
 * The children are built without column-specific placement; bind later applies left- or
 * right-column margins and alignment through setViewsLayoutParams, then fills in the model's data.
 * clearContent blanks a cell for reuse. release frees the cover and texts and nulls those fields,
 * after which the null checks in bind, clearContent and setViewOnClickListener turn those calls
 * into no-ops.
 */
package app.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MagazineListModel;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexLoadImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class MagazineItemView extends RelativeLayout {
    private ZalrirexLoadImageView coverImage;
    private ZalrirexTextView descriptionText;
    private ZalrirexTextView nameText;
    private RelativeLayout badgeContainer;
    private ZalrirexImageView unreadDot;
    private ZalrirexTextView unreadText;
    /**
     * The pixel width shared by the cover, name and description, set once in the constructor.
     */
    private int imageWidth;

    public MagazineItemView(Context context) {
        super(context);
        // The width left after two 28dp outer margins and a 21dp gap between columns, to be split
        // in half. For example, a 1080px width with dpToPx(28) = 84 and dpToPx(21) = 63 gives 1080
        // - 231 = 849, and 849 / 2.0 = 424.5 before ceilToInt.
        int totalWidth = DisplayConfig.contentWidths.width - (AppUtils.dpToPx(28) * 2 + AppUtils.dpToPx(21));
        imageWidth = AppUtils.ceilToInt(totalWidth / 2.0);
        initLayout();
    }

    private void initLayout() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
        // The cover must exist before the badge and name are built, since both are placed below it
        // by its id.
        coverImage = createCoverImage();
        this.addView(coverImage);
        badgeContainer = createBadgeContainer(coverImage.getId());
        this.addView(badgeContainer);
        // The dot is added before the text, so the text draws on top of it inside the badge.
        unreadDot = createUnreadDot();
        badgeContainer.addView(unreadDot);
        unreadText = createUnreadText();
        badgeContainer.addView(unreadText);
        nameText = createNameText(coverImage.getId());
        this.addView(nameText);
        // Built after nameText because it is placed below the name by id.
        descriptionText = createDescriptionText(nameText.getId());
        this.addView(descriptionText);
    }

    private ZalrirexLoadImageView createCoverImage() {
        ZalrirexLoadImageView loadImageView = new ZalrirexLoadImageView(getContext());
        loadImageView.setId(View.generateViewId());
        loadImageView.disableAnimation();
        loadImageView.setBackgroundResource(R.drawable.design_image_border);
        // The height follows the parent until bind passes the model's dimensions to setDataAspect.
        LayoutParams params = new LayoutParams(imageWidth, LayoutParams.MATCH_PARENT);
        loadImageView.setLayoutParams(params);
        return loadImageView;
    }

    private ZalrirexTextView createDescriptionText(int nameTextId) {
        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setId(View.generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        textView.setTextColor(AppUtils.getColor(R.color.deep_black));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Starts hidden; bind shows it only when the model carries a non-empty description.
        textView.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, nameTextId);
        textView.setLayoutParams(params);
        return textView;
    }

    private ZalrirexTextView createNameText(int coverImageId) {
        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setId(View.generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        textView.setTextColor(AppUtils.getColor(R.color.deep_black));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params = new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, coverImageId);
        textView.setLayoutParams(params);
        return textView;
    }

    private ZalrirexImageView createUnreadDot() {
        ZalrirexImageView imageView = new ZalrirexImageView(getContext());
        imageView.setId(View.generateViewId());
        imageView.setBackgroundResource(R.drawable.design_red_dot);
        // The same 38dp square as the badge container, so the dot fills it.
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(38), AppUtils.dpToPx(38));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        return imageView;
    }

    private ZalrirexTextView createUnreadText() {
        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setId(View.generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_small));
        textView.setTextColor(AppUtils.getColor(R.color.white));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(params);
        // A fixed label whose visibility bind ties to the dot's.
        textView.setText(AppUtils.getString(R.string.newx));
        return textView;
    }

    /**
     * Replaces the params set by the builders with column-specific ones. A left cell keeps its
     * views at the parent's left with a 28dp left margin. A right cell aligns them to the parent's
     * right with a 28dp right margin, mirroring the outer margin subtracted in the constructor.
     */
    private void setViewsLayoutParams(boolean isLeftColumn) {
        LayoutParams coverImageParams = new LayoutParams(imageWidth, LayoutParams.MATCH_PARENT);
        if (isLeftColumn) {
            coverImageParams.setMargins(AppUtils.ceilToInt(AppUtils.dpToPx(28)), 0, 0, 0);
        } else {
            coverImageParams.setMargins(0, 0, AppUtils.ceilToInt(AppUtils.dpToPx(28)), 0);
            coverImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        coverImage.setLayoutParams(coverImageParams);
        // The badge is left-aligned in both columns and only its left margin changes: 20dp for a
        // left cell, 3dp for a right cell. The CENTER_HORIZONTAL rule from createBadgeContainer is
        // dropped here.
        LayoutParams badgeContainerParams = new LayoutParams(AppUtils.dpToPx(38), AppUtils.dpToPx(38));
        badgeContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        badgeContainerParams.addRule(RelativeLayout.BELOW, coverImage.getId());
        if (isLeftColumn) {
            // The -30dp top margin pulls the 38dp badge up, so its upper 30dp sit over the cover's
            // bottom edge and 8dp hang below it.
            badgeContainerParams.setMargins(AppUtils.dpToPx(20), -AppUtils.dpToPx(30), 0, 0);
        } else {
            badgeContainerParams.setMargins(AppUtils.dpToPx(3), -AppUtils.dpToPx(30), 0, 0);
        }
        badgeContainer.setLayoutParams(badgeContainerParams);
        LayoutParams nameTextParams = new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT);
        nameTextParams.addRule(RelativeLayout.BELOW, coverImage.getId());
        if (isLeftColumn) {
            // A 10dp gap under the cover, with the same side margin as the cover so the text lines
            // up with the image.
            nameTextParams.setMargins(AppUtils.dpToPx(28), AppUtils.dpToPx(10), 0, 0);
        } else {
            nameTextParams.setMargins(0, AppUtils.dpToPx(10), AppUtils.dpToPx(28), 0);
            nameTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        nameText.setLayoutParams(nameTextParams);
        LayoutParams descriptionTextParams = new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT);
        descriptionTextParams.addRule(RelativeLayout.BELOW, nameText.getId());
        if (isLeftColumn) {
            // The description sits 2dp below the name, with the same side margin.
            descriptionTextParams.setMargins(AppUtils.dpToPx(28), AppUtils.dpToPx(2), 0, 0);
        } else {
            descriptionTextParams.setMargins(0, AppUtils.dpToPx(2), AppUtils.dpToPx(28), 0);
            descriptionTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        descriptionText.setLayoutParams(descriptionTextParams);
    }

    /**
     * Frees the cover's image and the dot, clears the texts, nulls those fields and detaches all
     * children. The null checks elsewhere make later calls do nothing.
     */
    public void release() {
        if (coverImage != null) {
            coverImage.recycleMainImage();
            coverImage.release();
            coverImage = null;
        }
        if (unreadDot != null) {
            unreadDot.recycle();
            unreadDot = null;
        }
        if (unreadText != null) {
            unreadText.setText(null);
            unreadText = null;
        }
        if (nameText != null) {
            nameText.setText(null);
            nameText = null;
        }
        if (descriptionText != null) {
            descriptionText.setText(null);
            descriptionText = null;
        }
        removeAllViews();
    }

    /**
     * Blanks a cell without detaching anything. The cover and dot go INVISIBLE, so they keep their
     * space; the cover loses its click listener; and the name and description are emptied. The
     * unread text is left as it is, and any exception is swallowed.
     */
    public void clearContent() {
        try {
            if (coverImage != null) {
                coverImage.setVisibility(View.INVISIBLE);
                // With the listener cleared, setViewOnClickListener must be called again for the
                // cover to respond to taps.
                coverImage.setOnClickListener(null);
            }
            if (unreadDot != null) {
                unreadDot.setVisibility(View.INVISIBLE);
            }
            if (nameText != null) {
                nameText.setText("");
            }
            if (descriptionText != null) {
                descriptionText.setText("");
            }
        } catch (Exception e) {
        }
    }

    public void bind(MagazineListModel magazineListModel, boolean isLeftColumn) {
        try {
            // The cover, and the column placement from setViewsLayoutParams, are updated only when
            // the model has a non-empty image and a positive width and height. Otherwise the cover
            // keeps its previous state, which is INVISIBLE after clearContent.
            if (coverImage != null && magazineListModel.image != null && !magazineListModel.image.isEmpty() && magazineListModel.width > 0 && magazineListModel.height > 0) {
                setViewsLayoutParams(isLeftColumn);
                coverImage.setVisibility(VISIBLE);
                // Passes the model's width and height along with imageWidth, the pixel width the
                // cover is laid out at.
                coverImage.setDataAspect(magazineListModel.image, magazineListModel.width, magazineListModel.height, imageWidth);
            }
            // The name and description are written only when non-empty; a missing value leaves
            // whatever text the view already holds, which is empty after clearContent.
            if (nameText != null && magazineListModel.name != null && !magazineListModel.name.isEmpty()) {
                nameText.setText(magazineListModel.name);
                nameText.setVisibility(VISIBLE);
            }
            if (descriptionText != null && magazineListModel.description != null && !magazineListModel.description.isEmpty()) {
                descriptionText.setText(magazineListModel.description);
                descriptionText.setVisibility(VISIBLE);
            }
            // The dot and label are shown together or removed together with GONE, driven only by
            // showUnread.
            if (unreadDot != null && unreadText != null) {
                if (magazineListModel.showUnread) {
                    unreadDot.setVisibility(View.VISIBLE);
                    unreadText.setVisibility(View.VISIBLE);
                } else {
                    unreadDot.setVisibility(View.GONE);
                    unreadText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A public builder for the 38dp badge holder, placed below the given view id and horizontally
     * centered; setViewsLayoutParams later replaces these params.
     */
    public RelativeLayout createBadgeContainer(int coverImageId) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(38), AppUtils.dpToPx(38));
        params.addRule(RelativeLayout.BELOW, coverImageId);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(params);
        return relativeLayout;
    }


    /**
     * Only the cover receives the listener; taps on the name, description and badge are not wired
     * here.
     */
    public void setViewOnClickListener(OnClickListener listener) {
        if (coverImage != null) {
            coverImage.setOnClickListener(listener);
        }
    }
}
