/*
 * Extension helpers for int ranges: clamping, descending and half-open builders, random picks, and
 * plain min and max for Int and Long.
 */
package ranges

import kotlin.random.Random
import kotlin.random.nextInt

/**
 * Clamps into the closed bounds, e.g. 15.coerceIn(0, 10) gives 10; an inverted pair of bounds
 * throws instead.
 */
internal fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}



fun IntRange.random(random: Random): Int {
    try {
        return random.nextInt(this)
    } catch (e: IllegalArgumentException) {
        // An empty range makes nextInt throw IllegalArgumentException, which is rethrown as
        // NoSuchElementException.
        throw NoSuchElementException(e.message)
    }
}

infix fun Int.until(to: Int): IntRange {
    // No Int lies below Int.MIN_VALUE, and to - 1 would overflow, so the empty range is returned
    // instead; otherwise 3 until 5 gives 3..4.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}

internal fun maxOf(a: Long, b: Long): Long {
    return if (a >= b) a else b
}

internal fun minOf(a: Long, b: Long): Long {
    return if (a <= b) a else b
}

fun min(a: Int, b: Int): Int {
    return if (a <= b) a else b
}

fun max(a: Int, b: Int): Int {
    return if (a >= b) a else b
}
