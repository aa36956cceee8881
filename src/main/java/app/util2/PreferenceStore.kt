/*
 * Caches server responses and a few login and messaging values in one Preferences DataStore, and
 * hands them back through Flows or ApiCallback callbacks. Most models are wrapped in ApiResponse
 * and stored as Gson JSON under a string key. A reader decodes the JSON and keeps it only if
 * isWithinDateRange or isWithinHours accepts the stored time; otherwise it yields null or an empty
 * model. Most writes and reads are launched as coroutines on GlobalScope or a fresh IO scope and
 * return before the work is done, while the runBlocking methods block the calling thread. A save
 * and its matching read must build the same key string, including any uppercase, lowercase or
 * md5Hex step applied to the arguments.
 */
package app.util2

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import callback.ApiCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import response.ApiResponse
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.Address
import tw.com.zalrirex.shopping.api.model.AllProductItem
import tw.com.zalrirex.shopping.api.model.ApplyInvoice
import tw.com.zalrirex.shopping.api.model.Bulletin
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem
import tw.com.zalrirex.shopping.api.model.FocusGrid
import tw.com.zalrirex.shopping.api.model.GenericKeyValuePair
import tw.com.zalrirex.shopping.api.model.Home
import tw.com.zalrirex.shopping.api.model.LimitSaleEvent
import tw.com.zalrirex.shopping.api.model.LoginDataStore
import tw.com.zalrirex.shopping.api.model.MemberInfo
import tw.com.zalrirex.shopping.api.model.ProductCategories
import tw.com.zalrirex.shopping.api.model.ProductItem
import tw.com.zalrirex.shopping.api.model.ProductListV2
import tw.com.zalrirex.shopping.api.model.QuickSearch
import tw.com.zalrirex.shopping.api.model.SearchAll
import tw.com.zalrirex.shopping.api.model.SpecialItem
import tw.com.zalrirex.shopping.api.model.StoreRegion
import tw.com.zalrirex.shopping.api.model.StoreTypeCityInfo
import tw.com.zalrirex.shopping.api.model.StoreTypeInfo
import tw.com.zalrirex.shopping.api.model.UserQuestionItem
import tw.com.zalrirex.shopping.api.model.Version
import tw.com.zalrirex.shopping.application.ZalrirexApplication
import tw.com.zalrirex.shopping.enum_package.LoginType
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.abs

/**
 * 使用協程存取資料 DataStore
 */
class PreferenceStore private constructor() {
    /**
     * The constructor is private, so every member lives here and is reached through the class
     * name. Property initialisers run top to bottom when the companion is first touched, so
     * context and the dataStore delegate must stay above the flows that call context.dataStore
     * while they are being built.
     */
    companion object {
        /**
         * The application context is resolved on first use. The flow properties below read it
         * while the companion initialises, so that context must already be available on the first
         * call into this class.
         */
        val context: Context by lazy { ZalrirexApplication.getAppContext() }

        /**
         * preferencesDataStore keeps one DataStore for the file name. Every key in this class,
         * string or int, lives in this single "preferences" file, so two callers that build the
         * same key name share and overwrite one entry.
         */
        val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "preferences")

        /**
         * This is the same text that fcmInstanceIdFlow and saveFcmInstanceId spell out literally,
         * so FCM_INSTANCE_ID_KEY, fcmInstanceId and those two members all reach one entry.
         */
        const val PRF_FCM_INSTANCE_ID = "FCM_INSTANCE_ID"

