package app.order.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Random;

import config.FormFieldConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

/**
 * Single reusable form field: optional label, styled input, optional suffix view
 * (clear, password toggle, verification code), and an optional bottom divider.
 * Driven by a {@link FormFieldConfig}.
 */
public class FormFieldView extends RelativeLayout {

    /**
     * Created once in buildLayout; every public accessor below dereferences it.
     */
    private ZalrirexEditText editText;
    /**
     * Set by whichever trailing builder runs. It stays null for read-only and VERIFICATION fields,
     * so getClearImageView() can return null for them.
     */
    private ZalrirexImageView clearImageView;
    /**
     * When true the text is masked with PasswordTransformationMethod and the eye shows ic_eyehide.
     * createPasswordToggleLayout resets it to true to match the masked password input type it
     * starts with.
     */
    private boolean passwordVisible = true;

    public FormFieldView(Context context, FormFieldConfig config) {
        super(context);
        buildLayout(config);
    }

    /** Builds the field tree: root -> centered container -> [label] + edit + [suffix] (+ divider). */
    private void buildLayout(FormFieldConfig c) {
        setupRoot(c.height, c.belowId);
        if (c.topMargin != null) {
            ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin = c.topMargin;
        }

        RelativeLayout container = createCenteredContainer();
        addView(container);

        // Stays null without a positive label resource; the edit text is then sized without
        // subtracting any label width.
        Integer labelId = null;
        if (c.labelRes != null && c.labelRes > 0) {
            ZalrirexTextView label = createLabelView(c.labelRes, c.labelColorRes, c.labelSizeRes, c.labelWidth, c.autoWidth);
            labelId = label.getId();
            container.addView(label);
        }

        // Must be built before the trailing view, which anchors RIGHT_OF this edit text's
        // generated id.
        editText = createEditText(labelId, c);
        container.addView(editText);

        // Read-only fields get no trailing view; createEditText also drops their reserved right
        // margin to 0.
        if (!c.readOnly) {
            container.addView(createTrailingView(c.inputType, editText, c.autoWidth));
        }

        // Added to the root rather than the centered container so it can align to the root's
        // bottom edge.
        if (c.showDivider) {
            addView(createDivider(c.dividerWidth));
        }
    }

    /** Toggle the visibility of the password field */
    private void togglePasswordVisibility(ZalrirexImageView eyeImage, ZalrirexEditText editText, View view) {
        // Toggle the password visibility status
        passwordVisible = !passwordVisible;

        // Change the eye icon based on the password visibility status
        eyeImage.setImageResource(passwordVisible ? R.drawable.ic_eyehide : R.drawable.ic_eyeshow);

        // Switch between seeing and hiding the password
        editText.setTransformationMethod(passwordVisible ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());

        // Place the cursor at the end of the text
        editText.setSelection(editText.getText().length());
    }

