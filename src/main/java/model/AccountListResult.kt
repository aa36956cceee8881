package model

/** The member's bank accounts, and whether another may be added. */
data class AccountListResult<T>(val accounts: T, val canAdd: Boolean)
