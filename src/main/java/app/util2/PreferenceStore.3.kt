package app.util2

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import db.ApiCallback
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem
import tw.com.zalrirex.shopping.api.model.GenericKeyValuePair
import tw.com.zalrirex.shopping.api.model.Home
import tw.com.zalrirex.shopping.api.model.LimitSaleEvent
import tw.com.zalrirex.shopping.api.model.MemberInfo
import tw.com.zalrirex.shopping.api.model.ProductCategories
import tw.com.zalrirex.shopping.api.model.QuickSearch
import tw.com.zalrirex.shopping.api.model.SearchAll
import tw.com.zalrirex.shopping.api.model.StoreTypeCityInfo
import tw.com.zalrirex.shopping.application.ZalrirexApplication

class PreferenceStore {
    companion object {
        /**
         * The application context is fetched on first use, not when the class loads.
         */
        private val context by lazy { ZalrirexApplication.getAppContext() }

        /**
         * DataStore allows only one instance per file in a process; the delegate here gives every
         * caller the same one.
         */
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "preferences")

        private fun decryptValue(value: String): String? {
            return AppUtils.aesx.decrypt(value)
        }

        private fun isWithinDateRange(
            cachedFileData: ApiResponse<*>,
            calendarField: Int,
            value: Int
        ): Boolean {
            // A cache entry with no receiveDate header counts as out of range; a header that is
            // not a number throws from toLong.
            val receiveDate = cachedFileData.header("receiveDate") ?: return false
            val cal = Calendar.getInstance()
            val receiveTime = receiveDate.toLong()

            val d = Date(receiveTime)
            cal.time = d
            cal.add(calendarField, value)
            // True only when shifting the receive time by value does not move it earlier than the
            // receive time itself.
            return !cal.time.before(d)
        }

        fun getSalesEventList(callback: ApiCallback<ApiResponse<LimitSaleEvent>>?) {
            // Each call starts its own coroutine that nothing cancels, so callbacks run on an IO
            // thread, not the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                callback ?: return@launch
                // A missing payload is reported through onFailure with an empty message.
                getSalesEvent().first().data ?: run {
                    callback.onFailure("")
                    return@launch
                }
                // This reads the stored value a second time rather than reusing the one just
                // checked.
                callback.onSuccess(getSalesEvent().first())
            }
        }

        fun getSearchCategoryData(
            callback: ApiCallback<SearchAll>?,
            categoryId: String,
            filter: String
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                callback ?: return@launch
                SearchCategoryFlow(context.dataStore.data, categoryId, filter).apply {
                    // An empty product list is treated as a cache miss; the success value comes
                    // from a second read of the store.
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
            override suspend fun collect(collector: FlowCollector<SearchAll>) {
                source.collect(SearchCategoryMapper(collector, categoryId, filter))
            }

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
                                // The cached entry is kept only when isWithinDateRange accepts its
                                // receive time; otherwise an empty result is emitted.
                                if (isWithinDateRange(it, 12, -1)) {
                                    it.data as SearchAll
                                } else {
                                    SearchAll()
                                }
                            }
                        }
                    )
                }
            }

            private class SearchAllTypeToken : TypeToken<ApiResponse<SearchAll>>()
        }
    }

    private class NewMessageCountCollector(private val collector: FlowCollector<Int>) :
        FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing count reads as 0.
            collector.emit(value[intPreferencesKey("PRF_V1_3_NEWMESSAGE_EVENTID")] ?: 0)
        }
    }

    private class BadgeUnreadCountCollector(private val collector: FlowCollector<Int>) :
        FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            collector.emit(value[intPreferencesKey("PRF_V1_3_BADGE_UNREAD_COUNT")] ?: 0)
        }
    }

    private class LoginEmailCollector(private val collector: FlowCollector<String>) :
        FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing value is decrypted as an empty string, and a null result from decryption
            // becomes an empty string.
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
     * Gson needs these subclasses to see the full generic type, which is erased at runtime.
     */
    private class HomeTypeToken : TypeToken<ApiResponse<Home>>()
    private class CsqaTemplateListTypeToken :
        TypeToken<ApiResponse<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>>>()

    private class MemberInfoTypeToken : TypeToken<ApiResponse<MemberInfo>>()
    class ProductCategoriesTypeToken : TypeToken<ApiResponse<ProductCategories>>()
    private class QuickSearchListTypeToken : TypeToken<ApiResponse<ArrayList<QuickSearch>>>()
    private class LimitSaleEventTypeToken : TypeToken<ApiResponse<LimitSaleEvent>>()
    class HotKeywordsTypeToken : TypeToken<ApiResponse<ArrayList<String>>>()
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
                        // Same rule as the search cache: entries outside the range give an empty
                        // list.
                        if (isWithinDateRange(it, 12, -10)) {
                            it.data as ArrayList<String>
                        } else {
                            arrayListOf()
                        }
                    }
                }
            )
        }
    }

    private class StoreTypeCityInfoListTypeToken : TypeToken<ArrayList<StoreTypeCityInfo>>()
}
