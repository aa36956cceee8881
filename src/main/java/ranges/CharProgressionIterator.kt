/*
 * Walks a char progression as int codes, adding step from first until it returns the stored last
 * element exactly once, then reports no more elements.
 */
package ranges

internal class CharProgressionIterator(first: Char, last: Char, private val step: Int) : CharIterator() {
    private val finalElement: Int = last.toInt()
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    private var next = if (hasNext) first.toInt() else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextChar(): Char {
        val value = next
        // Reaching last ends the iteration, and calling again at that point throws.
        if (value == finalElement) {
            if (!hasNext) throw kotlin.NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value.toChar()
    }
}
