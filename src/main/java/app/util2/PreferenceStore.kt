package app.util2

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import callback.ApiCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import model.ApiResponse
import tw.com.zalrirex.shopping.api.model.SearchAll
import tw.com.zalrirex.shopping.api.model.SpecialItem
import tw.com.zalrirex.shopping.api.model.StoreAddr
import tw.com.zalrirex.shopping.api.model.StoreRegion
import tw.com.zalrirex.shopping.api.model.StoreTypeCityInfo
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class PreferenceStore {
    companion object {

        /**
         * A null callback returns before anything is read. Each first() call reads the current
         * preferences again, and an empty or missing list is reported through onFailure with an
         * empty message.
         */
        fun getStoreCityList(callback: ApiCallback<ArrayList<StoreTypeCityInfo>>?) {
            GlobalScope.launch {
                if (callback == null) return@launch
                getStoreTypeCities().also {
                    if (it.first().size == 0) {
                        callback.onFailure("")
                    }
                    else {
                        callback.onSuccess(it.first())
                    }
                }
            }
        }

        fun getSearchData(callback: ApiCallback<SearchAll>?, keyword: String) {
            GlobalScope.launch {
                if (callback == null) return@launch
                keyword.let {
                    getSearchAll(keyword).also {
                        // An empty product list counts as a miss, whether the key was absent or
                        // the cache was rejected by getSearchAll.
                        if (it.first().products.size == 0) {
                            callback.onFailure("")
                        }
                        else {
                            callback.onSuccess(it.first())
                        }
                    }
                }
            }
        }

        fun getSpecialListData(callback: ApiCallback<SpecialItem>?, key: String) {
            GlobalScope.launch {
                if (callback == null) return@launch
                getSpecialList(key).also {
                    if (it.first().categories.size == 0) {
                        callback.onFailure("")
                    }
                    else {
                        callback.onSuccess(it.first())
                    }
                }
            }
        }

        /**
         * The write runs later on GlobalScope, so a read made straight after this returns may
         * still see the old value. A null value changes nothing and keeps any stored entry.
         */
        fun dataStoreStringEdit(value: String?, isEncrypt: Boolean = false, key: String) {
            GlobalScope.launch {
                val dataStore = context.dataStore
                dataStore.edit { settings ->
                    value?.let {
                        if (isEncrypt) {
                            settings[stringPreferencesKey(key)] = encryptValue(it)
                        }else{
                            settings[stringPreferencesKey(key)] = it
                        }

                    }
                }
            }
        }

        fun dataStoreIntEdit(num: Int?, key: String) {
            GlobalScope.launch {
                val dataStore = context.dataStore
                dataStore.edit { settings ->
                    num?.let {
                        settings[intPreferencesKey(key)] = it
                    }
                }
            }
        }

        /**
         * The response is stored as Gson JSON, in the shape that getSearchAll and getSpecialList
         * parse back with their TypeTokens.
         */
        fun dataStoreCacheModelEdit(data: ApiResponse<*>?, key: String) {
            GlobalScope.launch {
                val dataStore = context.dataStore
                dataStore.edit { settings ->
                    data?.let {
                        settings[stringPreferencesKey(key)] = Gson().toJson(it)
                    }
                }
            }
        }

        // expiretime is given in hours
        private fun isWithinDateRange(cache: ApiResponse<*>, expiretime: Int, type: Int): Boolean {
            // Any exception here makes the entry count as expired instead of reaching the caller.
            try {
                val cacheTime = cache.data.updatetime.toLong()
                try {
                    if (cacheTime < 0) {
                        return false
                    }
                }catch (e: java.lang.Exception) {}

                val currentTime = System.currentTimeMillis()
                // Type 0 compares against now. Types 1 and 2 use today's 00:00 and 22:00 of the
                // previous day. Any other type uses cacheTime itself, so only a non-negative
                // expiretime passes.
                val targetTime = when (type) {
                    0 -> getDateTime().time
                    1 -> getTomorrowTime(0)
                    2 -> getTomorrowTime(-2)
                    else -> cacheTime
                }

                // The 60L keeps the arithmetic in Long. For 12 hours that is 43,200,000 ms. A
                // cacheTime later than now is rejected.
                return currentTime >= cacheTime && cacheTime + expiretime * 60L * 60 * 1000 >= targetTime
            }catch (e: java.lang.Exception) {
                return false
            }
        }

        private fun getDateTime(): Date {
            val localCalendar = Calendar.getInstance()
            localCalendar.time = Date()

            val calendar = Calendar.getInstance()
            // A Date is an instant, so setting the zone changes no time value; the result equals
            // the current time.
            calendar.timeZone = TimeZone.getTimeZone("GMT+8:00")

            calendar.time = localCalendar.time
            return calendar.time
        }

        private fun getTomorrowTime(hour: Int): Long {
            // 获取今日指定小时整点的时间戳
            val calendar = Calendar.getInstance()
            // Calendar is lenient, so hour -2 rolls back to 22:00 of the previous day.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.timeInMillis
        }

        private class SearchAllTypeToken: TypeToken<ApiResponse<SearchAll>>()
        private class SpecialListTypeToken: TypeToken<ApiResponse<SpecialItem>>()
        private class StoreRegionListTypeToken: TypeToken<ArrayList<StoreRegion>>()

        private fun getSearchAll(keyword: String): Flow<SearchAll> {
            val dataStore = context.dataStore
            return dataStore.data.map { setting ->
                Gson().fromJson<ApiResponse<SearchAll>>(setting[stringPreferencesKey("PRF_V1_SEARCHALL_LIST${keyword.lowercase()}")] ?: "", SearchAllTypeToken().type)?.let {
                    if (isWithinDateRange(it, -1, -1)) {
                        it.data
                    }
                    else {
                        SearchAll()
                    }
                } ?: SearchAll()
            }
        }

        private fun getSpecialList(key: String): Flow<SpecialItem> {
            val dataStore = context.dataStore
            return dataStore.data.map { setting ->

                Gson().fromJson<ApiResponse<*>>(setting[stringPreferencesKey("PRF_V1_5_SPECIAL_LIST_$key")] ?: "", SpecialListTypeToken().type)?.let {
                    if (isWithinDateRange(it, 12, -1)) {
                        it.data as SpecialItem
                    }
                    else {
                        SpecialItem()
                    }
                } ?: SpecialItem()
            }
        }

        private fun getStoreTypeCities(): Flow<ArrayList<StoreTypeCityInfo>> {
            val dataStore = context.dataStore
            return dataStore.data.map { setting ->
                val data = Gson().fromJson<ArrayList<StoreRegion>>(setting[stringPreferencesKey("PRF_V1_5_STORE_TYPECITY_DATA")] ?: "", StoreRegionListTypeToken().type)
                    ?: ArrayList<StoreRegion>()

                ArrayList((data as ArrayList<StoreRegion>).map {
                    StoreTypeCityInfo(
                        it.storeType, it.cityCode, it.cityName,
                        (if (it.storeRegions == null) ArrayList<StoreAddr>() else
                            ArrayList(it.storeRegions.map { data ->
                                StoreAddr(data.storeCode, data.storeName, data.storeAddress, data.regionCode, data.regionName, data.storeType, data.cityCode, data.cityName, data.insertDate, data.updateDate)
                            })))
                })
            }
        }
    }

}
