package app.util2

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import api.ApiResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import db.ApiCallback
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import tw.com.zalrirex.shopping.api.model.FocusGrid
import tw.com.zalrirex.shopping.api.model.StoreRegion
import tw.com.zalrirex.shopping.api.model.StoreTypeCityInfo
import tw.com.zalrirex.shopping.api.model.StoreTypeInfo

class PreferenceStore private constructor() {

  companion object {
    val FCM_INSTANCE_ID_KEY = stringPreferencesKey(PRF_FCM_INSTANCE_ID)

    val fcmInstanceId: Flow<String> = context.dataStore.data.map {
      with(it) {
        return@map this[FCM_INSTANCE_ID_KEY] ?: ""
      }
    }

    @Throws(Exception::class)
    fun fcmInstanceIdFetcher(storeRequest: ApiCallback<String>?) {
      storeRequest?.apply {
        // Blocks the calling thread until the DataStore read finishes.
        runBlocking {
          // An empty stored id counts as not set.
          fcmInstanceId.first().takeIf { it.isEmpty() }?.apply {
            onFailure("")
          } ?: run {
            onSuccess(fcmInstanceId.first())
          }
        }
      }
    }

    @Throws(Exception::class)
    fun storeCityListSetter(cityList: ArrayList<StoreTypeCityInfo>) {
      runBlocking {
        context.dataStore.edit {
          it[stringPreferencesKey("PRF_STORE_CITY_LIST")] = Gson().toJson(cityList)
        }
      }
    }

    fun storeTypeRegionListSetter(storeTypeList: ArrayList<StoreTypeInfo>) {
      runBlocking {
        context.dataStore.edit {
          for (storeType in storeTypeList) {
            for (storeCity in storeType.cityStore) {
              // Entries with no type name, no city or no regions are skipped, so their earlier
              // saved lists are left as they were.
              if (storeType.typeName.isNullOrEmpty()) {
                continue
              }
              if (storeCity.city.isNullOrEmpty() || storeCity.region.size <= 0) {
                continue
              }
              // Key is the type name followed directly by the city, so type "A" with city "B"
              // gives suffix "AB". Reads must pass the type and city in the same order.
              it[stringPreferencesKey("PRF_STORE_TYPE_CITY_LIST_${storeType.typeName}${storeCity.city}")] = Gson().toJson(storeCity.region)
            }
          }
        }
      }
    }

    val storeRegionListFlow: (String, String) -> Flow<ArrayList<StoreRegion>> = { t1, t2 ->
      context.dataStore.data.map {
        // A missing key reads as "", which Gson turns into null, so the result is an empty list.
        val regionList: ArrayList<StoreRegion> =
          Gson().fromJson(it[stringPreferencesKey("PRF_STORE_TYPE_CITY_LIST_$t1$t2")] ?: "", object :
            TypeToken<ArrayList<StoreRegion>>() {}.type) ?: ArrayList()
        return@map regionList
      }
    }

    @Throws(Exception::class)
    fun focusGridLoader(focusGridRequest: ApiCallback<FocusGrid>?, focusGridUrl: String) {
      focusGridRequest?.apply {
        runBlocking {
          val focusGridFlow: Flow<FocusGrid> = context.dataStore.data.map {
            with(it[stringPreferencesKey("PRF_V1_3_FOCUS_GRID$focusGridUrl")] ?: "") {
              val focusGridResponse: ApiResponse<FocusGrid>? =
                Gson().fromJson(this, object : TypeToken<ApiResponse<FocusGrid>>() {}.type)
              // A cached response whose checkDateTime check fails is replaced by an empty
              // FocusGrid.
              return@map focusGridResponse?.takeIf {
                if (it.checkDateTime(12, -60)) true else false
              }?.let { response -> response.data as FocusGrid } ?: run {
                FocusGrid()
              }
            }
          }
          // An empty details list covers a missing, unparsable or expired cache, and all of these
          // are reported as failure.
          focusGridFlow.first().takeIf { it.details.size == 0 }?.apply {
            onFailure("")
          } ?: run {
            onSuccess(focusGridFlow.first())
          }
        }
      }
    }
  }

}
