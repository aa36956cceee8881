package models

/** What the withdrawal page pays out to: the member's accounts, and whether the member may add or change them. */
class SettlementInfo<T>(private val account: T, private val editable: Boolean) {
    fun account(): T = account

    fun isEditable(): Boolean = editable
}
