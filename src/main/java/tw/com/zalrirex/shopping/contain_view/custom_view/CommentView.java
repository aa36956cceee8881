/*
 * Builds, in code, a comment-entry block for one ordered product: a header with a square product
 * image and name and info lines beside it, a text box limited to 300 characters, a length counter
 * and a divider. A TextWatcher on the box rewrites the counter as "n/300" on each change. setData
 * fills the header and the box from an OrderCommentDetailItem. reset removes every child and runs
 * initViews again, replacing all view fields with fresh views.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OrderCommentDetailItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class CommentView extends RelativeLayout {
    private ZalrirexTextView nameText, infoText, lengthText;
    private RelativeLayout headerLayout, textLayout;
    private ZalrirexLoadImageView productImage;
    private ZalrirexEditText editText;
    private RelativeLayout dividerLine;

    /**
     * Gap in dp between the name and info lines and around the counter.
     */
    private int margin = 5;

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        initBackground();

        addHeaderLayout();

        addProductImage();

        addTextLayout();

            addNameText();

            addInfoText();

        addEditText();

        addLengthText();

        addDivider();
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addHeaderLayout() {
        Context context = getContext();

        headerLayout = new RelativeLayout(context);
        headerLayout.setId(RelativeLayout.generateViewId());

        int width = LayoutParams.MATCH_PARENT;
        // Header height is 30% of the content width, rounded up; for example 1080 gives 324.
        int height = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 30.0);

        LayoutParams layoutParams = new LayoutParams(width, height);
        headerLayout.setLayoutParams(layoutParams);

        addView(headerLayout);
    }

    private void addProductImage() {
        Context context = getContext();

        productImage = new ZalrirexLoadImageView(context);
        productImage.setId(RelativeLayout.generateViewId());

        // Image side is 20.83% of the content width, rounded up; for example 1080 gives 224.964
        // and so 225. It is centred vertically in the header and inset by the side margin.
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 20.83);
        int height = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 20.83);

        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        productImage.setLayoutParams(layoutParams);

        headerLayout.addView(productImage);
    }

    private void addTextLayout() {
        Context context = getContext();

        textLayout = new RelativeLayout(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, productImage.getId());
        // ALIGN_TOP starts the name line level with the image's top edge instead of the header's.
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, productImage.getId());
        textLayout.setLayoutParams(layoutParams);

        headerLayout.addView(textLayout);
    }

    private void addNameText() {
        Context context = getContext();

        nameText = new ZalrirexTextView(context);
        nameText.setId(RelativeLayout.generateViewId());
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        nameText.setTextColor(AppUtils.getColor(R.color.black));
        nameText.setMaxLines(1);
        nameText.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameText.setLayoutParams(layoutParams);

        textLayout.addView(nameText);
    }

    private void addInfoText() {
        Context context = getContext();

        infoText = new ZalrirexTextView(context);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        infoText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        infoText.setMaxLines(1);
        infoText.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(margin),0,0);
        layoutParams.addRule(RelativeLayout.BELOW, nameText.getId());
        infoText.setLayoutParams(layoutParams);

        textLayout.addView(infoText);
    }

    private void addEditText() {
        Context context = getContext();

        editText = new ZalrirexEditText(context);
        editText.setId(RelativeLayout.generateViewId());
        editText.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        editText.setTextColor(AppUtils.getColor(R.color.black));
        editText.setHintTextColor(AppUtils.getColor(R.color.gray));
        // The 300 cap must match the "/300" text built in setLength, or the counter will show the
        // wrong limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        editText.setGravity(Gravity.LEFT);

        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        int height = AppUtils.dpToPx(80);

        LayoutParams layoutParams = new LayoutParams(width, height);
        // The negative top margin pulls the box 10 dp up into the bottom of the header.
        layoutParams.setMargins(0, -AppUtils.dpToPx(10),0,0);
        layoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        editText.setLayoutParams(layoutParams);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the editText field rather than s, so it reports whichever view the field
                // holds at that moment; any exception is dropped so a failed counter update does
                // not interrupt typing.
                try {
                    setLength(editText.getText().length());
                }
                catch (Exception exp) {}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addView(editText);
    }

    private void addLengthText() {
        Context context = getContext();

        lengthText = new ZalrirexTextView(context);
        lengthText.setId(RelativeLayout.generateViewId());
        lengthText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_small));
        lengthText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        lengthText.setMaxLines(1);
        lengthText.setGravity(Gravity.RIGHT);

        // Same width as the box and right-aligned text, so the count ends at the box's right edge.
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);

        LayoutParams layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(margin),0,AppUtils.dpToPx(margin));
        layoutParams.addRule(RelativeLayout.BELOW, editText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lengthText.setLayoutParams(layoutParams);

        addView(lengthText);
    }

    private void addDivider() {
        Context context = getContext();

        dividerLine = new RelativeLayout(context);
        dividerLine.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        int height = AppUtils.dpToPx(1);

        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.BELOW, lengthText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dividerLine.setLayoutParams(layoutParams);

        addView(dividerLine);
    }

    private void setLength(int length) {
        // addEditText registers the watcher before addLengthText runs, so lengthText can still be
        // null here; the check turns that early update into a no-op.
        if(lengthText != null) {
            lengthText.setText(length + "/300");
        }
    }

    public void reset() {
        // Every child is discarded, so a reference obtained earlier from getEditText points at a
        // detached view. setData can only disable the box, so reset is how a caller gets an
        // enabled, empty one back.
        this.removeAllViews();

        initViews();
    }

    public void setData(OrderCommentDetailItem item, boolean isFailure) {
        try {
            // All steps share one try, so an exception stops the rest without any signal; a
            // failure here, for example, leaves the name, info and text box unset.
            productImage.setData(item.image);
            nameText.setText(item.name);
            infoText.setText(item.info);

            // A completed comment gets a disabled box and no new hint. Otherwise isFailure false
            // picks zalrirex_comment_remind_same and true picks zalrirex_comment_remind.
            if(item.isCompleted) {
                editText.setEnabled(false);
            }
            else {
                editText.setHint(AppUtils.getString(!isFailure ? R.string.zalrirex_comment_remind_same : R.string.zalrirex_comment_remind));
            }
            editText.setText(item.content);
            // With a null content, setText clears the box and then length() throws, so the counter
            // keeps its previous text.
            setLength(item.content.length());
        }
        catch (Exception exp) {}
    }

    public ZalrirexEditText getEditText() {
        return editText;
    }

    public void hideDivider() {
        // The divider is rebuilt visible by reset, so call this again after a reset.
        dividerLine.setVisibility(GONE);
    }
}
