package ranges

import progression.getProgressionLastElement

public open class CharProgression
internal constructor (
    start: Char,
    endInclusive: Char,
    step: Int
) : Iterable<Char> {
    init {
        if (step == 0) throw kotlin.IllegalArgumentException("Step must be non-zero.")
        // Negating Int.MIN_VALUE overflows back to itself, so this step is refused along with
        // zero, which would never advance.
        if (step == Int.MIN_VALUE) throw kotlin.IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    public val first: Char = start

    /**
     * The last element in the progression.
     */
    public val last: Char = getProgressionLastElement(start.toInt(), endInclusive.toInt(), step).toChar()

    /**
     * The step of the progression.
     */
    private val step: Int = step

    override fun iterator(): CharIterator = CharProgressionIterator(first, last, step)

    public companion object
}
