package util

import app.util2.PhoneValidator
import com.zalrirex.shopping.R
import proto.HAddress
import proto.OverseaAddress
import proto.PickupRequest

// The checks an order's recipient must pass: each gives the message of the first thing missing
// or wrong (a string resource), or 0 when the address will do.

/** A home delivery: name, a mobile number (09 and eight digits), city and district, street. */
fun validateHomeAddress(address: HAddress): Int = when {
    address.name.isBlank() -> R.string.input_name_plz
    address.phone.isBlank() -> R.string.input_phone_plz
    !PhoneValidator.isValidPhone(address.phone.trim()) -> R.string.input_phone_error
    address.city.isBlank() || address.area.isBlank() -> R.string.input_city_district
    address.detail.isBlank() -> R.string.input_address_plz
    else -> 0
}

/** A convenience-store pickup: name, a mobile number, and a store. */
fun validateStoreAddress(address: PickupRequest): Int = when {
    address.name.isBlank() -> R.string.input_name_plz
    address.phone.isBlank() -> R.string.input_phone_plz
    !PhoneValidator.isValidPhone(address.phone.trim()) -> R.string.input_phone_error
    address.storeId.isBlank() -> R.string.input_store_select
    else -> 0
}

/** An overseas delivery: recipient, country, calling code and a phone of digits, street. */
fun validateOverseaAddress(address: OverseaAddress): Int = when {
    address.recipients.isBlank() -> R.string.input_name_plz
    address.country.isBlank() -> R.string.address_error
    address.phone.isBlank() -> R.string.input_phone_plz
    address.callingCode.isBlank() || !PhoneValidator.isNumeric(address.phone.trim()) -> R.string.input_phone_error
    address.addressLines.isBlank() -> R.string.input_address_plz
    else -> 0
}
