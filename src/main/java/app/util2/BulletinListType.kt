package app.util2

import i7.a_2
import tw.com.zalrirex.shopping.api.model.Bulletin

/**
 * Subclassing fixes the type argument ArrayList<Bulletin?>? in the class signature.
 */
class BulletinListType : a_2<ArrayList<Bulletin?>?>()
