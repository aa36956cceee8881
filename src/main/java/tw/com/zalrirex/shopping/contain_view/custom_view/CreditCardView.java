/*
 * Builds a credit card entry form in code: a card number field with a brand icon, an expiry field
 * in MM/YY form and a masked CVV field, each with a floating label and a divider line, plus a
 * reminder text at the bottom. init creates every child in a fixed order, because later layout
 * rules refer to the ids of views made earlier. Text watchers rewrite the input as it is typed,
 * with spaces between digit groups and a slash after the month. They check the result with the
 * Luhn sum or a year-month comparison, turn the text red when it fails and move focus to the next
 * field when it passes. The focus listeners set the isPressed flags, which the watchers read to
 * decide label visibility. The public getters return the entered values with spaces removed and
 * the expiry date as YYYYMM.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import app.order.view.TitleContentView;

import java.util.Date;
import java.util.regex.Pattern;

import app.event.ConfirmEvent;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.ToastHelper;
import state.ScreenInfo;

/**
 * Every child view is created and positioned here in code, and the only constructor takes just a
 * Context.
 */
public class CreditCardView extends RelativeLayout {

    /**
     * Scratch layout params shared by all setup methods; each method assigns a fresh instance
     * before configuring it, so no rule carries over from one view to the next.
     */
    private RelativeLayout.LayoutParams lp;
    private ScreenInfo screenInfo;
    private RelativeLayout creditCardContainer;
    private ZalrirexTextView tvCardLabel, tvExpiryLabel, tvcvvLabel;
    private ZalrirexEditText edtCardNumber, edtExpiryDate, edtCVV;
    private RelativeLayout rlExpiryDate, rlCVV;
    private ZalrirexImageView ivCardType, ivCVV;
    private RelativeLayout rlLineCardNumber, rlLineExpiryDate, rlLineCVV;
    private TitleContentView remindView;
    /**
     * Card digits with spaces removed; it is only updated once the field holds at least 16
     * characters, and it feeds brand detection and the Luhn check.
     */
    private String cardNumber = "";
    /**
     * Height in dp shared by the three edit fields.
     */
    private int editHeightDp = 40;
    /**
     * Each of these three flags mirrors whether its field currently has focus; the text watchers
     * read them so an empty field keeps its label visible while focused.
     */
    private boolean isPressedCardNumber = false;
    private boolean isPressedExpiryDate = false;
    private boolean isPressedCVV = false;

    /**
     * Brand patterns match only a complete digit string without spaces; UNKNOWN has no pattern and
     * is the fallback result.
     */
    public enum CardType {
        UNKNOWN, VISA("^4[0-9]{12}(?:[0-9]{3})?$"), MASTERCARD(
                "^5[1-5][0-9]{14}$"), AMERICAN_EXPRESS(
                "^3[47][0-9]{13}$"), DINERS_CLUB(
                "^3(?:0[0-5]|[68][0-9])[0-9]{11}$"), DISCOVER(
                "^6(?:011|5[0-9]{2})[0-9]{12}$"), JCB("^(?:2131|1800|35\\d{3})\\d{11}$");

        private Pattern pattern;

        CardType() {
            this.pattern = null;
        }

        CardType(String pattern) {
            this.pattern = Pattern.compile(pattern);
        }

        /**
         * Tries brands in declaration order, skips the pattern-less UNKNOWN and returns the first
         * full match; for example "4111111111111111" is 16 digits starting with 4 and matches
         * VISA, while any partial number returns UNKNOWN.
         */
        public static CardType detect(String cardNumber) {

            for (CardType cardType : CardType.values()) {
                if (null == cardType.pattern)
                    continue;
                if (cardType.pattern.matcher(cardNumber).matches())
                    return cardType;
            }

            return UNKNOWN;
        }
    }

    public CreditCardView(Context context) {
        super(context);
        // Builds the whole view tree right away, so the fields exist as soon as construction
        // returns.
        init();
    }

