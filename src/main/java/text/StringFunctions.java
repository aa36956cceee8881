/*
 * Static string helpers that add no checks of their own. They forward every argument unchanged to
 * StringCore, StringIgnoreCase, StringBase, AppendUtil, TrimUtil or NumberParse and return the
 * result. Null handling, index range rules and exceptions therefore come from those classes. Many
 * methods take a trailing int flags and Object marker pair, which are passed through as given; the
 * method bodies here never read them.
 */
package text;

import java.io.IOException;
import java.util.List;

import function.Transform;

public final class StringFunctions extends StringBase {

    /**
     * The ignoreCase flag is forwarded as is, so any case folding happens in StringCore.
     */
    public static int indexOfChar(CharSequence charSequence, char c, int startIndex, boolean ignoreCase, int flags, Object marker) {
        return StringCore.indexOfChar(charSequence, c, startIndex, ignoreCase, flags, marker);
    }

    public static int indexOfString(CharSequence charSequence, String str, int startIndex, boolean ignoreCase, int flags, Object marker) {
        return StringCore.indexOfString(charSequence, str, startIndex, ignoreCase, flags, marker);
    }

    /**
     * startIndex is forwarded without a range check; StringCore decides how a value past either
     * end is treated.
     */
    public static int lastIndexOfString(CharSequence charSequence, String str, int startIndex, boolean ignoreCase, int flags, Object marker) {
        return StringCore.lastIndexOfString(charSequence, str, startIndex, ignoreCase, flags, marker);
    }

    public static String removeSuffixSequence(String str, CharSequence suffix) {
        return StringCore.removeSuffixSequence(str, suffix);
    }

    /**
     * Declares IOException because Appendable.append can throw it, and it is not caught here.
     */
    public static <T> void appendElements(Appendable appendable, T element, Transform<? super T, ? extends CharSequence> transform) throws IOException {
        AppendUtil.appendElements(appendable, element, transform);
    }

    /**
     * Returns a raw List, so callers get no element type from this signature and must cast
     * elements themselves.
     */
    public static List splitByStrings(CharSequence charSequence, String[] delimiters, boolean ignoreCase, int limit, int flags, Object marker) {
        return StringCore.splitByStrings(charSequence, delimiters, ignoreCase, limit, flags, marker);
    }

    public static String stripIndent(String str) {
        return TrimUtil.stripIndent(str);
    }

    /**
     * Returns a boxed Integer rather than int, so callers must check for null before unboxing to
     * avoid a NullPointerException.
     */
    public static Integer parseIntOrNull(String str) {
        return NumberParse.parseIntOrNull(str);
    }

    public static String replaceFirstChar(String str, char c, String replacement, int flags, Object marker) {
        return StringCore.replaceFirstChar(str, c, replacement, flags, marker);
    }

    /**
     * As with parseIntOrNull, the result is boxed, and unboxing a null Long throws.
     */
    public static Long parseLongOrNull(String str) {
        return NumberParse.parseLongOrNull(str);
    }

    public static String replaceFirstString(String str, String target, String replacement, int flags, Object marker) {
        return StringCore.replaceFirstString(str, target, replacement, flags, marker);
    }

    /**
     * Takes no flags or marker, unlike replaceWithCharOpt below; both delegate to StringCore.
     */
    public static String replaceWithChar(String str, char c, String replacement) {
        return StringCore.replaceWithChar(str, c, replacement);
    }

    public static String replaceWithCharOpt(String str, char c, String replacement, int flags, Object marker) {
        return StringCore.replaceWithCharOpt(str, c, replacement, flags, marker);
    }

    /**
     * startsWithCase is the same call without flags and marker; both go to StringIgnoreCase.
     */
    public static boolean startsWithCaseOpt(String str, String prefix, boolean ignoreCase, int flags, Object marker) {
        return StringIgnoreCase.startsWithCaseOpt(str, prefix, ignoreCase, flags, marker);
    }

    public static boolean startsWithCase(String str, String prefix, boolean ignoreCase) {
        return StringIgnoreCase.startsWithCase(str, prefix, ignoreCase);
    }

    public static String replaceAllStrings(String str, String oldValue, String newValue) {
        return StringCore.replaceAllStrings(str, oldValue, newValue);
    }

    public static boolean isBlankSequence(CharSequence charSequence) {
        return StringIgnoreCase.isBlankSequence(charSequence);
    }

    public static String replaceLastChar(String str, char c, String replacement, int flags, Object marker) {
        return StringCore.replaceLastChar(str, c, replacement, flags, marker);
    }

    public static String replaceLastString(String str, String target, String replacement, int flags, Object marker) {
        return StringCore.replaceLastString(str, target, replacement, flags, marker);
    }

    public static String replaceLastStringOpt(String str, String target, String replacement, int flags, Object marker) {
        return StringCore.replaceLastStringOpt(str, target, replacement, flags, marker);
    }

    /**
     * Unlike the replaceFirst and replaceLast helpers, replaceChars, replaceStrings and
     * replaceSubstring go through StringIgnoreCase, which receives the ignoreCase flag.
     */
    public static String replaceChars(String str, char oldChar, char newChar, boolean ignoreCase, int flags, Object marker) {
        return StringIgnoreCase.replaceChars(str, oldChar, newChar, ignoreCase, flags, marker);
    }

    /**
     * The declared return type is CharSequence, so callers cannot assume a String result.
     */
    public static CharSequence trimSequence(CharSequence charSequence) {
        return StringCore.trimSequence(charSequence);
    }

    public static String replaceStrings(String str, String oldValue, String newValue, boolean ignoreCase, int flags, Object marker) {
        return StringIgnoreCase.replaceStrings(str, oldValue, newValue, ignoreCase, flags, marker);
    }

    /**
     * takeFirstChars and takeLastChars call the superclass StringBase directly; count is forwarded
     * unchecked.
     */
    public static String takeFirstChars(String str, int count) {
        return StringBase.takeFirstChars(str, count);
    }

    public static String takeLastChars(String str, int count) {
        return StringBase.takeLastChars(str, count);
    }

    public static String replaceSubstring(String str, String oldValue, String newValue, boolean ignoreCase, int flags, Object marker) {
        return StringIgnoreCase.replaceSubstring(str, oldValue, newValue, ignoreCase, flags, marker);
    }

    public static boolean endsWithCaseOpt(String str, String suffix, boolean ignoreCase, int flags, Object marker) {
        return StringIgnoreCase.endsWithCaseOpt(str, suffix, ignoreCase, flags, marker);
    }

    /**
     * Both arguments may be any CharSequence, not only String.
     */
    public static boolean containsSequence(CharSequence charSequence, CharSequence other, boolean ignoreCase, int flags, Object marker) {
        return StringCore.containsSequence(charSequence, other, ignoreCase, flags, marker);
    }
}
