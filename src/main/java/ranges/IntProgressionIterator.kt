/*
 * The int counterpart of the char iterator: it adds step from first and stops only when next
 * equals last exactly, so it relies on last being reachable in whole steps.
 */
package ranges

internal class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val finalElement = last
    private var hasNext = if (step > 0) first <= last else first >= last
    /**
     * When empty, next starts at last with hasNext false, so the first nextInt throws.
     */
    private var next = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        if (value == finalElement) {
            if (!hasNext) throw kotlin.NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
