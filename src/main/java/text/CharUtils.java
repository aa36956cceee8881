/*
 * Static character helpers that forward each argument unchanged to CharTypes or CharBase and
 * return their result.
 */
package text;

public final class CharUtils extends CharBase {

    public static int charCountOf(int codePoint) {
        return CharTypes.charCountOf(codePoint);
    }

    public static boolean isWhitespaceChar(char c) {
        return CharTypes.isWhitespaceChar(c);
    }

    public static int digitValueOf(char c) {
        return CharBase.digitValueOf(c);
    }
}
