/*
 * Captures the generic ArrayList<Address?>? type for Gson, which erasure would otherwise lose.
 */
package app.util2

import com.google.gson.reflect.TypeToken
import tw.com.zalrirex.shopping.api.model.Address

class AddressListType : TypeToken<ArrayList<Address?>?>()
