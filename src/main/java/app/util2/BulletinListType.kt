/*
 * Captures ArrayList<Bulletin?>? for Gson so list elements deserialize as Bulletin.
 */
package app.util2

import com.google.gson.reflect.TypeToken
import tw.com.zalrirex.shopping.api.model.Bulletin

class BulletinListType : TypeToken<ArrayList<Bulletin?>?>()
