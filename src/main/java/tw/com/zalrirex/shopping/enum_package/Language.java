/*
 * Display languages, each tied to a string resource id; getString looks up its text through
 * AppUtils, and getValue returns the raw id.
 */
package tw.com.zalrirex.shopping.enum_package;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;

public enum Language {
    英文(R.string.language_en),
    繁體中文(R.string.language_tw);
    private int value;

    Language(int strId) {
        this.value = strId;
    }

    public String getString() {
        return AppUtils.getString(value);
    }

    public int getValue() {
        return value;
    }
}
