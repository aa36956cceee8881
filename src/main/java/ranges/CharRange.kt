/*
 * A char progression with step 1 in which every empty range equals every other and hashes to -1,
 * while non-empty ranges compare and hash by first and last.
 */
package ranges

public class CharRange(start: Char, endInclusive: Char) : CharProgression(start, endInclusive, 1) {

    override fun equals(other: Any?): Boolean {
        return other is CharRange &&
                (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        // Empty ranges share -1 so the hash agrees with equals.
        return if (isEmpty()) -1 else (31 * first.toInt() + last.toInt())
    }

    public fun isEmpty() : Boolean = first > last

    override fun toString(): String = "$first..$last"

    public companion object {
        /** An empty range of values of type Char. */
        private val EMPTY: CharRange = CharRange('\u0001', '\u0000')
    }
}