    private RelativeLayout createCenteredContainer() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout container = new RelativeLayout(getContext());
        container.setLayoutParams(params);
        return container;
    }

    /** Creates a clear button that resets the text in the bound EditText */
    private RelativeLayout createClearButton(ZalrirexEditText bindingEditText, boolean autoWidth) {
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setId(View.generateViewId());
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindingEditText.setText("");
            }
        });
        // A 26dp tap area around a 16dp icon; createEditText reserves 26dp plus the 5dp gap for it
        // by default.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(26), AppUtils.dpToPx(26));
        // When autoWidth is set, the button pins to the parent's right edge inside the side margin;
        // otherwise it follows the edit text with a 5dp gap.
        if (! autoWidth) {
            layoutParams.setMargins(AppUtils.dpToPx(5), 0, 0, 0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, bindingEditText.getId());
        } else {
            layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.clearImageView = new ZalrirexImageView(getContext());
        this.clearImageView.setId(View.generateViewId());
        this.clearImageView.setImageResource(R.drawable.ic_search_clear);
        this.clearImageView.setVisibility(INVISIBLE);
        this.clearImageView.setLayoutParams(iconParams);
        this.clearImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindingEditText.setText("");
            }
        });
        // Shows the icon whenever there is text, focused or not, so a programmatic setText also
        // reveals it.
        bindingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (bindingEditText.length() != 0) {
                    clearImageView.setVisibility(VISIBLE);
                } else {
                    clearImageView.setVisibility(INVISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        bindingEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only show clear button when field has text AND has focus
                if (hasFocus && bindingEditText.length() != 0) {
                    clearImageView.setVisibility(VISIBLE);
                } else {
                    clearImageView.setVisibility(INVISIBLE);
                }
            }
        });
        layout.addView(this.clearImageView);
        return layout;
    }

    /** Creates the main text input with per-type keyboard, length and filter rules */
    private ZalrirexEditText createEditText(Integer labelId, FormFieldConfig c) {
        ZalrirexEditText editText = new ZalrirexEditText(getContext());
        editText.setId(View.generateViewId());
        editText.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.textSize != null ? c.textSize : AppUtils.getDimenPx(c.textSizeRes));
        editText.setTextColor(AppUtils.getColor(c.textColorRes));
        editText.setHintTextColor(AppUtils.getColor(c.hintColorRes));
        editText.setSingleLine(true);

        if (c.hintRes != null && c.hintRes > 0) {
            editText.setHint(AppUtils.getString(c.hintRes));
            // The hint otherwise takes the size of the text.
            if (c.hintSizeRes != null) {
                SpannableString hint = new SpannableString(editText.getHint());
                hint.setSpan(new AbsoluteSizeSpan(AppUtils.getDimenPx(c.hintSizeRes), true), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                editText.setHint(hint);
            }
        }

        // Default room on the right for the clear button: its 26dp box plus its 5dp gap.
        int rightMargin = AppUtils.dpToPx(26) + AppUtils.dpToPx(5);
        // Kept by the types that set no limit of their own: MOBILE_BARCODE and
        // BUSINESS_REGISTRATION_NUMBER.
        int maxLength = 8;

        // Configure input type, length limit, and right margin based on inputType
        switch (c.inputType) {
            case EMAIL:
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                maxLength = 100;
                break;
            case PASSWORD:
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                maxLength = 20;
                // Room for two 26dp buttons (clear and eye) and two 5dp gaps, 62dp in total.
                rightMargin = AppUtils.dpToPx(26) + AppUtils.dpToPx(5) + AppUtils.dpToPx(5) + AppUtils.dpToPx(26);
                break;
            case VERIFICATION:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Four characters fit the longest code createVerificationCodeView can show.
                maxLength = 4;
                // Matches the verification code view: 70dp wide with a 5dp left margin.
                rightMargin = AppUtils.dpToPx(70) + AppUtils.dpToPx(5);
                break;
            case MOBILE_BARCODE:
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                break;
            case ONLY_ENGLISH_NUMBER:
                editText.setKeyListener(new DigitsKeyListener() {
                    @Override
                    protected char[] getAcceptedChars() {
                        // The key listener accepts only uppercase A to Z and the digits; lowercase
                        // letters are outside this set.
                        return "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }
                });
                maxLength = 100;
                break;
            case ONLY_NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                maxLength = 20;
                break;
            case MOBILE_PHONE:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                maxLength = 10;
                break;
            case BUSINESS_REGISTRATION_NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case PASSWORD_NO_EYE:
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                maxLength = 20;
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                maxLength = 50;
                break;
        }

        // A positive config limit overrides the per-type default; null or a value of 0 or less
        // keeps the default.
        if (c.maxLength != null && c.maxLength > 0) {
            maxLength = c.maxLength;
        }

        // setFilters replaces every filter already on the view, so the length limit has to travel
        // in this same array.
        ArrayList<InputFilter> filters = new ArrayList<>();
        filters.add(new InputFilter.LengthFilter(maxLength));

        if (c.allCaps) {
            filters.add(new InputFilter.AllCaps());
        }
        editText.setFilters(filters.toArray(new InputFilter[filters.size()]));

        // Read-only inputs accept no input and reserve no room for a trailing view
        if (c.readOnly) {
            editText.setEnabled(false);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
            rightMargin = 0;
        }
        // A config width of null or 0 becomes the screen width minus the side margins.
        editText.setLayoutParams(createEditTextParams(c.inputWidth != null ? c.inputWidth : c.width, labelId, c.labelWidth, rightMargin, c.autoWidth, c.leftMargin));
        return editText;
    }

    /** Creates layout parameters for the input field, adjusting for label and suffix size */
    private RelativeLayout.LayoutParams createEditTextParams(Integer width, Integer labelId, Integer labelWidth, int rightMargin, boolean autoWidth, Integer leftMargin) {
        RelativeLayout.LayoutParams editTextParams;

        // Calculate default editText width (screen width minus margins)
        int defaultEditTextWidth = AppUtils.ceilToInt(AppUtils.getScreenSize().width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d);

        // Use default width if width parameter is null or zero
        if (width == null || width == 0) {
            width = defaultEditTextWidth;
        }

        if (labelId != null && labelId > 0) {
            // Label width falls back to 90dp when not set
            Integer labelW = labelWidth == null || labelWidth <= 0 ? Integer.valueOf(90) : labelWidth;
            // The 90dp fallback must match createLabelView so the subtracted width equals the
            // label's real width. In fixed mode the input gets the width minus the label and the
            // trailing reserve. For example, with a 1000px width, a 90dp label and a 31dp reserve
            // at 3x density: 1000 - (270 + 93) = 637px. autoWidth uses MATCH_PARENT (-1) and
            // relies on the margins instead. Height -1 fills the container.
            editTextParams = new RelativeLayout.LayoutParams(autoWidth ? RelativeLayout.LayoutParams.MATCH_PARENT : width - (AppUtils.dpToPx(labelW) + rightMargin), RelativeLayout.LayoutParams.MATCH_PARENT);

            if (autoWidth) {
                // leftMargin is unboxed here, so autoWidth fields with a label need it set. The
                // right margin adds the trailing reserve to it.
                editTextParams.setMargins(leftMargin, 0, leftMargin + rightMargin, 0);
            }
            editTextParams.addRule(RelativeLayout.RIGHT_OF, labelId);
        } else {
            // Without a label, autoWidth has no effect: the input takes the width minus the
            // trailing reserve.
            editTextParams = new RelativeLayout.LayoutParams(width - rightMargin, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        // Center the EditText vertically
        editTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        return editTextParams;
    }

    /** Picks and builds the trailing suffix for the given input type (password toggle, verification, clear) */
    private View createTrailingView(tw.com.zalrirex.shopping.enum_package.InputType type, ZalrirexEditText editText, boolean autoWidth) {
        // PASSWORD_NO_EYE and every other editable type fall through to the plain clear button.
        if (type == tw.com.zalrirex.shopping.enum_package.InputType.PASSWORD) {
            return createPasswordToggleLayout(editText);
        } else if (type == tw.com.zalrirex.shopping.enum_package.InputType.VERIFICATION) {
            return createVerificationCodeView(editText.getId());
        } else {
            return createClearButton(editText, autoWidth);
        }
    }

    /** Creates the suffix area with both a clear button and a show/hide-password toggle */
    private View createPasswordToggleLayout(ZalrirexEditText editText) {
        Context context = getContext();
        // Masked starting state, matching the ic_eyehide image set on the eye below.
        passwordVisible = true;
        RelativeLayout layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, editText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.setLayoutParams(layoutParams);

        RelativeLayout buttonClear = new RelativeLayout(getContext());
        buttonClear.setId(View.generateViewId());
        buttonClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(26), AppUtils.dpToPx(26));
        clearParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonClear.setLayoutParams(clearParams);
        layout.addView(buttonClear);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.clearImageView = new ZalrirexImageView(getContext());
        this.clearImageView.setId(View.generateViewId());
        this.clearImageView.setImageResource(R.drawable.ic_search_clear);
        this.clearImageView.setVisibility(INVISIBLE);
        this.clearImageView.setLayoutParams(iconParams);
        this.clearImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        // Unlike createClearButton there is no focus listener here, so the icon shows whenever the
        // field has text.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editText.length() != 0) {
                    clearImageView.setVisibility(VISIBLE);
                } else {
                    clearImageView.setVisibility(INVISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        buttonClear.addView(this.clearImageView);

        RelativeLayout.LayoutParams eyeParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(26), AppUtils.dpToPx(26));
        eyeParams.leftMargin = AppUtils.dpToPx(5);
        eyeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Uses buttonClear's generated id, set above, to sit after the clear button.
        eyeParams.addRule(RelativeLayout.RIGHT_OF, buttonClear.getId());

        final ZalrirexImageView eyeImage = new ZalrirexImageView(context);
        eyeImage.setId(View.generateViewId());
        eyeImage.setLayoutParams(eyeParams);
        eyeImage.setImageResource(R.drawable.ic_eyehide);
        eyeImage.setOnClickListener(v -> {
            togglePasswordVisibility(eyeImage, editText, v);
        });
        layout.addView(eyeImage);

        return layout;
    }

    /** Creates the bottom divider line, optionally of a custom width */
    private RelativeLayout createDivider(Integer dividerWidth) {
        // dividerWidth is used as pixels, unlike labelWidth, which goes through dpToPx.
        int screenWidth = AppUtils.getScreenSize().width;

        // Set layout parameters for the divider with dynamic width
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                dividerWidth != null && dividerWidth > 0 ? dividerWidth : screenWidth, // Use custom dividerWidth if provided, otherwise use full screen width
                AppUtils.dpToPx(1) // Set height to 1dp (AppUtils handles conversion)
        );
        dividerParams.addRule(RelativeLayout.CENTER_HORIZONTAL); // Center horizontally
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // Align at the bottom

        // Create and configure the RelativeLayout for the divider
        RelativeLayout divider = new RelativeLayout(getContext()); // Create a RelativeLayout for the divider
        divider.setId(View.generateViewId()); // Generate a unique ID for the divider
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line)); // Set background color to gray_line

        divider.setLayoutParams(dividerParams);
        return divider;
    }

    /** Creates the random verification-code display used by the VERIFICATION type */
    private ZalrirexTextView createVerificationCodeView(int rightOfId) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(70), LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(5), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, rightOfId);

        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        textView.setTextColor(AppUtils.getColor(R.color.red));
        textView.setGravity(Gravity.RIGHT);

        Random random = new Random();
        // nextInt(9999) yields 0 to 9998 with no zero padding, so the shown code can have one to
        // four digits, e.g. "42".
        textView.setText(String.valueOf(random.nextInt(9999)));
        return textView;
    }

    /** Creates the left-side label shown when the field shows an inline label */
    private ZalrirexTextView createLabelView(Integer labelRes, Integer labelColorRes, Integer labelSizeRes, Integer labelWidth, boolean autoWidth) {
        Context context = getContext();

        RelativeLayout.LayoutParams labelParams;
        // Label width falls back to 90dp when not set
        Integer labelW = labelWidth == null || labelWidth <= 0 ? Integer.valueOf(90) : labelWidth;
        // autoWidth lets the label wrap its text; otherwise it takes the same width
        // createEditTextParams subtracts.
        labelParams = new RelativeLayout.LayoutParams(autoWidth ? LayoutParams.WRAP_CONTENT : AppUtils.dpToPx(labelW), LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);

        labelParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);

        ZalrirexTextView labelView = new ZalrirexTextView(context);
        labelView.setId(View.generateViewId());
        labelView.setLayoutParams(labelParams);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(labelSizeRes));
        labelView.setTextColor(AppUtils.getColor(labelColorRes));
        labelView.setMaxLines(1);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setText(AppUtils.getString(labelRes));
        return labelView;
    }

    /** Configures the root RelativeLayout background, id and size */
    private void setupRoot(Integer height, Integer belowId) {
        // Set background color to white for the root layout
        this.setBackgroundColor(AppUtils.getColor(R.color.white));

        // Generate a unique ID for the root view
        this.setId(View.generateViewId());

        // Set layout params for the root
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, // Width: full parent
                AppUtils.dpToPx(height)                   // Height: predefined dp
        );

        // Center horizontally within parent
        rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // If a previous view ID is provided, align below it
        if (belowId != null && belowId > 0) {
            // Lets several fields stack in one RelativeLayout parent; a null or 0 value leaves
            // this field unanchored at the top.
            rootParams.addRule(RelativeLayout.BELOW, belowId);
        }

        // Apply layout params
        this.setLayoutParams(rootParams);
    }

    /** Registers a TextWatcher on the underlying EditText */
    public void addTextWatcher(TextWatcher textWatcher) {
        // Added alongside the clear-icon watcher, not in place of it.
        this.editText.addTextChangedListener(textWatcher);
    }

    public ZalrirexImageView getClearImageView() { return clearImageView; }
    public ZalrirexEditText getEditText() { return editText; }

    /** Returns the current input text */
    public String getText() {
        return this.editText.getText().toString();
    }

    /** Requests focus on the input */
    public void focusInput() {
        this.editText.requestFocus();
    }

    /** Registers a focus-change listener on the underlying EditText */
    public void setFocusListener(View.OnFocusChangeListener listener) {
        // A view holds only one OnFocusChangeListener, so this replaces the clear button's focus
        // handling. The icon then follows text changes only.
        this.editText.setOnFocusChangeListener(listener);
    }

    /** Sets the input text */
    public void setText(String text) {
        this.editText.setText(text);
    }
}
