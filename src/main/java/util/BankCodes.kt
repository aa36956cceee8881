package util

import proto.Bank

/** A bank as the picker lists it ("812 Some Bank": code, a space, name) and back. */
object BankCodes {
    fun from(bank: Bank): String = "${bank.code} ${bank.name.removePrefix(bank.code).trim()}"

    /** (code, name) of a picker line. */
    fun split(line: String): Pair<String, String> {
        val code = line.substringBefore(' ').trim()
        return code to line.substringAfter(' ', "").trim()
    }
}
