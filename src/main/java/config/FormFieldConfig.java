package config;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.enum_package.InputType;

/**
 * Settings of one app.order.view.FormFieldView: what the field takes, its label and hint, sizes and
 * colours, and where it sits. Sizes named ...Res are dimension resources, colours ...ColorRes are
 * colour resources; a null Integer means "not set", and the view then uses its own default.
 */
public class FormFieldConfig {

    /**
     * Kind of input; it decides the keyboard, the default length limit and the trailing button.
     */
    public InputType inputType = InputType.TEXT;

    /**
     * Height of the field in dp.
     */
    public Integer height = 50;

    /**
     * Id of the view the field is placed below, in a RelativeLayout parent.
     */
    public Integer belowId;

    /**
     * Width of the field in px; null or 0 is the screen width less both side margins.
     */
    public Integer width;

    /**
     * Width of the input (the edit text and its trailing button) in px; when set it sizes the input
     * in place of width.
     */
    public Integer inputWidth;

    /**
     * Space above the field in px.
     */
    public Integer topMargin;

    /**
     * Text of the label before the input, if any.
     */
    public Integer labelRes;

    public Integer labelColorRes = R.color.deep_black;

    public Integer labelSizeRes = R.dimen.font_xs_large;

    /**
     * Width of the label in dp; null or 0 is 90 dp.
     */
    public Integer labelWidth;

    /**
     * Hint shown in the empty input.
     */
    public Integer hintRes;

    public int hintColorRes = R.color.deep_gray;

    public int textColorRes = R.color.deep_black;

    /**
     * Size of the typed text, which the hint also takes unless hintSizeRes is given.
     */
    public int textSizeRes = R.dimen.font_xs_large;

    /**
     * Size of the typed text in dp; when set it takes the place of textSizeRes.
     */
    public Integer textSize;

    public Integer hintSizeRes;

    /**
     * Length limit; null or 0 keeps the limit of the input type.
     */
    public Integer maxLength;

    public boolean allCaps;

    /**
     * The clear button after the input; FormFieldView gives one to every editable field that is not a
     * password or code field (those have their own trailing views).
     */
    public boolean showClearButton = true;

    /**
     * Whether the form needs the field filled. FormFieldView marks none; the screen that sends the
     * form checks what it needs.
     */
    public boolean required = true;

    /**
     * A read-only field shows its text without a keyboard or a trailing button.
     */
    public boolean readOnly;

    /**
     * The label wraps its text and the input fills the rest of the row, inset by leftMargin (px).
     */
    public boolean autoWidth;

    public Integer leftMargin;

    /**
     * A line along the bottom of the field, dividerWidth px long (null: the screen width).
     */
    public boolean showDivider;

    public Integer dividerWidth;
}