        /**
         * This is a cold flow over the whole preferences snapshot. Each emission decodes the JSON
         * again, so getHotKeywords's first() always sees the value current at that moment. It is
         * written by saveHotKeywords under the same key.
         */
        private val hotKeywordsFlow: Flow<ArrayList<String>> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_3_HOT_KEYWORDS")]
            // An absent key and an empty stored string both skip Gson and count as no cache.
            val response: ApiResponse<ArrayList<String>>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<String>>>() {}.type)
            // takeIf drops the whole response unless its time lies within one day either side of
            // now. For example, a list saved 23 hours ago is kept, while one saved 25 hours ago
            // comes back as an empty list rather than null.
            response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data ?: ArrayList()
        }

        /**
         * This is read by getQuickSearch and written by saveQuickSearch under the same key, with
         * the same one-day window and empty-list fallback as hotKeywordsFlow.
         */
        private val quickSearchFlow: Flow<ArrayList<QuickSearch>> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_3_QUICK_SEARCH_KEYWORDS")]
            val response: ApiResponse<ArrayList<QuickSearch>>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<QuickSearch>>>() {}.type)
            response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data ?: ArrayList()
        }

        /**
         * The value is stored as plain text by saveFcmInstanceId, with no ApiResponse wrapper and
         * no time check. An id that was never saved reads as "".
         */
        private val fcmInstanceIdFlow: Flow<String> = context.dataStore.data.map { preferences ->
            preferences[stringPreferencesKey("FCM_INSTANCE_ID")] ?: ""
        }

        /**
         * This is read by getFaqList and written by saveFaqList. A stale or missing entry gives an
         * empty list.
         */
        private val faqListFlow: Flow<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>> =
            context.dataStore.data.map { preferences ->
                val json = preferences[stringPreferencesKey("PRF_V1_3_FAQ")]
                // The anonymous TypeToken subclass keeps the nested generic arguments. Without it,
                // Gson would build its own map objects for the pairs instead of
                // GenericKeyValuePair and CSQATemplateItem.
                val response: ApiResponse<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>>? =
                    if (json.isNullOrEmpty()) null
                    else Gson().fromJson(
                        json,
                        object : TypeToken<ApiResponse<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>>>() {}.type
                    )
                response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data ?: ArrayList()
            }

        private val appVersionFlow: Flow<Version?> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_CHECK_VERSION")]
            val response: ApiResponse<Version>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<Version>>() {}.type)
            // The window here is sixty minutes either side of now, so a version saved 50 minutes
            // ago is returned, while one saved 70 minutes ago reaches getAppVersion as null.
            response?.takeIf { isWithinDateRange(it, Calendar.MINUTE, 60) }?.data
        }

        /**
         * A stale entry gives null rather than an empty ProductCategories. The window is one day,
         * and the entry is written by saveProductCategories.
         */
        private val productCategoriesFlow: Flow<ProductCategories?> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_7_PRODUCT_CATEGORY")]
            val response: ApiResponse<ProductCategories>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ProductCategories>>() {}.type)
            response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data
        }

        private val memberInfoFlow: Flow<MemberInfo?> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_3_MEMBER_INFO")]
            val response: ApiResponse<MemberInfo>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<MemberInfo>>() {}.type)
            // Member info is kept for thirty minutes either side of now. An entry saved 40 minutes
            // ago reaches getMemberInfo(callback) as null.
            response?.takeIf { isWithinDateRange(it, Calendar.MINUTE, 30) }?.data
        }

        /**
         * 回傳含存入時間的整包資料，由呼叫端判斷是否過期
         */
        private val salesEventFlow: Flow<ApiResponse<LimitSaleEvent>?> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_4_SALES_EVENT")]
            // No time check is made here. The decoded ApiResponse, including its time field,
            // reaches getSalesEvent(callback) as stored, and an absent or empty entry gives null.
            if (json.isNullOrEmpty()) null
            else Gson().fromJson<ApiResponse<LimitSaleEvent>>(json, object : TypeToken<ApiResponse<LimitSaleEvent>>() {}.type)
        }

        /**
         * saveLoginEmailMemory stores this value through encryptValue, so it must be read back
         * through decryptValue with the same resource key.
         */
        private val loginEmailMemoryFlow: Flow<String> = context.dataStore.data.map { preferences ->
            decryptValue(preferences[stringPreferencesKey("PRF_V1_0_LOGIN_EMAIL_MEMORY")])
        }

        /**
         * This is the phone counterpart of loginEmailMemoryFlow, written encrypted by
         * saveLoginPhoneMemory.
         */
        private val loginPhoneMemoryFlow: Flow<String> = context.dataStore.data.map { preferences ->
            decryptValue(preferences[stringPreferencesKey("PRF_V1_0_LOGIN_PHONE_MEMORY")])
        }

        /**
         * An id that was never saved gives null here. NewMessageEventIdCollector, which reads the
         * same key, turns that case into 0.
         */
        private val newMessageEventIdFlow: Flow<Int?> = context.dataStore.data.map { preferences ->
            preferences[intPreferencesKey("PRF_V1_3_NEWMESSAGE_EVENTID")]
        }

        /**
         * The count is null when never saved. BadgeUnreadCountCollector reads the same key but
         * substitutes 0.
         */
        private val badgeUnreadCountFlow: Flow<Int?> = context.dataStore.data.map { preferences ->
            preferences[intPreferencesKey("PRF_V1_3_BADGE_UNREAD_COUNT")]
        }

        private val homeFlow: Flow<Home?> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_1_HOME")]
            val response: ApiResponse<Home>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<Home>>() {}.type)
            // The window is ten seconds either side of now. A home saved 8 seconds ago is
            // returned, and one saved 15 seconds ago reads as null.
            response?.takeIf { isWithinDateRange(it, Calendar.SECOND, 10) }?.data
        }

        private val addressListFlow: Flow<ArrayList<Address>> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_0_ADDRESS_LIST")]
            val response: ApiResponse<ArrayList<Address>>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<Address>>>() {}.type)
            // The address list stays valid for six months either side of now, and a stale list
            // becomes an empty ArrayList. saveAddressList writes this key.
            response?.takeIf { isWithinDateRange(it, Calendar.MONTH, 6) }?.data ?: ArrayList()
        }

        /**
         * This is read by getStoreTypeCityList and written by saveStoreTypeCityList, with the same
         * six-month window and empty-list fallback as the address list.
         */
        private val storeTypeCityListFlow: Flow<ArrayList<StoreTypeCityInfo>> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_0_STORE_TYPE_CITY_LIST")]
            val response: ApiResponse<ArrayList<StoreTypeCityInfo>>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<StoreTypeCityInfo>>>() {}.type)
            response?.takeIf { isWithinDateRange(it, Calendar.MONTH, 6) }?.data ?: ArrayList()
        }

        private val applyInvoiceFlow: Flow<ApplyInvoice?> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_3_APPLY_INVOICE")]
            val response: ApiResponse<ApplyInvoice>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ApplyInvoice>>() {}.type)
            // The invoice settings stay valid for one year either side of now and give null once
            // older.
            response?.takeIf { isWithinDateRange(it, Calendar.YEAR, 1) }?.data
        }

        /**
         * The thirty-day window here matches the one saveBulletin applies when it rebuilds the
         * list, so the reader and the writer treat the same entries as stale.
         */
        private val bulletinListFlow: Flow<ArrayList<Bulletin>> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_3_BULLETIN")]
            val response: ApiResponse<ArrayList<Bulletin>>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<Bulletin>>>() {}.type)
            response?.takeIf { isWithinDateRange(it, Calendar.DATE, 30) }?.data ?: ArrayList()
        }

        /**
         * The raw Int is stored by saveLastLoginType. getLastLoginType(callback) turns it into a
         * LoginType by matching the enum ordinal.
         */
        private val lastLoginTypeFlow: Flow<Int?> = context.dataStore.data.map { preferences ->
            preferences[intPreferencesKey("PRF_V1_LAST_LOGIN_TYPE")]
        }

        /**
         * 取出加密
         */
        private fun decryptValue(value: String?): String {
            // An absent value and a stored empty string both return "", so callers cannot tell a
            // login field that was never saved from one saved as empty.
            if (value.isNullOrEmpty()) {
                return ""
            }
            // The key comes from a string resource and must match the one encryptValue used when
            // the value was saved.
            return AesCipher.decryptBase64(value, AppUtils.getString(R.string.aes_key))
        }

        /**
         * 加密存入
         */
        private fun encryptValue(value: String?): String {
            // An empty value is stored as "" without going through AesCipher. decryptValue also
            // returns "" for it, so the round trip holds.
            if (value.isNullOrEmpty()) {
                return ""
            }
            return AesCipher.encryptToBase64(value, AppUtils.getString(R.string.aes_key))
        }

        /**
         * 判斷資料上次更新時間是否在可接受範圍內
         */
        fun isWithinDateRange(response: ApiResponse<*>?, field: Int, amount: Int): Boolean {
            // A null response counts as outside the window, so the caller's takeIf turns it into
            // null or an empty default.
            response ?: return false
            // The stored time is parsed with AppUtils.getSlashDateTimeFormat. A response with no
            // time counts as outside the window.
            val date = AppUtils.getSlashDateTimeFormat().parse(response.time ?: return false)
            // The stored time must lie within |amount| of the field around now. Callers give the
            // window as a negative amount (Calendar.MINUTE, -15 is fifteen minutes) or a positive one
            // (Calendar.DATE, 1 is one day). A response that fails it is dropped whole by every
            // caller's takeIf.
            return date >= AppUtils.addToCurrentDate(field, -abs(amount)) && date <= AppUtils.addToCurrentDate(field, abs(amount))
        }

        /**
         * The callback runs on a GlobalScope worker thread, not the caller's thread. An empty
         * stored list is reported through onFailure with an empty message, and a null callback
         * skips the read.
         */
        fun getStoreCityList(callback: ApiCallback<ArrayList<StoreTypeCityInfo>>?) {
            GlobalScope.launch {
                if (callback == null) return@launch
                getStoreTypeCities().also {
                    // first() is collected again for onSuccess, so the size check and the
                    // delivered list come from two separate reads of the store.
                    if (it.first().size == 0) {
                        callback.onFailure("")
                    }
                    else {
                        callback.onSuccess(it.first())
                    }
                }
            }
        }

        /**
         * This reads through the single-argument getSearchAll flow, keyed by the lowercased
         * keyword, not the md5-keyed entry that the two-argument getSearchAll reads. An empty
         * product list is reported as a failure.
         */
        fun getSearchData(callback: ApiCallback<SearchAll>?, keyword: String) {
            GlobalScope.launch {
                if (callback == null) return@launch
                keyword.let {
                    getSearchAll(keyword).also {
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

        /**
         * The result comes from the private getSpecialList(key) flow, whose freshness rule is
         * isWithinHours rather than the one-day window of the public getSpecialList. An empty
         * category list goes to onFailure.
         */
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
         * A null value opens an edit that writes nothing, so the key keeps its previous content.
         * Use removeKey to clear an entry.
         */
        fun dataStoreStringEdit(value: String?, isEncrypt: Boolean = false, key: String) {
            GlobalScope.launch {
                context.dataStore.edit { settings ->
                    value?.let {
                        // Encrypted values can only be read back through decryptValue, for example
                        // by loginEmailMemoryFlow when the key is the login email key.
                        if (isEncrypt) {
                            settings[stringPreferencesKey(key)] = encryptValue(it)
                        }else{
                            settings[stringPreferencesKey(key)] = it
                        }

                    }
                }
            }
        }

        /**
         * A null num leaves the stored int unchanged, as in dataStoreStringEdit.
         */
        fun dataStoreIntEdit(num: Int?, key: String) {
            GlobalScope.launch {
                context.dataStore.edit { settings ->
                    num?.let {
                        settings[intPreferencesKey(key)] = it
                    }
                }
            }
        }

        /**
         * The response is serialised exactly as given. The readers' window checks use its time
         * field, so a response saved here with no time is rejected by isWithinDateRange.
         */
        fun dataStoreCacheModelEdit(data: ApiResponse<*>?, key: String) {
            GlobalScope.launch {
                context.dataStore.edit { settings ->
                    data?.let {
                        settings[stringPreferencesKey(key)] = Gson().toJson(it)
                    }
                }
            }
        }

        // expireHours is given in hours
        private fun isWithinHours(cache: ApiResponse<*>, expireHours: Int, type: Int): Boolean {
            // Any exception thrown while parsing or comparing, such as a time the format cannot
            // read, makes the cache count as expired.
            try {
                val cacheTime = AppUtils.getSlashDateTimeFormat().parse(cache.time).time
                try {
                    // A stored time before 1970 gives a negative epoch value and is rejected.
                    if (cacheTime < 0) {
                        return false
                    }
                }catch (e: java.lang.Exception) {}

                val currentTime = System.currentTimeMillis()
                // Type 0 compares against now. Types 1 and 2 use today's 00:00 and 22:00 of the
                // previous day. Any other type uses cacheTime itself, so only a non-negative
                // expireHours passes.
                val targetTime = when (type) {
                    0 -> getDateTime().time
                    1 -> getTomorrowTime(0)
                    2 -> getTomorrowTime(-2)
                    else -> cacheTime
                }

                // Writing expireHours * 60L turns the product into a Long before it grows, so
                // large hour counts do not overflow Int. For example, with type 1 and expireHours
                // 24, a cache saved yesterday at 08:00 reaches today at 08:00, which is past
                // today's 00:00, so it passes. A cache time later than the device clock always
                // fails the first check.
                return currentTime >= cacheTime && cacheTime + expireHours * 60L * 60 * 1000 >= targetTime
            }catch (e: java.lang.Exception) {
                return false
            }
        }

        /**
         * The GMT+8 zone changes only how the calendar's fields would be read. calendar.time is
         * the same instant as Date(), so the result is simply the current time.
         */
        private fun getDateTime(): Date {
            val localCalendar = Calendar.getInstance()
            localCalendar.time = Date()

            val calendar = Calendar.getInstance()
            calendar.timeZone = TimeZone.getTimeZone("GMT+8:00")

            calendar.time = localCalendar.time
            return calendar.time
        }

        /**
         * The result is today's date at the given hour, in the device's default time zone.
         * Calendar is lenient by default, so an out-of-range hour rolls over to a neighbouring day
         * instead of throwing.
         */
        private fun getTomorrowTime(hour: Int): Long {
            // 获取今日指定小时整点的时间戳
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.timeInMillis
        }

        /**
         * A named subclass carries the full generic type into Gson, just as the inline object :
         * TypeToken expressions do.
         */
        private class SearchAllTypeToken: TypeToken<ApiResponse<SearchAll>>()
        private class SpecialListTypeToken: TypeToken<ApiResponse<SpecialItem>>()

        /**
         * This one-argument overload is chosen by its parameter count. Its key uses the prefix
         * PRF_V1_SEARCHALL_LIST and the lowercased keyword, unlike the two-argument getSearchAll,
         * which reads an md5-keyed entry.
         */
        private fun getSearchAll(keyword: String): Flow<SearchAll> {
            /**
             * A missing key passes "" to Gson, which returns null for empty input, so the ?:
             * SearchAll() fallback at the end applies.
             */
            return context.dataStore.data.map { setting ->
                Gson().fromJson<ApiResponse<SearchAll>>(setting[stringPreferencesKey("PRF_V1_SEARCHALL_LIST${keyword.lowercase()}")] ?: "", SearchAllTypeToken().type)?.let {
                    if (isWithinHours(it, -1, -1)) {
                        it.data
                    }
                    else {
                        SearchAll()
                    }
                } ?: SearchAll()
            }
        }

        /**
         * The key matches the one saveSpecialList writes, so this reads the same entry as the
         * public getSpecialList but with a different freshness rule.
         */
        private fun getSpecialList(key: String): Flow<SpecialItem> {
            return context.dataStore.data.map { setting ->

                Gson().fromJson<ApiResponse<*>>(setting[stringPreferencesKey("PRF_V1_5_SPECIAL_LIST_$key")] ?: "", SpecialListTypeToken().type)?.let {
                    // Because the type is -1, the target time is the cache time itself, so only a
                    // save time later than the device clock fails. For example, a list saved 30
                    // hours ago still passes.
                    if (isWithinHours(it, 12, -1)) {
                        // fromJson was typed ApiResponse<*>, so data needs this cast. Data that is
                        // not a SpecialItem becomes an empty SpecialItem.
                        it.data as? SpecialItem ?: SpecialItem()
                    }
                    else {
                        SpecialItem()
                    }
                } ?: SpecialItem()
            }
        }

        /**
         * The store-type city list that storeCityListSetter saves (PRF_STORE_CITY_LIST).
         */
        private fun getStoreTypeCities(): Flow<ArrayList<StoreTypeCityInfo>> {
            // storeCityList is declared further down. It is only read when this function runs,
            // after the companion has finished initialising.
            return storeCityList
        }

        /**
         * This key object is shared by fcmInstanceId. By name it is the same entry that
         * fcmInstanceIdFlow reads and saveFcmInstanceId writes.
         */
        val FCM_INSTANCE_ID_KEY = stringPreferencesKey(PRF_FCM_INSTANCE_ID)

        /**
         * This public flow emits "" when no id is stored, and emits again on every change to the
         * store.
         */
        val fcmInstanceId: Flow<String> = context.dataStore.data.map {
            with(it) {
                return@map this[FCM_INSTANCE_ID_KEY] ?: ""
            }
        }

        /**
         * runBlocking blocks the calling thread until the DataStore read completes, so a call from
         * the main thread waits on disk I/O. A null callback skips the read entirely.
         */
        fun fcmInstanceIdFetcher(callback: ApiCallback<String>?) {
            callback?.apply {
                runBlocking {
                    // An empty id goes to onFailure. Otherwise onSuccess gets the id from a second
                    // read of the flow.
                    fcmInstanceId.first().takeIf { it.isEmpty() }?.apply {
                        onFailure("")
                    } ?: run {
                        onSuccess(fcmInstanceId.first())
                    }
                }
            }
        }

        /**
         * This blocks until the edit is committed, so a read made after it returns sees the new
         * list. The list is stored as bare JSON with no ApiResponse wrapper, so no time window
         * ever applies to it.
         */
        fun storeCityListSetter(cityList: ArrayList<StoreTypeCityInfo>) {
            runBlocking {
                context.dataStore.edit {
                    it[stringPreferencesKey("PRF_STORE_CITY_LIST")] = Gson().toJson(cityList)
                }
            }
        }

        /**
         * Each region list goes under a key made by appending typeName and then city to the
         * prefix, with no separator. The whole loop runs in one edit, so all of these keys are
         * committed together before runBlocking returns.
         */
        fun storeTypeRegionListSetter(storeTypeList: ArrayList<StoreTypeInfo>) {
            runBlocking {
                context.dataStore.edit {
                    for (storeType in storeTypeList) {
                        for (storeCity in storeType.cityStore) {
                            // The type-name check sits inside the city loop, so a type with an
                            // empty name skips every one of its cities.
                            if (storeType.typeName.isNullOrEmpty()) {
                                continue
                            }
                            // A city with no name or no regions is not written, so any region list
                            // stored earlier under that key stays in place.
                            if (storeCity.city.isNullOrEmpty() || storeCity.region.size <= 0) {
                                continue
                            }
                            // The region list is stored bare, not wrapped in ApiResponse.
                            // storeRegionListFlow reads it back with a plain list TypeToken and
                            // applies no time check.
                            it[stringPreferencesKey("PRF_STORE_TYPE_CITY_LIST_${storeType.typeName}${storeCity.city}")] = Gson().toJson(storeCity.region)
                        }
                    }
                }
            }
        }

        /**
         * This property holds a function: calling it with (storeType, city) builds a new flow over
         * the key that storeTypeRegionListSetter writes. A missing entry decodes to an empty list.
         */
        val storeRegionListFlow: (String, String) -> Flow<ArrayList<StoreRegion>> = { storeType, city ->
            context.dataStore.data.map {
                val regionList: ArrayList<StoreRegion> =
                    Gson().fromJson(it[stringPreferencesKey("PRF_STORE_TYPE_CITY_LIST_$storeType$city")] ?: "", object :
                        TypeToken<ArrayList<StoreRegion>>() {}.type) ?: ArrayList()
                return@map regionList
            }
        }

        @Throws(Exception::class)
        fun focusGridLoader(callback: ApiCallback<FocusGrid>?, focusGridUrl: String) {
            callback?.apply {
                runBlocking {
                    val focusGridFlow: Flow<FocusGrid> = context.dataStore.data.map {
                        with(it[stringPreferencesKey("PRF_V1_3_FOCUS_GRID$focusGridUrl")] ?: "") {
                            val focusGridResponse: ApiResponse<FocusGrid>? =
                                Gson().fromJson(this, object : TypeToken<ApiResponse<FocusGrid>>() {}.type)
                            // A cached response that isWithinDateRange rejects is replaced by an empty
                            // FocusGrid.
                            return@map focusGridResponse?.takeIf {
                                // -60 is turned into 60 minutes either side of now. A grid saved
                                // 45 minutes ago is kept, while one saved 61 minutes ago becomes
                                // an empty FocusGrid and is reported through onFailure.
                                // getFocusGrid reads the same prefix with a one-day window.
                                if (isWithinDateRange(it, Calendar.MINUTE, -60)) true else false
                            }?.let { response -> response.data ?: FocusGrid() } ?: run {
                                FocusGrid()
                            }
                        }
                    }
                    // A grid with no details counts as a miss. Otherwise onSuccess gets the grid
                    // from a second collection of the flow.
                    focusGridFlow.first().takeIf { it.details.size == 0 }?.apply {
                        onFailure("")
                    } ?: run {
                        onSuccess(focusGridFlow.first())
                    }
                }
            }
        }

        /**
         * This reads through the no-argument getSalesEvent flow, not salesEventFlow. The callback
         * runs on an IO thread.
         */
        fun getSalesEventList(callback: ApiCallback<ApiResponse<LimitSaleEvent>>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback ?: return@launch
                // A response with null data goes to onFailure and ends the coroutine. Otherwise
                // the response is read again and delivered whole, including its time.
                getSalesEvent().first().data ?: run {
                    callback.onFailure("")
                    return@launch
                }
                callback.onSuccess(getSalesEvent().first())
            }
        }

        /**
         * The filter is hashed with md5Hex, just as saveSearchCategoryAll hashes its keywords, so
         * a saved result is found only when the filter equals those keywords exactly.
         */
        fun getSearchCategoryData(
            callback: ApiCallback<SearchAll>?,
            categoryId: String,
            filter: String
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                callback ?: return@launch
                // first() is called twice on the same SearchCategoryFlow, so each call collects
                // the DataStore afresh.
                SearchCategoryFlow(context.dataStore.data, categoryId, filter).apply {
                    if (first().products.size == 0) {
                        callback.onFailure("")
                    } else {
                        callback.onSuccess(this.first())
                    }
                }
            }
        }

        // Cached search result, or an empty one when missing or stale.
        private class SearchCategoryFlow(
            val source: Flow<Preferences>,
            private val categoryId: String,
            private val filter: String
        ) : Flow<SearchAll> {
            /**
             * Each collection starts a new collection of source, and every preferences snapshot it
             * emits is passed through SearchCategoryMapper.
             */
            override suspend fun collect(collector: FlowCollector<SearchAll>) {
                source.collect(SearchCategoryMapper(collector, categoryId, filter))
            }

            /**
             * This is a nested class, not an inner one, so categoryId and filter are passed in
             * explicitly. It maps each Preferences snapshot to one SearchAll for the downstream
             * collector.
             */
            class SearchCategoryMapper(
                val downstream: FlowCollector<SearchAll>,
                private val categoryId: String,
                private val filter: String
            ) : FlowCollector<Preferences> {
                override suspend fun emit(value: Preferences) {
                    downstream.emit(
                        Gson().fromJson<ApiResponse<*>?>(
                            value[
                                stringPreferencesKey(
                                    "PRF_V1_SEARCH_CATEGORY_ALL_" + categoryId + AppUtils.md5Hex(
                                        filter
                                    )
                                )
                            ] ?: "",
                            SearchAllTypeToken().type
                        ).let {
                            if (it == null) {
                                SearchAll()
                            } else {
                                // The window is one minute either side of now: a result saved 40
                                // seconds ago is kept, and one saved 2 minutes ago becomes an
                                // empty SearchAll. getSearchCategoryAll reads this same key with a
                                // one-day window.
                                if (isWithinDateRange(it, Calendar.MINUTE, -1)) {
                                    it.data as? SearchAll ?: SearchAll()
                                } else {
                                    SearchAll()
                                }
                            }
                        }
                    )
                }
            }

            /**
             * This class shadows the companion's SearchAllTypeToken inside SearchCategoryFlow and
             * describes the same type.
             */
            private class SearchAllTypeToken : TypeToken<ApiResponse<SearchAll>>()
        }

        /**
         * 以 JSON 存入包含存入時間的資料
         */
        private fun saveData(data: ApiResponse<*>, prefKey: String) {
            // Each call launches on a new IO scope that is not tied to any lifecycle, so the write
            // continues after the caller moves on. Code that reads right after saving may still
            // get the earlier value.
            CoroutineScope(Dispatchers.IO).launch {
                context.dataStore.edit { settings ->
                    settings[stringPreferencesKey(prefKey)] = Gson().toJson(data)
                }
            }
        }

        /**
         * A null value opens an edit that writes nothing, so the stored int is kept.
         */
        private fun saveInt(value: Int?, prefKey: String) {
            CoroutineScope(Dispatchers.IO).launch {
                context.dataStore.edit { settings ->
                    if (value != null) {
                        settings[intPreferencesKey(prefKey)] = value
                    }
                }
            }
        }

        /**
         * encrypt 為 true 時加密後存入
         */
        private fun saveString(value: String, prefKey: String, encrypt: Boolean = false) {
            // With encrypt set, the stored text is encryptValue's output, and every reader of that
            // key must go through decryptValue.
            CoroutineScope(Dispatchers.IO).launch {
                context.dataStore.edit { settings ->
                    settings[stringPreferencesKey(prefKey)] = if (encrypt) encryptValue(value) else value
                }
            }
        }

        /**
         * This removes only the string-typed key of that name. It is launched like the saves, so
         * the removal may land after the call has returned.
         */
        fun removeKey(prefKey: String) {
            CoroutineScope(Dispatchers.IO).launch {
                context.dataStore.edit { settings ->
                    settings.remove(stringPreferencesKey(prefKey))
                }
            }
        }

        /**
         * forceUpdate 為 true 時不使用已存的資料
         */
        fun getAddressList(forceUpdate: Boolean, callback: ApiCallback<ArrayList<Address>>?) {
            CoroutineScope(Dispatchers.IO).launch {
                // forceUpdate skips the store and sends an empty list at once.
                callback?.onResult(if (forceUpdate) ArrayList() else addressListFlow.first())
            }
        }

        /**
         * onResult gets null when no version is stored or the stored one is older than the
         * sixty-minute window.
         */
        fun getAppVersion(callback: ApiCallback<Version>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(appVersionFlow.first())
            }
        }

        fun getApplyInvoice(callback: ApiCallback<ApplyInvoice>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(applyInvoiceFlow.first())
            }
        }

        /**
         * onResult gets null when no count was ever saved, unlike fetchBadgeUnreadCount's
         * collector, which gives 0.
         */
        fun getBadgeUnreadCount(callback: ApiCallback<Int>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(badgeUnreadCountFlow.first())
            }
        }

        fun getFaqList(callback: ApiCallback<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(faqListFlow.first())
            }
        }

        fun getFcmInstanceId(callback: ApiCallback<String>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(fcmInstanceIdFlow.first())
            }
        }

        /**
         * The key prefix is the one saveFocusGrid writes. Here the window is one day, whereas
         * focusGridLoader applies sixty minutes to the same entry.
         */
        fun getFocusGrid(category: String, callback: ApiCallback<FocusGrid>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val json = context.dataStore.data.first()[stringPreferencesKey("PRF_V1_3_FOCUS_GRID$category")]
                val response: ApiResponse<FocusGrid>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<FocusGrid>>() {}.type)
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data)
            }
        }

        /**
         * 依多個縣市取出各自的區域店
         */
        fun getGroupRegionList(
            storeType: String,
            city: ArrayList<String>,
            callback: ApiCallback<ArrayList<ArrayList<StoreRegion>>>?
        ) {
            // All cities are read from one snapshot of the store, so they reflect a single state
            // even if a save lands during the loop.
            CoroutineScope(Dispatchers.IO).launch {
                val preferences = context.dataStore.data.first()
                val result = ArrayList<ArrayList<StoreRegion>>()
                // Cities whose entry is missing or stale add nothing, so result can be shorter
                // than city. For example, for cities [A, B, C] with B stale, result holds two
                // lists, and index 1 belongs to C.
                city.forEach { cityCode ->
                    val json = preferences[stringPreferencesKey("PRF_V1_0_STORE_REGION_$storeType$cityCode")]
                    val response: ApiResponse<ArrayList<StoreRegion>>? = if (json.isNullOrEmpty()) null
                    else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<StoreRegion>>>() {}.type)
                    // The key uses the PRF_V1_0_STORE_REGION_ prefix that saveStoreTypeInfoList
                    // writes, not the one storeTypeRegionListSetter uses.
                    response?.takeIf { isWithinDateRange(it, Calendar.MONTH, 6) }?.data?.let { result.add(it) }
                }
                callback?.onResult(result)
            }
        }

        /**
         * The callback is non-null here, unlike the other getters. It receives null when the saved
         * home is older than ten seconds.
         */
        fun getHome(callback: ApiCallback<Home>) {
            CoroutineScope(Dispatchers.IO).launch {
                callback.onResult(homeFlow.first())
            }
        }

        fun getHotKeywords(callback: ApiCallback<ArrayList<String>>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(hotKeywordsFlow.first())
            }
        }

        fun getLastLoginType(callback: ApiCallback<LoginType>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val type = lastLoginTypeFlow.first()
                // The stored Int is matched against enum ordinals, so saveLastLoginType must be
                // given an ordinal, and reordering LoginType changes the meaning of values already
                // saved. An absent or out-of-range value gives null.
                callback?.onResult(LoginType.values().firstOrNull { it.ordinal == type })
            }
        }

        /**
         * The three fields come from three separate reads. The email and phone are decrypted, and
         * loginType stays the raw stored Int.
         */
        fun getLoginDataStore(callback: ApiCallback<LoginDataStore>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val loginDataStore = LoginDataStore()
                loginDataStore.email = loginEmailMemoryFlow.first()
                loginDataStore.phone = loginPhoneMemoryFlow.first()
                loginDataStore.loginType = lastLoginTypeFlow.first()
                callback?.onResult(loginDataStore)
            }
        }

        fun getLoginPhoneMemory(callback: ApiCallback<String>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(loginPhoneMemoryFlow.first())
            }
        }

        fun getMemberInfo(callback: ApiCallback<MemberInfo>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(memberInfoFlow.first())
            }
        }

        fun getMiniHome(mainCategory: String, callback: ApiCallback<AllProductItem>?) {
            CoroutineScope(Dispatchers.IO).launch {
                // The category is uppercased exactly as saveMiniHome does, so "abc" and "ABC"
                // share one entry.
                val key = "PRF_V1_7_MINI_HOME${mainCategory.uppercase()}"
                val json = context.dataStore.data.first()[stringPreferencesKey(key)]
                val response: ApiResponse<AllProductItem>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<AllProductItem>>() {}.type)
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data)
            }
        }

        fun getNewMessageEventId(callback: ApiCallback<Int>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(newMessageEventIdFlow.first())
            }
        }

        /**
         * The one-day window is measured from ApiResponse.time, not from the serverTime or
         * localTime that saveProduct sets on the item.
         */
        fun getProduct(sn: String, callback: ApiCallback<ProductItem>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val json = context.dataStore.data.first()[stringPreferencesKey("PRF_V1_5_PRODUCT_$sn")]
                val response: ApiResponse<ProductItem>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<ProductItem>>() {}.type)
                // Products stay valid for two days either side of now.
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.DATE, 2) }?.data)
            }
        }

        fun getProductCategories(callback: ApiCallback<ProductCategories>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(productCategoriesFlow.first())
            }
        }

        /**
         * main, sub and item are joined without separators, matching saveProductList's key.
         */
        fun getProductList(main: String, sub: String, item: String, callback: ApiCallback<ProductListV2>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val key = "PRF_V1_5_PRODUCT_LIST_$main$sub$item"
                val json = context.dataStore.data.first()[stringPreferencesKey(key)]
                val response: ApiResponse<ProductListV2>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<ProductListV2>>() {}.type)
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data)
            }
        }

        fun getQuickSearch(callback: ApiCallback<ArrayList<QuickSearch>>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(quickSearchFlow.first())
            }
        }

        fun getSalesEvent(callback: ApiCallback<ApiResponse<LimitSaleEvent>>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(salesEventFlow.first())
            }
        }

        fun getSearchCategoryAll(category: String, keywords: String, callback: ApiCallback<SearchAll>?) {
            CoroutineScope(Dispatchers.IO).launch {
                // Keywords go through md5Hex on both read and save. Both sides must keep
                // using the same encoding or saved results become unreachable.
                val key = "PRF_V1_SEARCH_CATEGORY_ALL_$category${AppUtils.md5Hex(keywords)}"
                val json = context.dataStore.data.first()[stringPreferencesKey(key)]
                val response: ApiResponse<SearchAll>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<SearchAll>>() {}.type)
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data)
            }
        }

        /**
         * The md5-hashed key matches saveSearchAll, so this reads a different entry from the
         * private single-argument getSearchAll.
         */
        fun getSearchAll(keywords: String, callback: ApiCallback<SearchAll>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val key = "PRF_V1_SEARCH_ALL_${AppUtils.md5Hex(keywords)}"
                val json = context.dataStore.data.first()[stringPreferencesKey(key)]
                val response: ApiResponse<SearchAll>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<SearchAll>>() {}.type)
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data)
            }
        }

        /**
         * This reads the same key as the private getSpecialList(key), but applies a one-day window
         * instead of isWithinHours.
         */
        fun getSpecialList(specialName: String, callback: ApiCallback<SpecialItem>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val key = "PRF_V1_5_SPECIAL_LIST_$specialName"
                val json = context.dataStore.data.first()[stringPreferencesKey(key)]
                val response: ApiResponse<SpecialItem>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<SpecialItem>>() {}.type)
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data)
            }
        }

        fun getStoreTypeCityList(callback: ApiCallback<ArrayList<StoreTypeCityInfo>>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(storeTypeCityListFlow.first())
            }
        }

        /**
         * A missing or stale entry gives an empty list, while getGroupRegionList leaves such a
         * city out altogether.
         */
        fun getStoreTypeRegionList(storeType: String, city: String, callback: ApiCallback<ArrayList<StoreRegion>>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val json = context.dataStore.data.first()[stringPreferencesKey("PRF_V1_0_STORE_REGION_$storeType$city")]
                val response: ApiResponse<ArrayList<StoreRegion>>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<StoreRegion>>>() {}.type)
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.MONTH, 6) }?.data ?: ArrayList())
            }
        }

        /**
         * No time check is made, so a question saved under this order number is returned however
         * old it is.
         */
        fun getUserQuestion(orderNo: String, callback: ApiCallback<UserQuestionItem>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val json = context.dataStore.data.first()[stringPreferencesKey("PRF_V1_3_USER_QUESTION$orderNo")]
                val response: ApiResponse<UserQuestionItem>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<UserQuestionItem>>() {}.type)
                callback?.onResult(response?.data)
            }
        }

        /**
         * 公告尚未存過才需要顯示
         */
        fun isShowBulletin(bulletin: Bulletin, callback: ApiCallback<Boolean>?) {
            // contains relies on Bulletin's equals. The stored bulletins are fresh objects decoded
            // by Gson, so whether a match is found depends on how Bulletin defines equality. A
            // stale or empty saved list always gives true.
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(!bulletinListFlow.first().contains(bulletin))
            }
        }

        /**
         * A null list is ignored. The list is wrapped in ApiResponse before saving because
         * addressListFlow decodes that wrapper and checks its time.
         */
        fun saveAddressList(list: ArrayList<Address>?) {
            if (list != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    context.dataStore.edit { settings ->
                        settings[stringPreferencesKey("PRF_V1_0_ADDRESS_LIST")] = Gson().toJson(ApiResponse(list))
                    }
                }
            }
        }

        /**
         * A null version is ignored. saveData stores the wrapper under the key that appVersionFlow
         * reads.
         */
        fun saveAppVersion(version: Version?) {
            if (version != null) {
                saveData(ApiResponse(version), "PRF_V1_CHECK_VERSION")
            }
        }

        fun saveApplyInvoice(invoice: ApplyInvoice?) {
            if (invoice != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    context.dataStore.edit { settings ->
                        settings[stringPreferencesKey("PRF_V1_3_APPLY_INVOICE")] = Gson().toJson(ApiResponse(invoice))
                    }
                }
            }
        }

        fun saveBadgeUnreadCount(value: Int?) {
            if (value != null) {
                saveInt(value, "PRF_V1_3_BADGE_UNREAD_COUNT")
            }
        }

        /**
         * 加到已存的公告清單
         */
        fun saveBulletin(bulletin: Bulletin?) {
            if (bulletin != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    // The list starts from the stored value read inside the edit, so a stale saved
                    // list is replaced by one holding only this bulletin. Duplicates are not
                    // checked, so saving the same bulletin twice stores it twice.
                    context.dataStore.edit { settings ->
                        val json = settings[stringPreferencesKey("PRF_V1_3_BULLETIN")]
                        val response: ApiResponse<ArrayList<Bulletin>>? = if (json.isNullOrEmpty()) null
                        else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<Bulletin>>>() {}.type)
                        // The same thirty-day window as bulletinListFlow decides whether the saved
                        // list is kept or started over.
                        val list = response?.takeIf { isWithinDateRange(it, Calendar.DATE, 30) }?.data ?: ArrayList()
                        list.add(bulletin)
                        settings[stringPreferencesKey("PRF_V1_3_BULLETIN")] = Gson().toJson(ApiResponse(list))
                    }
                }
            }
        }

        fun saveFaqList(list: ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>?) {
            if (list != null) {
                saveData(ApiResponse(list), "PRF_V1_3_FAQ")
            }
        }

        /**
         * The id is stored without encryption, matching fcmInstanceIdFlow and fcmInstanceId, which
         * read it as plain text.
         */
        fun saveFcmInstanceId(value: String?) {
            if (value != null) {
                saveString(value, "FCM_INSTANCE_ID")
            }
        }

        /**
         * Both getFocusGrid and focusGridLoader read this key, each with its own time window.
         */
        fun saveFocusGrid(category: String, grid: FocusGrid?) {
            if (grid != null) {
                saveData(ApiResponse(grid), "PRF_V1_3_FOCUS_GRID$category")
            }
        }

        fun saveHome(home: Home?) {
            if (home != null) {
                saveData(ApiResponse(home), "PRF_V1_1_HOME")
            }
        }

        fun saveHotKeywords(list: ArrayList<String>?) {
            if (list != null) {
                saveData(ApiResponse(list), "PRF_V1_3_HOT_KEYWORDS")
            }
        }

        fun saveLastLoginType(value: Int?) {
            if (value != null) {
                saveInt(value, "PRF_V1_LAST_LOGIN_TYPE")
            }
        }

        /**
         * The email is saved encrypted, so only the decrypting readers, loginEmailMemoryFlow and
         * LoginEmailCollector, return it as plain text.
         */
        fun saveLoginEmailMemory(value: String?) {
            if (value != null) {
                saveString(value, "PRF_V1_0_LOGIN_EMAIL_MEMORY", true)
            }
        }

        fun saveLoginPhoneMemory(value: String?) {
            if (value != null) {
                saveString(value, "PRF_V1_0_LOGIN_PHONE_MEMORY", true)
            }
        }

        fun saveMemberInfo(info: MemberInfo?) {
            if (info != null) {
                saveData(ApiResponse(info), "PRF_V1_3_MEMBER_INFO")
            }
        }

        fun saveMiniHome(mainCategory: String, item: AllProductItem?) {
            if (item != null) {
                saveData(ApiResponse(item), "PRF_V1_7_MINI_HOME${mainCategory.uppercase()}")
            }
        }

        fun saveNewMessageEventId(value: Int?) {
            if (value != null) {
                saveInt(value, "PRF_V1_3_NEWMESSAGE_EVENTID")
            }
        }

        /**
         * 沒有伺服器時間就補上目前時間
         */
        fun saveProduct(sn: String, item: ProductItem?) {
            if (item != null) {
                // The fallback server time is today's moment formatted with
                // AppUtils.gmtDateFormat.
                if (item.serverTime.isNullOrEmpty()) {
                    item.serverTime = AppUtils.gmtDateFormat().format(Date())
                }
                item.localTime = DateUtils.nowDate()
                saveData(ApiResponse(item), "PRF_V1_5_PRODUCT_$sn")
            }
        }

        fun saveProductCategories(categories: ProductCategories?) {
            if (categories != null) {
                saveData(ApiResponse(categories), "PRF_V1_7_PRODUCT_CATEGORY")
            }
        }

        fun saveProductList(main: String, sub: String, item: String, value: ProductListV2?) {
            if (value != null) {
                saveData(ApiResponse(value), "PRF_V1_5_PRODUCT_LIST_$main$sub$item")
            }
        }

        fun saveQuickSearch(list: ArrayList<QuickSearch>?) {
            if (list != null) {
                saveData(ApiResponse(list), "PRF_V1_3_QUICK_SEARCH_KEYWORDS")
            }
        }

        fun saveSalesEvent(event: LimitSaleEvent?) {
            if (event != null) {
                saveData(ApiResponse(event), "PRF_V1_4_SALES_EVENT")
            }
        }

        /**
         * The keywords are hashed with md5Hex, so getSearchCategoryAll and getSearchCategoryData
         * must hash the same string to find the entry.
         */
        fun saveSearchCategoryAll(category: String, keywords: String, all: SearchAll?) {
            if (all != null) {
                saveData(ApiResponse(all), "PRF_V1_SEARCH_CATEGORY_ALL_" + category + AppUtils.md5Hex(keywords))
            }
        }

        fun saveSearchAll(keywords: String, all: SearchAll?) {
            if (all != null) {
                saveData(ApiResponse(all), "PRF_V1_SEARCH_ALL_${AppUtils.md5Hex(keywords)}")
            }
        }

        fun saveSpecialList(specialName: String, item: SpecialItem?) {
            if (item != null) {
                saveData(ApiResponse(item), "PRF_V1_5_SPECIAL_LIST_$specialName")
            }
        }

        fun saveStoreTypeCityList(list: ArrayList<StoreTypeCityInfo>?) {
            if (list != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    context.dataStore.edit { settings ->
                        settings[stringPreferencesKey("PRF_V1_0_STORE_TYPE_CITY_LIST")] = Gson().toJson(ApiResponse(list))
                    }
                }
            }
        }

        /**
         * 依店型與縣市分別存入區域店
         */
        fun saveStoreTypeInfoList(list: ArrayList<StoreTypeInfo>?) {
            // Unlike storeTypeRegionListSetter, this skips no empty names or region lists and
            // wraps each list in ApiResponse under the PRF_V1_0_STORE_REGION_ prefix. A null
            // typeName or city appears in the key as the text "null".
            if (list != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    context.dataStore.edit { settings ->
                        list.forEach { info ->
                            info.cityStore.forEach { store ->
                                val key = "PRF_V1_0_STORE_REGION_${info.typeName}${store.city}"
                                // Every key is written inside one edit, so all region lists become
                                // visible together once it commits.
                                settings[stringPreferencesKey(key)] = Gson().toJson(ApiResponse(store.region))
                            }
                        }
                    }
                }
            }
        }

        /**
         * The key is built from item.orderNo, and getUserQuestion must be passed the same order
         * number to find it.
         */
        fun saveUserQuestion(item: UserQuestionItem?) {
            if (item != null) {
                saveData(ApiResponse(item), "PRF_V1_3_USER_QUESTION${item.orderNo}")
            }
        }

        /**
         * The cached values as the loaders of this package read them. The Emitter, Mapper and
         * Collector classes turn the stored JSON into the value, or an empty one when it is missing
         * or too old.
         */
        fun getHome(): Flow<Home> = flow { context.dataStore.data.collect(HomeEmitter(this)) }

        /**
         * Each flow builder hands its own collector to a helper class, which emits from inside
         * collect. That keeps emissions in the collecting coroutine, as the flow builder requires.
         */
        val addresses: Flow<ArrayList<Address>> = flow { context.dataStore.data.collect(CityListEmitter(this)) }

        /**
         * filterNotNull drops null emissions, so first() on this flow completes only once a
         * non-null Version is emitted.
         */
        val version: Flow<Version> = flow<Version?> { context.dataStore.data.collect(VersionFlowMapper(this)) }.filterNotNull()

        fun getHotKeywords(): Flow<ArrayList<String>> = flow { context.dataStore.data.collect(HotKeywordsCollector(this)) }

        fun getMemberInfo(): Flow<MemberInfo> =
            flow<MemberInfo?> { context.dataStore.data.collect(MemberInfoFlowMapper(this)) }.filterNotNull()

        fun getProductCategories(): Flow<ProductCategories> =
            flow<ProductCategories?> { context.dataStore.data.collect(ProductCategoriesFlowMapper(this)) }.filterNotNull()

        fun getLoginEmailMemory(): Flow<String> = flow { context.dataStore.data.collect(LoginEmailCollector(this)) }

        fun getLoginPhoneMemory(): Flow<String> = flow { context.dataStore.data.collect(LoginPhoneCollector(this)) }

        /**
         * This overload has no parameters and returns a flow. The callback overload instead maps
         * the stored Int to a LoginType.
         */
        fun getLastLoginType(): Flow<Int> = flow { context.dataStore.data.collect(LastLoginTypeEmitter(this)) }

        fun getNewMessageEventId(): Flow<Int> = flow { context.dataStore.data.collect(NewMessageEventIdCollector(this)) }

        fun getQuickSearchKeywords(): Flow<ArrayList<QuickSearch>> =
            flow { context.dataStore.data.collect(QuickSearchEmitter(this)) }

        /**
         * Generic types are erased at runtime, so this cast always succeeds. A mismatch would show
         * up only when data is used as a LimitSaleEvent.
         */
        @Suppress("UNCHECKED_CAST")
        fun getSalesEvent(): Flow<ApiResponse<LimitSaleEvent>> =
            flow<ApiResponse<Any?>?> { context.dataStore.data.collect(SalesEventFlowMapper(this)) }.filterNotNull()
                .map { it as ApiResponse<LimitSaleEvent> }

        val bulletins: Flow<ArrayList<Bulletin>> = flow { context.dataStore.data.collect(BulletinEmitter(this)) }

        val invoice: Flow<ApplyInvoice> = flow { context.dataStore.data.collect(ApplyInvoiceEmitter(this)) }

        val faqList: Flow<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>> =
            flow { context.dataStore.data.collect(FlowPreferenceMapper(this)) }

        val badgeUnreadCount: Flow<Int> = flow { context.dataStore.data.collect(BadgeUnreadCountCollector(this)) }

        /**
         * getStoreTypeCities returns this flow, so getStoreCityList reads whatever
         * StoreCityListEmitter emits.
         */
        val storeCityList: Flow<ArrayList<StoreTypeCityInfo>> =
            flow { context.dataStore.data.collect(StoreCityListEmitter(this)) }

        /**
         * Entry points for the Java callers. Each read runs one loader of this package on an IO
         * thread, and a missing or stale cache is reported through onError or onFailure.
         */
        fun fetchHome(callback: ApiCallback<Home>?) {
            // Like the other entry points below, this returns at once, and the callback runs later
            // on an IO thread.
            CoroutineScope(Dispatchers.IO).launch { getHomeData(callback) }
        }

        /**
         * The arguments are passed to loadAddressCityList in the reverse order, with the callback
         * first.
         */
        fun fetchAddresses(onlyHaveRegion: Boolean, callback: ApiCallback<ArrayList<Address>>?) {
            CoroutineScope(Dispatchers.IO).launch { loadAddressCityList(callback, onlyHaveRegion) }
        }

        fun saveAddresses(addresses: ArrayList<Address>?) {
            addresses ?: return
            CoroutineScope(Dispatchers.IO).launch { setAddressCityListCoroutine(addresses) }
        }

        fun getCachedCategories(callback: ApiCallback<ProductCategories>?) {
            CoroutineScope(Dispatchers.IO).launch { ProductCategoriesLoader(callback)() }
        }

        fun getCachedItemDetail(sn: String, callback: ApiCallback<ProductItem>?) {
            CoroutineScope(Dispatchers.IO).launch { ProductLoader(callback, sn)() }
        }

        fun getCachedItem(mainCategory: String, callback: ApiCallback<AllProductItem>?) {
            CoroutineScope(Dispatchers.IO).launch { MiniHomeDataLoader(callback, mainCategory)() }
        }

        fun getCachedProductList(main: String, sub: String, item: String, callback: ApiCallback<ProductListV2>?) {
            CoroutineScope(Dispatchers.IO).launch { ProductListV2Loader(callback, main, sub, item)() }
        }

        fun getCachedSearchAll(keyword: String, callback: ApiCallback<SearchAll>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback ?: return@launch
                // An empty product list counts as a miss, as in getSearchData.
                val searchAll = SearchAllFlow(context.dataStore.data, keyword).first()
                if (searchAll == null || searchAll.products.size == 0) {
                    callback.onFailure("")
                } else {
                    callback.onSuccess(searchAll)
                }
            }
        }

        /**
         * The group argument goes into the md5-hashed filter, so this reads the one-minute-window
         * entry that getSearchCategoryData checks.
         */
        fun getCachedCategorySearch(category: String, group: String, callback: ApiCallback<SearchAll>?) {
            getSearchCategoryData(callback, category, group)
        }

        fun getCachedKeywords(callback: ApiCallback<ArrayList<String>>?) {
            // The full package name selects the package-level getHotKeywords. Written without it,
            // the call would resolve to this companion's own getHotKeywords overloads.
            CoroutineScope(Dispatchers.IO).launch { app.util2.getHotKeywords(callback) }
        }

        fun getCachedQuickSearches(callback: ApiCallback<ArrayList<QuickSearch>>?) {
            CoroutineScope(Dispatchers.IO).launch { QuickSearchKeywordsLoader(callback)() }
        }

        /**
         * This runs focusGridLoader directly, so it blocks the calling thread, unlike the
         * IO-launched entry points around it.
         */
        fun loadCachedFocusGrid(focusGridUrl: String, callback: ApiCallback<FocusGrid>?) {
            focusGridLoader(callback, focusGridUrl)
        }

        fun shouldShowBulletin(bulletin: Bulletin?, callback: ApiCallback<Boolean>?) {
            CoroutineScope(Dispatchers.IO).launch { isShowBulletinCoroutine(callback, bulletin) }
        }

        fun markBulletinClosed(bulletin: Bulletin?) {
            bulletin ?: return
            CoroutineScope(Dispatchers.IO).launch { setBulletinCoroutine(bulletin) }
        }

        fun fetchBadgeUnreadCount(callback: ApiCallback<Int>?) {
            CoroutineScope(Dispatchers.IO).launch { badgeUnreadCountCoroutine(callback) }
        }

        fun fetchNewMessageEventId(callback: ApiCallback<Int>?) {
            CoroutineScope(Dispatchers.IO).launch { NewMessageEventIdLoader(callback)() }
        }

        fun fetchMemberInfo(callback: ApiCallback<MemberInfo>?) {
            // The qualified name reaches the package-level getMemberInfo rather than the
            // companion's overloads of the same name.
            CoroutineScope(Dispatchers.IO).launch { app.util2.getMemberInfo(callback) }
        }

        fun fetchApplyInvoice(callback: ApiCallback<ApplyInvoice>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback ?: return@launch
                // The invoice that saveApplyInvoice stored, or onFailure when none is stored.
                applyInvoiceFlow.first()?.let { callback.onSuccess(it) } ?: callback.onFailure("")
            }
        }

        fun loadUserQuestion(orderNo: String?, callback: ApiCallback<UserQuestionItem?>?) {
            CoroutineScope(Dispatchers.IO).launch { loadUserQuestionItem(callback, orderNo) }
        }

        fun getStoreRegions(storeType: String, city: String, callback: ApiCallback<ArrayList<StoreRegion>>?) {
            CoroutineScope(Dispatchers.IO).launch { loadStoreRegionList(callback, storeType, city) }
        }

        fun getAllStoreRegions(
            storeType: String,
            cities: ArrayList<String>,
            callback: ApiCallback<ArrayList<ArrayList<StoreRegion>>>?
        ) {
            // The helper takes its arguments as callback, cities and storeType, an order that
            // differs from this method's parameters.
            CoroutineScope(Dispatchers.IO).launch { getGroupStoreTypeRegionList(callback, cities, storeType) }
        }
    }

    /**
     * This collector feeds getNewMessageEventId(). It emits 0 where newMessageEventIdFlow gives
     * null, so the two readers disagree for an id that was never saved.
     */
    private class NewMessageEventIdCollector(private val collector: FlowCollector<Int>) :
        FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing id reads as 0.
            collector.emit(value[intPreferencesKey("PRF_V1_3_NEWMESSAGE_EVENTID")] ?: 0)
        }
    }

    /**
     * This collector feeds badgeUnreadCount. A stored 0 and an absent count look the same here.
     */
    private class BadgeUnreadCountCollector(private val collector: FlowCollector<Int>) :
        FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            collector.emit(value[intPreferencesKey("PRF_V1_3_BADGE_UNREAD_COUNT")] ?: 0)
        }
    }

    /**
     * This nested class calls the companion's private decryptValue, which it may reach because it
     * is nested in the same class. An absent value is emitted as "".
     */
    private class LoginEmailCollector(private val collector: FlowCollector<String>) :
        FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            collector.emit(
                decryptValue(
                    value[
                        stringPreferencesKey("PRF_V1_0_LOGIN_EMAIL_MEMORY")
                    ] ?: ""
                ) ?: ""
            )
        }
    }

    private class LoginPhoneCollector(private val collector: FlowCollector<String>) :
        FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            collector.emit(
                decryptValue(
                    value[
                        stringPreferencesKey("PRF_V1_0_LOGIN_PHONE_MEMORY")
                    ] ?: ""
                ) ?: ""
            )
        }
    }

    /**
     * This collector reads the same key as hotKeywordsFlow but accepts only ten minutes either
     * side of now. A list saved 30 minutes ago is therefore empty here but still returned by
     * getHotKeywords(callback).
     */
    private class HotKeywordsCollector(private val collector: FlowCollector<ArrayList<String>>) :
        FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            collector.emit(
                Gson().fromJson<ApiResponse<*>?>(
                    value[stringPreferencesKey("PRF_V1_3_HOT_KEYWORDS")] ?: "",
                    HotKeywordsTypeToken().type
                ).let {
                    if (it == null) {
                        arrayListOf()
                    } else {
                        if (isWithinDateRange(it, Calendar.MINUTE, -10)) {
                            // The element type comes only from HotKeywordsTypeToken, and generics
                            // are erased at runtime, so this cast checks only that data is an
                            // ArrayList.
                            it.data as? ArrayList<String> ?: arrayListOf()
                        } else {
                            arrayListOf()
                        }
                    }
                }
            )
        }
    }
}

/**
 * These top-level subclasses fix the generic argument in their class signature, which is where
 * TypeToken reads it, so one class can give Gson the full ApiResponse type wherever it is needed.
 */
class HomeTypeToken : TypeToken<ApiResponse<Home>>()
class CsqaTemplateListTypeToken :
    TypeToken<ApiResponse<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>>>()

class MemberInfoTypeToken : TypeToken<ApiResponse<MemberInfo>>()
class ProductCategoriesTypeToken : TypeToken<ApiResponse<ProductCategories>>()
class QuickSearchListTypeToken : TypeToken<ApiResponse<ArrayList<QuickSearch>>>()
class LimitSaleEventTypeToken : TypeToken<ApiResponse<LimitSaleEvent>>()
class HotKeywordsTypeToken : TypeToken<ApiResponse<ArrayList<String>>>()
/**
 * These two tokens describe bare lists, not ApiResponse wrappers, matching entries saved with no
 * time field, such as the output of storeCityListSetter and storeTypeRegionListSetter.
 */
class StoreTypeCityInfoListTypeToken : TypeToken<ArrayList<StoreTypeCityInfo>>()
class StoreRegionListTypeToken: TypeToken<ArrayList<StoreRegion>>()
