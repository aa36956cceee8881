package app.util2

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import cache.ApiResponse
import callback.ApiCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date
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
import tw.com.zalrirex.shopping.enum_package.LoginType

/**
 * 使用協程存取資料 DataStore
 */
class PreferenceStore2 {
    /**
     * The delegate keeps one DataStore per process for the "zalrirex" file. DataStore rejects a
     * second live instance on the same file, so every read and write must go through this
     * property.
     */
    companion object {
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "zalrirex")

        /**
         * The flows below are built as soon as the companion is first touched, and building them
         * reads context, so lazy does not put this off. ApplicationContextProvider.value must
         * already be set before any PreferenceStore2 call.
         */
        private val context: Context by lazy {
            ApplicationContextProvider.value
        }

        private val hotKeywordsFlow: Flow<ArrayList<String>> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_3_HOT_KEYWORDS")]
            val response: ApiResponse<ArrayList<String>>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<String>>>() {}.type)
            // takeIf drops the whole response, so a stale entry reads as an empty list, the same
            // as a missing key. Callers cannot tell "never saved" from "expired".
            response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data ?: ArrayList()
        }

        private val quickSearchFlow: Flow<ArrayList<QuickSearch>> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_3_QUICK_SEARCH_KEYWORDS")]
            val response: ApiResponse<ArrayList<QuickSearch>>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<QuickSearch>>>() {}.type)
            response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data ?: ArrayList()
        }

        private val fcmInstanceIdFlow: Flow<String> = context.dataStore.data.map { preferences ->
            preferences[stringPreferencesKey("FCM_INSTANCE_ID")] ?: ""
        }

        private val faqListFlow: Flow<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>> =
            context.dataStore.data.map { preferences ->
                val json = preferences[stringPreferencesKey("PRF_V1_3_FAQ")]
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
            // Object caches return null both when nothing is stored and when the entry is too old.
            response?.takeIf { isWithinDateRange(it, Calendar.MINUTE, 60) }?.data
        }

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
            response?.takeIf { isWithinDateRange(it, Calendar.MINUTE, 30) }?.data
        }

        /**
         * 回傳含存入時間的整包資料，由呼叫端判斷是否過期
         */
        private val salesEventFlow: Flow<ApiResponse<LimitSaleEvent>?> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_4_SALES_EVENT")]
            // No time check here: the whole response, with its stored time, goes to the caller,
            // which decides whether it is too old.
            if (json.isNullOrEmpty()) null
            else Gson().fromJson<ApiResponse<LimitSaleEvent>>(json, object : TypeToken<ApiResponse<LimitSaleEvent>>() {}.type)
        }

        private val loginEmailMemoryFlow: Flow<String> = context.dataStore.data.map { preferences ->
            decryptValue(preferences[stringPreferencesKey("PRF_V1_0_LOGIN_EMAIL_MEMORY")])
        }

        private val loginPhoneMemoryFlow: Flow<String> = context.dataStore.data.map { preferences ->
            decryptValue(preferences[stringPreferencesKey("PRF_V1_0_LOGIN_PHONE_MEMORY")])
        }

        private val newMessageEventIdFlow: Flow<Int?> = context.dataStore.data.map { preferences ->
            preferences[intPreferencesKey("PRF_V1_3_NEWMESSAGE_EVENTID")]
        }

        private val badgeUnreadCountFlow: Flow<Int?> = context.dataStore.data.map { preferences ->
            preferences[intPreferencesKey("PRF_V1_3_BADGE_UNREAD_COUNT")]
        }

        private val homeFlow: Flow<Home?> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_1_HOME")]
            val response: ApiResponse<Home>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<Home>>() {}.type)
            response?.takeIf { isWithinDateRange(it, Calendar.SECOND, 10) }?.data
        }

        private val addressListFlow: Flow<ArrayList<Address>> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_0_ADDRESS_LIST")]
            val response: ApiResponse<ArrayList<Address>>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<Address>>>() {}.type)
            response?.takeIf { isWithinDateRange(it, Calendar.MONTH, 6) }?.data ?: ArrayList()
        }

        private val storeTypeCityListFlow: Flow<ArrayList<StoreTypeCityInfo>> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_0_STORE_TYPE_CITY_LIST")]
            val response: ApiResponse<ArrayList<StoreTypeCityInfo>>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<StoreTypeCityInfo>>>() {}.type)
            response?.takeIf { isWithinDateRange(it, Calendar.MONTH, 6) }?.data ?: ArrayList()
        }

        private val applyInvoiceFlow: Flow<ApplyInvoice?> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_3_INVOICE")]
            val response: ApiResponse<ApplyInvoice>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ApplyInvoice>>() {}.type)
            response?.takeIf { isWithinDateRange(it, Calendar.YEAR, 1) }?.data
        }

        private val bulletinListFlow: Flow<ArrayList<Bulletin>> = context.dataStore.data.map { preferences ->
            val json = preferences[stringPreferencesKey("PRF_V1_3_BULLETIN")]
            val response: ApiResponse<ArrayList<Bulletin>>? = if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<Bulletin>>>() {}.type)
            response?.takeIf { isWithinDateRange(it, Calendar.DATE, 30) }?.data ?: ArrayList()
        }

        private val lastLoginTypeFlow: Flow<Int?> = context.dataStore.data.map { preferences ->
            preferences[intPreferencesKey("PRF_V1_LAST_LOGIN_TYPE")]
        }

        /**
         * 取出加密
         */
        private fun decryptValue(value: String?): String {
            // Null and empty both give "" without touching the key, so a login value that was
            // never saved reads as "".
            if (value.isNullOrEmpty()) {
                return ""
            }
            return aesDecryptString(value, AppUtils.getResString(R.string.aes_key))
        }

        /**
         * 加密存入
         */
        private fun encryptValue(value: String?): String {
            // An empty value is stored as "" unencrypted, and decryptValue reads it back as "", so
            // saving "" clears the saved login value.
            if (value.isNullOrEmpty()) {
                return ""
            }
            return aesEncryptString(value, AppUtils.getResString(R.string.aes_key))
        }

        /**
         * 判斷資料上次更新時間是否在可接受範圍內
         */
        private fun isWithinDateRange(response: ApiResponse<*>?, field: Int, amount: Int): Boolean {
            response ?: return false
            val date = AppUtils.getSlashDateTimeFormat().parse(response.time)
            // The time check depends only on whether the stored time lies between the two bounds
            // from addToCurrentDate, using the same field with amount and then -amount. A response
            // that fails it is dropped whole by every caller's takeIf.
            return date >= AppUtils.addToCurrentDate(field, amount) && date <= AppUtils.addToCurrentDate(field, -amount)
        }

        /**
         * 以 JSON 存入包含存入時間的資料
         */
        private fun saveData(data: ApiResponse<*>, prefKey: String) {
            // Each call starts its own coroutine and returns before the write lands. A read right
            // after may still see the old value, and two quick saves to one key have no guaranteed
            // order.
            CoroutineScope(Dispatchers.IO).launch {
                context.dataStore.edit { settings ->
                    settings[stringPreferencesKey(prefKey)] = Gson().toJson(data)
                }
            }
        }

        private fun saveInt(value: Int?, prefKey: String) {
            // A null value leaves the key unchanged rather than removing it. Ints carry no stored
            // time, so they never expire.
            CoroutineScope(Dispatchers.IO).launch {
                context.dataStore.edit { settings ->
                    if (value != null) {
                        // Kept for when value is null: the edit still runs but writes nothing.
                        settings[intPreferencesKey(prefKey)] = value
                    }
                }
            }
        }

        /**
         * encrypt 為 true 時加密後存入
         */
        private fun saveString(value: String, prefKey: String, encrypt: Boolean = false) {
            CoroutineScope(Dispatchers.IO).launch {
                context.dataStore.edit { settings ->
                    settings[stringPreferencesKey(prefKey)] = if (encrypt) encryptValue(value) else value
                }
            }
        }

        fun removeKey(prefKey: String) {
            CoroutineScope(Dispatchers.IO).launch {
                // Only the string key with this name is removed.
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
                // When forceUpdate is set, nothing is read and the callback gets an empty list,
                // the same value as a missing or stale cache.
                callback?.onResult(if (forceUpdate) ArrayList() else addressListFlow.first())
            }
        }

        fun getAppVersion(callback: ApiCallback<Version>?) {
            // Callbacks in this class run on a Dispatchers.IO thread, not the caller's. UI work in
            // onResult must switch threads first.
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(appVersionFlow.first())
            }
        }

        fun getApplyInvoice(callback: ApiCallback<ApplyInvoice>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(applyInvoiceFlow.first())
            }
        }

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

        fun getFocusGrid(category: String, callback: ApiCallback<FocusGrid>?) {
            CoroutineScope(Dispatchers.IO).launch {
                // The key is the prefix joined to category with no separator. It must be built
                // exactly as in saveFocusGrid.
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
            CoroutineScope(Dispatchers.IO).launch {
                // One snapshot serves every city, so all lists come from the same stored state.
                val preferences = context.dataStore.data.first()
                val result = ArrayList<ArrayList<StoreRegion>>()
                // Cities with a missing or stale entry are skipped, not given an empty list, so
                // result indices need not match city. For example, cities [A, B, C] with only B
                // missing gives two lists: A's and C's.
                city.forEach { cityCode ->
                    val json = preferences[stringPreferencesKey("PRF_V1_0_STORE_REGION_$storeType$cityCode")]
                    val response: ApiResponse<ArrayList<StoreRegion>>? = if (json.isNullOrEmpty()) null
                    else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<StoreRegion>>>() {}.type)
                    response?.takeIf { isWithinDateRange(it, Calendar.MONTH, 6) }?.data?.let { result.add(it) }
                }
                callback?.onResult(result)
            }
        }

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
                // The stored Int is a LoginType ordinal, so reordering or inserting enum constants
                // changes what saved values mean. A missing or out-of-range value gives null.
                callback?.onResult(LoginType.values().firstOrNull { it.ordinal == type })
            }
        }

        fun getLoginDataStore(callback: ApiCallback<LoginDataStore>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val loginDataStore = LoginDataStore()
                // Each first() takes its own snapshot, so a write between them can mix an old
                // email with a new phone or login type. loginType stays the raw Int here, not a
                // LoginType.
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
                // uppercase() uses the invariant locale, so "women" and "WOMEN" read the same
                // entry. saveMiniHome builds the key the same way.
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

        fun getProduct(sn: String, callback: ApiCallback<ProductItem>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val json = context.dataStore.data.first()[stringPreferencesKey("PRF_V1_5_PRODUCT_$sn")]
                // If stored JSON does not parse, fromJson throws inside the coroutine and the
                // callback is never called. This holds for every read that parses JSON.
                val response: ApiResponse<ProductItem>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<ProductItem>>() {}.type)
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.DATE, 2) }?.data)
            }
        }

        fun getProductCategories(callback: ApiCallback<ProductCategories>?) {
            CoroutineScope(Dispatchers.IO).launch {
                callback?.onResult(productCategoriesFlow.first())
            }
        }

        fun getProductList(main: String, sub: String, item: String, callback: ApiCallback<ProductListV2>?) {
            CoroutineScope(Dispatchers.IO).launch {
                // main, sub and item are joined with no separators. This must match
                // saveProductList exactly, or reads never find the saved list.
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
                // Keywords go through encodeKeyword on both read and save. Both sides must keep
                // using the same encoding or saved results become unreachable.
                val key = "PRF_V1_SEARCH_CATEGORY_ALL_$category${AppUtils.encodeKeyword(keywords)}"
                val json = context.dataStore.data.first()[stringPreferencesKey(key)]
                val response: ApiResponse<SearchAll>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<SearchAll>>() {}.type)
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data)
            }
        }

        fun getSearchAll(keywords: String, callback: ApiCallback<SearchAll>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val key = "PRF_V1_SEARCH_ALL_${AppUtils.encodeKeyword(keywords)}"
                val json = context.dataStore.data.first()[stringPreferencesKey(key)]
                val response: ApiResponse<SearchAll>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<SearchAll>>() {}.type)
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.DATE, 1) }?.data)
            }
        }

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

        fun getStoreTypeRegionList(storeType: String, city: String, callback: ApiCallback<ArrayList<StoreRegion>>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val json = context.dataStore.data.first()[stringPreferencesKey("PRF_V1_0_STORE_REGION_$storeType$city")]
                val response: ApiResponse<ArrayList<StoreRegion>>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<ArrayList<StoreRegion>>>() {}.type)
                callback?.onResult(response?.takeIf { isWithinDateRange(it, Calendar.MONTH, 6) }?.data ?: ArrayList())
            }
        }

        fun getUserQuestion(orderNo: String, callback: ApiCallback<UserQuestionItem>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val json = context.dataStore.data.first()[stringPreferencesKey("PRF_V1_3_USER_QUESTION$orderNo")]
                val response: ApiResponse<UserQuestionItem>? = if (json.isNullOrEmpty()) null
                else Gson().fromJson(json, object : TypeToken<ApiResponse<UserQuestionItem>>() {}.type)
                // No time check, so a saved question stays readable until it is overwritten or
                // removed.
                callback?.onResult(response?.data)
            }
        }

        /**
         * 公告尚未存過才需要顯示
         */
        fun isShowBulletin(bulletin: Bulletin, callback: ApiCallback<Boolean>?) {
            CoroutineScope(Dispatchers.IO).launch {
                // Uses Bulletin equality. When the saved list is missing or fails the 30-day check
                // it reads as empty, so every bulletin counts as unseen again.
                callback?.onResult(!bulletinListFlow.first().contains(bulletin))
            }
        }

        fun saveAddressList(list: ArrayList<Address>?) {
            if (list != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    context.dataStore.edit { settings ->
                        settings[stringPreferencesKey("PRF_V1_0_ADDRESS_LIST")] = Gson().toJson(ApiResponse(list))
                    }
                }
            }
        }

        fun saveAppVersion(version: Version?) {
            if (version != null) {
                saveData(ApiResponse(version), "PRF_V1_CHECK_VERSION")
            }
        }

        fun saveApplyInvoice(invoice: ApplyInvoice?) {
            if (invoice != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    context.dataStore.edit { settings ->
                        settings[stringPreferencesKey("PRF_V1_3_INVOICE")] = Gson().toJson(ApiResponse(invoice))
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
                    // The list starts from the flow's value, so a stale saved list is replaced by
                    // one holding only this bulletin. Duplicates are not checked, so saving the
                    // same bulletin twice stores it twice.
                    val list = bulletinListFlow.first()
                    list.add(bulletin)
                    context.dataStore.edit { settings ->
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

        fun saveFcmInstanceId(value: String?) {
            if (value != null) {
                saveString(value, "FCM_INSTANCE_ID")
            }
        }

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
                // An existing serverTime is kept. Only a null or empty one is filled with the
                // current time. This changes the caller's item.
                if (item.serverTime.isNullOrEmpty()) {
                    item.serverTime = AppUtils.getGmtDateFormat().format(Date())
                }
                // localTime is overwritten on every save, unlike serverTime.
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

        fun saveSearchCategoryAll(category: String, keywords: String, all: SearchAll?) {
            if (all != null) {
                saveData(ApiResponse(all), "PRF_V1_SEARCH_CATEGORY_ALL_" + category + AppUtils.encodeKeyword(keywords))
            }
        }

        fun saveSearchAll(keywords: String, all: SearchAll?) {
            if (all != null) {
                saveData(ApiResponse(all), "PRF_V1_SEARCH_ALL_${AppUtils.encodeKeyword(keywords)}")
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
            if (list != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    // All cities are written in one edit, so readers see either none or all of
                    // them. The key format must match getStoreTypeRegionList and
                    // getGroupRegionList.
                    context.dataStore.edit { settings ->
                        list.forEach { info ->
                            val key = "PRF_V1_0_STORE_REGION_${info.storeType}${info.city}"
                            settings[stringPreferencesKey(key)] = Gson().toJson(ApiResponse(info.storeRegions))
                        }
                    }
                }
            }
        }

        fun saveUserQuestion(item: UserQuestionItem?) {
            if (item != null) {
                // The key takes orderNo from the item itself, and getUserQuestion is given orderNo
                // separately. The two must agree for a saved question to be found.
                saveData(ApiResponse(item), "PRF_V1_3_USER_QUESTION${item.orderNo}")
            }
        }
    }
}
