package app.navigation;

import app.util2.AesCipher;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;

/**
 * Encodes the card fields of an order before they are sent: AES with the app's key (the same
 * cipher the preferences use), as Base64 text.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /**
     * Null or empty input is returned unchanged, so an absent field stays absent.
     */
    public static String encode(String value) {
        if (value == null || value.isEmpty()) return value;
        return AesCipher.encryptToBase64(value, AppUtils.getString(R.string.aes_key)).trim();
    }
}