    private void setupBackground() {
        // White background behind the whole form.
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * The brand icon stays hidden until the first digit is typed; it is added after the edit
     * field, so it draws on top of that field's right end, which is MATCH_PARENT wide.
     */
    private void setupCardIcon() {
        ivCardType = new ZalrirexImageView(getContext());
        ivCardType.setId(generateViewId());
        ivCardType.setVisibility(View.INVISIBLE);
        ivCardType.setBackgroundResource(R.drawable.cc_unknown_cc);
        lp = new RelativeLayout.LayoutParams(AppUtils.dpToPx(45),
                AppUtils.dpToPx(45));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivCardType.setLayoutParams(lp);
        creditCardContainer.addView(ivCardType);
    }

    /**
     * Card number field: digits are shown in groups of four, the brand icon tracks the prefix, and
     * a full 16-digit number is checked with Luhn before focus moves to the expiry field.
     */
    private void setupCardNumberEdit() {
        edtCardNumber = new ZalrirexEditText(getContext());
        edtCardNumber.setId(generateViewId());
        edtCardNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xs_large));
        edtCardNumber.setTextColor(AppUtils.getColor(R.color.black));
        edtCardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Spaces must be accepted here, because the formatter writes them back into the same
        // field.
        edtCardNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789"
                + " "));
        // 19 characters is 16 digits plus the 3 separating spaces, so the field can hold four full
        // groups.
        edtCardNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                19)});// max 16
        edtCardNumber.setHint(AppUtils.getString(R.string.credit_card));
        edtCardNumber.setBackgroundColor(AppUtils.getColor(R.color.white));
        edtCardNumber.setHintTextColor(AppUtils.getColor(R.color.gray));

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(editHeightDp));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        edtCardNumber.setLayoutParams(lp);
        // onTextChanged runs before afterTextChanged on each edit: it updates the label and the
        // icon and runs the Luhn check on the current text, and afterTextChanged then rewrites
        // that text into spaced groups.
        edtCardNumber.addTextChangedListener(new TextWatcher() {
            // cursorPos keeps the caret position from before the rewrite; updating is set while
            // this watcher replaces the text itself, because that replace fires the watcher again.
            private int cursorPos = 0;
            private boolean updating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    // The checks run in order, so the broad startsWith("3") test only catches
                    // prefixes not already claimed by Amex or Diners: "30" shows the JCB icon
                    // until a third digit makes it "301", which falls in 300–305 and switches to
                    // Diners.
                    if (edtCardNumber.getText().length() >= 1) {
                        tvCardLabel.setVisibility(View.VISIBLE);
                        ivCardType.setVisibility(View.VISIBLE);
                        String number = edtCardNumber.getText().toString()
                                .replace(" ", "");
                        if (number.startsWith("4")) {
                            ivCardType.setBackgroundResource(R.drawable.cc_visa);
                        } else if (((number.length() >= 2) && ((Integer
                                .parseInt(number.substring(0, 2)) >= 51) && (Integer
                                .parseInt(number.substring(0, 2)) <= 55)))) {
                            ivCardType
                                    .setBackgroundResource(R.drawable.cc_master_card);
                        } else if (((number.length() >= 2) && ((number
                                .startsWith("34")) || (number.startsWith("37"))))) {
                            ivCardType.setBackgroundResource(R.drawable.cc_amex);
                        } else if (((number.length() >= 3) && ((Integer
                                .parseInt(number.substring(0, 3)) >= 300)
                                && (Integer.parseInt(number.substring(0, 3)) <= 305)))
                                || ((number.length() >= 2) && ((number
                                .startsWith("36")) || (number
                                .startsWith("38"))))) {
                            ivCardType.setBackgroundResource(R.drawable.cc_diners_club);
                        } else if (((number.length() >= 4) && (number
                                .startsWith("6011")))) {
                            ivCardType.setBackgroundResource(R.drawable.cc_discover);
                        } else if (number.startsWith("3")
                                || ((number.length() >= 4) && ((number
                                .startsWith("1800")) || (number
                                .startsWith("2131"))))) {
                            ivCardType.setBackgroundResource(R.drawable.cc_jcb_payment_ico);
                        } else {
                            ivCardType.setBackgroundResource(R.drawable.cc_unknown_cc);
                        }
                    } else {
                        // With the field empty, the label stays only while the field has focus,
                        // which matches what the focus listener does.
                        if (isPressedCardNumber) {
                            tvCardLabel.setVisibility(View.VISIBLE);
                        } else {
                            tvCardLabel.setVisibility(View.INVISIBLE);
                        }
                        ivCardType.setVisibility(View.INVISIBLE);
                        ivCardType.setBackgroundResource(R.drawable.cc_unknown_cc);
                    }

                    // The length counts spaces, so 16 characters such as "1234 5678 9012 3" hold
                    // 13 digits, the shortest VISA length; from here the exact regex result
                    // replaces the prefix guess, and an UNKNOWN result leaves the prefix icon in
                    // place.
                    if (edtCardNumber.getText().length() >= 16) {
                        String number = edtCardNumber.getText().toString()
                                .replace(" ", "");
                        cardNumber = number;
                        if (CardType.detect(cardNumber).toString()
                                .equals("VISA")) {
                            ivCardType.setBackgroundResource(R.drawable.cc_visa);
                        } else if (CardType.detect(cardNumber).toString()
                                .equals("MASTERCARD")) {
                            ivCardType
                                    .setBackgroundResource(R.drawable.cc_master_card);
                        } else if (CardType.detect(cardNumber).toString()
                                .equals("AMERICAN_EXPRESS")) {
                            ivCardType.setBackgroundResource(R.drawable.cc_amex);
                        } else if (CardType.detect(cardNumber).toString()
                                .equals("DINERS_CLUB")) {
                            ivCardType
                                    .setBackgroundResource(R.drawable.cc_diners_club);
                        } else if (CardType.detect(cardNumber).toString()
                                .equals("DISCOVER")) {
                            ivCardType
                                    .setBackgroundResource(R.drawable.cc_discover);
                        } else if (CardType.detect(cardNumber).toString()
                                .equals("JCB")) {
                            ivCardType.setBackgroundResource(R.drawable.cc_jcb_payment_ico);
                        }
                        // 19 characters means four full groups, i.e. 16 digits; a number that
                        // passes Luhn sends focus to the expiry field, and one that fails turns
                        // red and shows a toast.
                        if (edtCardNumber.getText().length() >= 19) {
                            if (isValidLuhn(cardNumber)) {
                                edtExpiryDate.requestFocus();
                                edtCardNumber.setTextColor(AppUtils.getColor(R.color.black));
                            } else {
                                edtCardNumber.setTextColor(AppUtils.getColor(R.color.red));
                                ToastHelper.show(AppUtils.getString(R.string.credit_card_number_error));
                            }
                        } else {
                            edtCardNumber.setTextColor(AppUtils.getColor(R.color.black));
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The early return stops the nested call that the replace below triggers, and
                    // leaves text longer than four full groups untouched.
                    if (updating || s.length() > 19) // max 16
                        return;
                    updating = true;
                    // The caret is read before the replace, because replacing the whole text moves
                    // it.
                    cursorPos = edtCardNumber.getSelectionEnd();
                    String text = s.toString();

                    String formattedText = formatNumber(text);

                    // Replaces the whole content; this fires onTextChanged and afterTextChanged
                    // again, and the nested afterTextChanged returns at once because updating is
                    // set.
                    s.replace(0, s.length(), formattedText);

                    // When the caret sat at or next to the end, it goes to the new end so it lands
                    // after an inserted space: typing the fifth digit gives "12345" with the caret
                    // at 5, which formats to "1234 5" (length 6), and since 5 >= 5 the caret moves
                    // to 6.
                    if (cursorPos >= (formattedText.length() - 1)) {
                        edtCardNumber.setSelection(formattedText.length());
                    } else {
                        edtCardNumber.setSelection(cursorPos);
                    }

                    // Partial numbers go back to black; a complete number only moves focus here,
                    // and its red or black colour comes from onTextChanged.
                    if (formattedText.length() < 19) {
                        edtCardNumber.setTextColor(AppUtils.getColor(R.color.black));
                    } else {
                        if (isValidLuhn(formattedText.replaceAll(" ", ""))) {
                            edtExpiryDate.requestFocus();
                        }
                    }
                    // Cleared only on the normal path, so the next user edit gets formatted.
                    updating = false;
                } catch (Exception e) {

                }
            }

            /**
             * 格式化卡號，四個一格 ex: 1111 1111 1111 1111 ,
             * 為了避免使用者殺掉字時連空格也殺掉，在此處理
             */

            private String formatNumber(String orig) {
                // Removes all whitespace and rebuilds the spacing from scratch, so deleting a
                // space on its own does not break the grouping.
                String formatted = "";
                String clean = orig.replaceAll("\\s", "");
                int groupSize = 4;// digits per group
                // Counts only complete groups of four; the leftover digits are added after the
                // loop, so "12345678" becomes "1234 5678" with no trailing space.
                int groupCount = clean.length() / groupSize;
                for (int i = 0; i < groupCount; i++) {
                    if (i != groupCount - 1) {
                        formatted += clean.substring(i * groupSize, i * groupSize + groupSize)
                                + " ";
                    } else {
                        formatted += clean.substring(i * groupSize, i * groupSize + groupSize);
                    }
                }
                if (clean.length() % groupSize != 0) {
                    // With fewer than four digits there is no complete group, so "123" comes back
                    // unchanged.
                    if (clean.length() < groupSize) {
                        formatted += clean;
                    } else {
                        // formatted.length() - (groupCount - 1) subtracts the spaces already
                        // written, which leaves groupCount * 4, the start of the leftover digits.
                        // For "1234567890": groupCount = 2, formatted = "1234 5678" (9 chars),
                        // 9 - 1 = 8, giving "1234 5678 90".
                        formatted += " "
                                + clean.substring(
                                formatted.length() - (groupCount - 1), clean
                                        .length());
                    }
                }
                return formatted;
            }

        });

        // Losing focus restores the hint and marks an incomplete number red; gaining focus clears
        // the hint, since the floating label now shows the field name, and posts a ConfirmEvent.
        edtCardNumber.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isPressedCardNumber = hasFocus;
                if (!hasFocus) {
                    edtCardNumber.setHint(AppUtils.getString(R.string.credit_card));
                    int size = edtCardNumber.getText().length();
                    if (size > 0) {
                        tvCardLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvCardLabel.setVisibility(View.INVISIBLE);
                    }
                    // Only an incomplete number is marked here; a full 19-character number keeps
                    // whatever colour the Luhn check gave it.
                    if (size < 19) {
                        edtCardNumber.setTextColor(AppUtils.getColor(R.color.red));
                    }
                } else {
                    edtCardNumber.setHint("");
                    tvCardLabel.setVisibility(View.VISIBLE);
                    new ConfirmEvent(true).postEvent();
                }
            }
        });
        creditCardContainer.addView(edtCardNumber);
    }

    /**
     * A 1dp line pinned to the bottom of the card number container.
     */
    private void setupCardNumberDivider() {
        rlLineCardNumber = new RelativeLayout(getContext());
        rlLineCardNumber.setId(generateViewId());
        rlLineCardNumber.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlLineCardNumber.setLayoutParams(lp);
        creditCardContainer.addView(rlLineCardNumber);
    }

    /**
     * The width is the screen width minus both side margins, and the container sits below the card
     * label, so setupCardLabel has to run first.
     */
    private void setupCardContainer() {
        creditCardContainer = new RelativeLayout(getContext());
        creditCardContainer.setId(generateViewId());
        // The dimension is doubled because it applies to both the left and the right side.
        int sideMargins = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        lp = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(screenInfo.width - sideMargins),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, tvCardLabel.getId());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        creditCardContainer.setLayoutParams(lp);
        addView(creditCardContainer);
    }

    /**
     * Placed below the card container, so that container must already have its id; the label
     * starts hidden and is shown by the watcher or the focus listener.
     */
    private void setupExpiryLabel() {
        tvExpiryLabel = new ZalrirexTextView(getContext());
        tvExpiryLabel.setId(generateViewId());
        tvExpiryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_x_small));
        tvExpiryLabel.setTextColor(AppUtils.getColor(R.color.gray));
        tvExpiryLabel.setMaxLines(1);
        tvExpiryLabel.setEllipsize(TextUtils.TruncateAt.END);
        tvExpiryLabel.setText(AppUtils.getString(R.string.credit_card_good_thru));// 到期日
        tvExpiryLabel.setVisibility(View.INVISIBLE);
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                AppUtils.dpToPx(10), 0, 0);
        lp.addRule(RelativeLayout.BELOW, creditCardContainer.getId());
        tvExpiryLabel.setLayoutParams(lp);
        addView(tvExpiryLabel);
    }

    /**
     * The reminder sits below the expiry row, with the title "※ " before the reminder text, both
     * gray and small.
     */
    private void setupRemindView() {
        remindView = new TitleContentView(getContext());
        remindView.setId(generateViewId());
        remindView.expandContent();
        remindView.setData("※ ");
        remindView.setContent(AppUtils.getString(R.string.credit_card_payment_remind));
        remindView.setTitleColor(R.color.gray);
        remindView.setContentColor(R.color.gray);
        remindView.setTitleTextSize(R.dimen.font_x_small);
        remindView.setContentTextSize(R.dimen.font_x_small);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10));
        lp.addRule(RelativeLayout.BELOW, rlExpiryDate.getId());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        remindView.setLayoutParams(lp);
        addView(remindView);
    }

    /**
     * A 1dp divider at the bottom of the expiry row.
     */
    private void setupExpiryDivider() {
        rlLineExpiryDate = new RelativeLayout(getContext());
        rlLineExpiryDate.setId(generateViewId());
        rlLineExpiryDate.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlLineExpiryDate.setLayoutParams(lp);
        rlExpiryDate.addView(rlLineExpiryDate);
    }

    /**
     * Expiry field: input is normalised to MM/YY as it is typed, and a complete date that has not
     * passed sends focus to the CVV field.
     */
    private void setupExpiryEdit() {
        edtExpiryDate = new ZalrirexEditText(getContext());
        edtExpiryDate.setId(generateViewId());
        edtExpiryDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xs_large));
        edtExpiryDate.setTextColor(AppUtils.getColor(R.color.black));
        edtExpiryDate.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The slash has to be allowed, because the formatter inserts it into this field.
        edtExpiryDate.setKeyListener(DigitsKeyListener.getInstance("0123456789"
                + "/"));
        // Five characters holds exactly MM/YY.
        edtExpiryDate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                5)});
        edtExpiryDate.setHint(AppUtils.getString(R.string.credit_card_good_thru));
        edtExpiryDate.setBackgroundColor(AppUtils.getColor(R.color.white));
        edtExpiryDate.setHintTextColor(AppUtils.getColor(R.color.gray));

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(editHeightDp));
        lp.addRule(RelativeLayout.RIGHT_OF, tvExpiryLabel.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        edtExpiryDate.setLayoutParams(lp);
        edtExpiryDate.addTextChangedListener(new TextWatcher() {
            private boolean updating;
            // Set whenever formate itself added the slash; if the user then deletes that slash,
            // the text has no slash while the flag is still set, so the next pass empties the
            // field: "12/" backspaced to "12" becomes "".
            private boolean makeAddBackSlash = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    tvExpiryLabel.setVisibility(((edtExpiryDate.getText()
                            .length() < 1) && (!isPressedExpiryDate)) ? View.INVISIBLE
                            : View.VISIBLE);
                    // Only the full MM/YY length is judged; isExpiryDate counts a date as past
                    // only when it can compare it, so an unparseable value passes.
                    if (edtExpiryDate.getText().length() == 5) {
                        if (isExpiryDate()) {
                            edtCVV.requestFocus();
                            edtExpiryDate.setTextColor(AppUtils.getColor(R.color.black));
                        } else {
                            edtExpiryDate.setTextColor(AppUtils.getColor(R.color.red));
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (updating || s.length() > 5)
                        return;
                    updating = true;

                    // The caret always goes to the end, since formate may add or drop characters
                    // anywhere.
                    String formattedText = formate(s.toString());
                    s.replace(0, s.length(), formattedText);
                    edtExpiryDate.setSelection(formattedText.length());
                    // Shorter text is reset to black; at full length the colour set by
                    // onTextChanged stays.
                    if (formattedText.length() < 5) {
                        edtExpiryDate.setTextColor(AppUtils.getColor(R.color.black));
                    }
                    updating = false;
                } catch (Exception e) {

                }
            }

            // Takes the raw field text and returns the normalised partial date; each path also
            // records in makeAddBackSlash whether the result ends in a slash that formate added.
            private String formate(String text) {

                if (text.indexOf("/") == -1) { // no "/" yet
                    if (makeAddBackSlash) {
                        makeAddBackSlash = false;
                        text = "";
                    } else {
                        // A single digit from 2 to 9 can only be a one-digit month, so "5" becomes
                        // "05/"; "0" and "1" wait for a second digit, since 01–12 are still
                        // possible.
                        if (text.length() == 1) {
                            if (Integer.parseInt(text) > 1) {
                                text = "0" + text + "/";
                                makeAddBackSlash = true;
                            } else if (Integer.parseInt(text) == 0) {
                                text = "0";
                                makeAddBackSlash = false;
                            } else {
                                makeAddBackSlash = false;
                            }
                        } else if (text.length() == 2) {
                            // "00" is cut back to "0" and "13"–"19" back to "1", so an impossible
                            // month never survives; any other pair, such as "09" or "11", gets its
                            // slash.
                            if (text.startsWith("0") && (text.endsWith("0"))) {
                                text = text.substring(0, 1);
                                makeAddBackSlash = false;
                            } else if ((text.startsWith("1"))
                                    && Integer.parseInt(text) > 12) {
                                text = text.substring(0, 1);
                                makeAddBackSlash = false;
                            } else {
                                text = text + "/";
                                makeAddBackSlash = true;
                            }
                        } else {
                            // Three or more digits with no slash, e.g. from a paste, clear the
                            // field.
                            text = "";
                        }
                    }
                } else { // contains "/"
                    if (text.length() != 1) {
                        // The user typed the slash by hand, so it is removed and the digits go
                        // through the single-digit or two-digit rules again: "5/" becomes "05/",
                        // while "1/" becomes just "1".
                        if (text.endsWith("/")) { // entered "/"
                            text = text.replaceAll("/", ""); // remove "/" first

                            if (text.length() == 1) {// after delete "/", only one
                                // number
                                if (Integer.parseInt(text) > 1) { // larger than 1
                                    text = "0" + text + "/";
                                    makeAddBackSlash = true;
                                } else if (Integer.parseInt(text) == 0) { // user
                                    // enter
                                    // 0
                                    text = "0";
                                    makeAddBackSlash = false;
                                } else {
                                    makeAddBackSlash = false;
                                }
                            } else if (text.length() == 2) {
                                if (text.startsWith("0") && (text.endsWith("0"))) {
                                    text = text.substring(0, 1);
                                    makeAddBackSlash = false;
                                } else if ((text.startsWith("1"))
                                        && Integer.parseInt(text) > 12) {
                                    text = text.substring(0, 1);
                                    makeAddBackSlash = false;
                                } else {
                                    text = text + "/";
                                    makeAddBackSlash = true;
                                }
                            } else {
                                text = "";
                            }
                        } else if (text.startsWith("/")) { // starts with "/"
                            if (text.replaceAll("/", "").length() > 2) {
                                text = text.substring(1, 3);
                                makeAddBackSlash = true;
                            } else {
                                makeAddBackSlash = true;
                            }
                        } else {
                            //Pick out MONTH and YEAR
                            String[] split = text.split("/");
                            // A one-digit month from 2 to 9 is padded with a leading zero, and the
                            // year is cut to two digits, so "5/263" becomes "05/26".
                            if (split[0].length() == 1) {
                                if (Integer.parseInt(split[0]) > 1) {
                                    if  (split[1].length() > 2) {
                                        // keep two year digits
                                        text = "0" + split[0] + "/" + split[1].substring(0, 2);
                                        makeAddBackSlash = true;
                                    } else {
                                        text = "0" + split[0] + "/" + split[1];
                                        makeAddBackSlash = true;
                                    }
                                } else if (Integer.parseInt(split[0]) == 0) {
                                    if (split[1].length() > 2) {
                                        // keep two year digits
                                        text = split[0] + "/" + split[1].substring(0, 2);
                                        makeAddBackSlash = true;
                                    } else {
                                        text = split[0] + "/" + split[1];
                                        makeAddBackSlash = true;
                                    }
                                } else {
                                    if (split[1].length() > 2) {
                                        // keep two year digits
                                        text = split[0] + "/" + split[1].substring(0, 2);
                                        makeAddBackSlash = true;
                                    } else {
                                        text = split[0] + "/" + split[1];
                                        makeAddBackSlash = true;
                                    }
                                }
                            } else if (split[0].length() == 2) {
                                if ((split[0].startsWith("0")) && (split[0].endsWith("0"))) {
                                    text = split[0].substring(0, 1) + "/" + split[1];
                                    makeAddBackSlash = true;
                                } else if ((split[0].startsWith("1"))
                                        && Integer.parseInt(split[0]) > 12) {
                                    text = split[0].substring(0, 1) + "/" + split[1];
                                    makeAddBackSlash = true;
                                } else {
                                    text = split[0] + "/" + split[1];
                                    makeAddBackSlash = true;
                                }
                            } else {
                                // The month part has three or more digits, so the field is
                                // cleared.
                                text = "";
                            }
                        }
                    } else {
                        text = "";
                    }
                }
                return text;
            }
        });

        // When the field loses focus, a partial date or a past date turns red; when it gains
        // focus, the hint is cleared and a ConfirmEvent is posted.
        edtExpiryDate.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isPressedExpiryDate = hasFocus;
                if (!hasFocus) {
                    edtExpiryDate.setHint(AppUtils.getString(R.string.credit_card_good_thru));
                    int size = edtExpiryDate.getText().length();
                    if (size > 0) {
                        tvExpiryLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvExpiryLabel.setVisibility(View.INVISIBLE);
                    }
                    if (size < 5 || !isExpiryDate()) {
                        edtExpiryDate.setTextColor(AppUtils.getColor(R.color.red));
                    }
                } else {
                    edtExpiryDate.setHint("");
                    tvExpiryLabel.setVisibility(View.VISIBLE);
                    new ConfirmEvent(true).postEvent();
                }
            }
        });
        rlExpiryDate.addView(edtExpiryDate);
    }

    /**
     * The expiry row is half the screen width minus the side margin minus 5dp, and it starts at
     * the side margin, so it ends 5dp left of centre.
     */
    private void setupExpiryRow() {
        rlExpiryDate = new RelativeLayout(getContext());
        rlExpiryDate.setId(generateViewId());
        int size = AppUtils.ceilToInt(screenInfo.width / 100.0 * 50
                - AppUtils.getDimenPx(R.dimen.margin_on_both_sides)
                - AppUtils.dpToPx(5));
        int height = AppUtils.dpToPx(45);
        lp = new RelativeLayout.LayoutParams(
                size,
                height);
        lp.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0,
                0);
        lp.addRule(RelativeLayout.BELOW, tvExpiryLabel.getId());
        rlExpiryDate.setLayoutParams(lp);
        addView(rlExpiryDate);
    }

    /**
     * A fixed card image, right-aligned and vertically centred inside the CVV row.
     */
    private void setupCVVIcon() {
        ivCVV = new ZalrirexImageView(getContext());
        ivCVV.setId(generateViewId());
        ivCVV.setBackgroundResource(R.drawable.ic_credit_card);
        lp = new RelativeLayout.LayoutParams(AppUtils.dpToPx(45),
                AppUtils.dpToPx(45));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivCVV.setLayoutParams(lp);
        rlCVV.addView(ivCVV);
    }

    private void setupCVVEdit() {
        edtCVV = new ZalrirexEditText(getContext());
        edtCVV.setId(generateViewId());
        edtCVV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xs_large));
        edtCVV.setTextColor(AppUtils.getColor(R.color.black));
        // Numeric password input with the password transformation shows the CVV masked and brings
        // up a digit keyboard.
        edtCVV.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        edtCVV.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        edtCVV.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtCVV.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        edtCVV.setHint(AppUtils.getString(R.string.credit_card_cvv));
        edtCVV.setBackgroundColor(AppUtils.getColor(R.color.white));
        edtCVV.setHintTextColor(AppUtils.getColor(R.color.gray));

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(editHeightDp));
        lp.addRule(RelativeLayout.RIGHT_OF, tvcvvLabel.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        edtCVV.setLayoutParams(lp);
        // Every change resets the colour to black, which clears the red left by a previous loss of
        // focus.
        edtCVV.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                tvcvvLabel.setVisibility(((edtCVV.getText().length() < 1) && (!isPressedCVV)) ? View.INVISIBLE
                        : View.VISIBLE);
                edtCVV.setTextColor(AppUtils.getColor(R.color.black));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Losing focus with fewer than 3 digits marks the CVV red; gaining focus clears the hint
        // and posts a ConfirmEvent, as the other fields do.
        edtCVV.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isPressedCVV = hasFocus;
                if (hasFocus) {
                    edtCVV.setHint("");
                    tvcvvLabel.setVisibility(View.VISIBLE);
                    new ConfirmEvent(true).postEvent();
                } else {
                    edtCVV.setHint(AppUtils.getString(R.string.credit_card_cvv));
                    int size = edtCVV.getText().length();
                    if (size > 0) {
                        tvcvvLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvcvvLabel.setVisibility(View.INVISIBLE);
                    }
                    if (size < 3) {
                        edtCVV.setTextColor(AppUtils.getColor(R.color.red));
                    }
                }
            }
        });
        rlCVV.addView(edtCVV);
    }

    /**
     * A 1dp divider along the bottom of the CVV row.
     */
    private void setupCVVDivider() {
        rlLineCVV = new RelativeLayout(getContext());
        rlLineCVV.setId(generateViewId());
        rlLineCVV.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlLineCVV.setLayoutParams(lp);
        rlCVV.addView(rlLineCVV);
    }

    /**
     * Same width as the expiry row and aligned left with the CVV label: before rounding it runs
     * from half the width plus 5dp to the width minus the side margin, mirroring the expiry row
     * with a 10dp gap at the centre.
     */
    private void setupCVVRow() {
        rlCVV = new RelativeLayout(getContext());
        rlCVV.setId(generateViewId());
        int size = AppUtils.ceilToInt(screenInfo.width / 100.0 * 50
                - AppUtils.getDimenPx(R.dimen.margin_on_both_sides)
                - AppUtils.dpToPx(5));
        int height = AppUtils.dpToPx(45);
        lp = new RelativeLayout.LayoutParams(
                size,
                height);
        lp.addRule(RelativeLayout.BELOW, tvcvvLabel.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, tvcvvLabel.getId());
        rlCVV.setLayoutParams(lp);
        addView(rlCVV);
    }

    /**
     * The left margin of half the screen width plus 5dp, together with ALIGN_TOP on the expiry
     * label, puts this label on the same line as the expiry label, in the right half.
     */
    private void setupcvvLabel() {
        tvcvvLabel = new ZalrirexTextView(getContext());
        tvcvvLabel.setId(generateViewId());
        tvcvvLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_x_small));
        tvcvvLabel.setTextColor(AppUtils.getColor(R.color.gray));
        tvcvvLabel.setMaxLines(1);
        tvcvvLabel.setEllipsize(TextUtils.TruncateAt.END);
        tvcvvLabel.setText(AppUtils.getString(R.string.credit_card_cvv));// 信用卡背面末3碼
        tvcvvLabel.setVisibility(View.INVISIBLE);
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int size = AppUtils.ceilToInt(screenInfo.width / 100.0 * 50
                + AppUtils.dpToPx(5));
        lp.setMargins(
                size,
                0, 0,
                0);
        lp.addRule(RelativeLayout.ALIGN_TOP, tvExpiryLabel.getId());
        tvcvvLabel.setLayoutParams(lp);
        addView(tvcvvLabel);
    }

    /**
     * The topmost view: the card container is placed below its id, so it is created before every
     * other view.
     */
    private void setupCardLabel() {
        tvCardLabel = new ZalrirexTextView(getContext());
        tvCardLabel.setId(generateViewId());
        tvCardLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_x_small));
        tvCardLabel.setTextColor(AppUtils.getColor(R.color.gray));
        tvCardLabel.setMaxLines(1);
        tvCardLabel.setEllipsize(TextUtils.TruncateAt.END);
        tvCardLabel.setText(AppUtils.getString(R.string.credit_card));
        tvCardLabel.setVisibility(View.INVISIBLE);
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                AppUtils.dpToPx(10), 0, 0);
        tvCardLabel.setLayoutParams(lp);
        addView(tvCardLabel);
    }

    /**
     * 透過 Luhn 算法確認信用卡卡號真偽。
     *
     * @param num 信用卡號碼（不含空白）
     * @return 如回傳 <code>true</code>，則信用卡號碼正確。
     */
    public boolean isValidLuhn(String num) {
        // Walks from the rightmost digit: even offsets add the digit, odd offsets add the digit
        // sum of twice the digit; "18" gives 8 + (1×2) = 10, which is valid, and an empty string
        // gives 0, which also passes.
        int sum = 0;
        int len = num.length();
        for (int otsc = 0; otsc < num.length(); otsc++) {
            sum += (otsc % 2 == 0) ? (num.charAt(len - otsc - 1) - '0')
                    : (digitSum((num.charAt((len) - otsc - 1) - '0') * 2));
        }
        return (sum % 10 == 0);
    }

    /**
     * 求一個單數字的各位數相加之總合。例如：12的各位數相加之總合是1+2=3。
     *
     * @param digit 一個最多兩位數的數字。
     * @return 傳回各位數總合。
     */
    private int digitSum(int digit) {
        // A doubled digit is at most 18, so two places are enough: 14 gives 4 + 1 = 5, 18 gives 8
        // + 1 = 9.
        return digit % 10 + digit / 10;
    }

    private void showKeyboard(View v) {
        AppUtils.showKeyboard(v);
    }

    public void focusCardNumber() {
        // Focuses the card number field and opens the soft keyboard for it.
        edtCardNumber.requestFocus();
        showKeyboard(edtCardNumber);
    }

    public String getCreditCardNumber() {
        // Returns the digits without the display spaces, and the whole field even when it is
        // incomplete.
        return edtCardNumber.getText().toString().replace(" ", "");
    }

    public String getCreditCardValidDate() {
        String output = "";
        // MM/YY becomes "20" + YY + MM, so the six digits compare as integers in year-then-month
        // order; "05/" splits to the single part "05", since split drops the trailing empty part,
        // and that part is returned as is.
        String input = edtExpiryDate.getText().toString()
                .replace(" ", "");
        String[] parts = input.split("/");
        if (parts.length > 1) {
            output = "20" + parts[1] + parts[0];// 年份
        } else if (parts.length == 1) {
            output = parts[0];// 有可能是月份
        }
        return output;
    }

    public boolean isExpiryDate() {
        boolean result = true;
        try {
            // Only a full six-digit YYYYMM is compared; partial input, a current value that does
            // not format to six characters, or any exception all leave the result true.
            if (getCreditCardValidDate().length() == 6) {
                // The current year-month comes from AppUtils' formatter, and the value entered is
                // invalid only if it is numerically smaller, so the current month itself still
                // passes.
                String cal = AppUtils.getYearMonthFormat().format(new Date());
                if (cal.length() == 6) {
                    int current = Integer.parseInt(cal);
                    if (Integer.parseInt((getCreditCardValidDate())) < current) {
                        result = false;
                    }
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    public void focusExpiryDate() {
        // Focuses the expiry field and shows the keyboard.
        edtExpiryDate.requestFocus();
        showKeyboard(edtExpiryDate);
    }

    public void focusCvv() {
        // Focuses the CVV field and shows the keyboard.
        edtCVV.requestFocus();
        showKeyboard(edtCVV);
    }

    public String getCreditCardValidateNumber() {
        // The CVV digits as entered, with any spaces removed.
        return edtCVV.getText().toString().replace(" ", "");
    }

    private void init() {
        // Screen size is read first, because the container, row and label widths are computed from
        // it.
        screenInfo = AppUtils.getScreenSize();
        // The order matters: each setup method places its view relative to an id that an earlier
        // call created, or adds it into a row or container made just before it; the watchers refer
        // to fields made later, which is fine because they only fire on input after construction.
        setupBackground();
        setupCardLabel();
        setupCardContainer();
        setupCardNumberEdit();
        setupCardIcon();
        setupCardNumberDivider();
        setupExpiryLabel();
        setupExpiryRow();
        setupExpiryEdit();
        setupExpiryDivider();

        setupcvvLabel();
        setupCVVRow();
        setupCVVEdit();
        setupCVVIcon();
        setupCVVDivider();

        setupRemindView();
    }
}
