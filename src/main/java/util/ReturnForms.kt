package util

import app.util2.PhoneValidator
import com.zalrirex.shopping.R
import proto.PickupRequest

/** How a return entry is made: 1 several lines at once (the multiple-line form), 0 a single line. */
fun returnTypeOf(multiple: Boolean): Int = if (multiple) 1 else 0

/** A home pickup: contact name, a mobile number, city and district, and the street address; 0 when it will do. */
fun validatePickupRequest(request: PickupRequest): Int = when {
    request.name.isBlank() -> R.string.input_name_plz
    request.phone.isBlank() -> R.string.input_phone_plz
    !PhoneValidator.isValidPhone(request.phone.trim()) -> R.string.input_phone_error
    request.city.isBlank() || request.area.isBlank() -> R.string.input_city_district
    request.detail.isBlank() -> R.string.input_address_plz
    else -> 0
}
