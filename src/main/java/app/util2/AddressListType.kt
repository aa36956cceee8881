package app.util2

import i7.a_2
import tw.com.zalrirex.shopping.api.model.Address

/**
 * Subclassing fixes the type argument ArrayList<Address?>? in the class signature.
 */
class AddressListType : a_2<ArrayList<Address?>?>()
