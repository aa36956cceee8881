package app.util2;

import android.net.Uri;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Input checks for forms and links: phone numbers, e-mail addresses, passwords, invoice fields,
 * numbers and a few kinds of URL. Every check takes one value and treats null as invalid.
 */
public class PhoneValidator {

    /**
     * A Taiwan mobile number: 09 and eight more digits, e.g. "0912345678".
     */
    private static final Pattern MOBILE_PHONE = Pattern.compile("^09\\d{8}$");

    /**
     * At least one letter and one digit. The length (6 to 20) is checked by the forms themselves.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d).+$");

    /**
     * An e-invoice mobile barcode carrier: "/" and seven of 0-9, A-Z, '.', '+' and '-'.
     */
    private static final Pattern MOBILE_BARCODE = Pattern.compile("^/[0-9A-Z.+\\-]{7}$");

    private static final Pattern UNIFORM_NUMBER = Pattern.compile("^\\d{8}$");

    private static final Pattern DIGITS = Pattern.compile("^\\d+$");

    private static final int[] UNIFORM_NUMBER_WEIGHTS = {1, 2, 1, 2, 1, 2, 4, 1};

    /**
     * Surrounding blanks are not trimmed; callers trim where the input may carry them.
     */
    public static boolean isValidPhone(CharSequence phone) {
        return phone != null && MOBILE_PHONE.matcher(phone).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * Only the ASCII digits 0-9, at least one.
     */
    public static boolean isNumeric(String text) {
        return text != null && DIGITS.matcher(text).matches();
    }

    public static boolean isValidMobileBarcode(String barcode) {
        return barcode != null && MOBILE_BARCODE.matcher(barcode).matches();
    }

    /**
     * A business registration (uniform) number: eight digits whose weighted digit sum passes the
     * checksum. Each digit is multiplied by 1,2,1,2,1,2,4,1 and the digits of each product are
     * added. The sum must be a multiple of 5 (formerly 10, which still passes); when the seventh
     * digit is 7, its product 28 may also count as 1, so sum + 1 may pass instead.
     */
    public static boolean isValidUniformNumber(String number) {
        if (number == null || !UNIFORM_NUMBER.matcher(number).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            int product = (number.charAt(i) - '0') * UNIFORM_NUMBER_WEIGHTS[i];
            sum += product / 10 + product % 10;
        }
        if (sum % 5 == 0) {
            return true;
        }
        return number.charAt(6) == '7' && (sum + 1) % 5 == 0;
    }

    /**
     * The number in text, or null when text is null or not a whole number.
     */
    public static Integer toInteger(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * An image URL that is shown whole instead of cropped: a GIF (the query string is ignored and
     * case does not matter).
     */
    public static boolean isSpecialUrl(String url) {
        return AppUtils.isGifUrl(url);
    }

    /**
     * A LINE link, as a QR code holds it: the line: scheme or an http(s) link on line.me or lin.ee
     * (or a subdomain of either).
     */
    public static boolean isLineUrl(String text) {
        if (text == null) {
            return false;
        }
        Uri uri = Uri.parse(text.trim());
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        if (scheme.equals("line")) {
            return true;
        }
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return false;
        }
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("line.me") || host.endsWith(".line.me")
                || host.equals("lin.ee") || host.endsWith(".lin.ee");
    }
}
