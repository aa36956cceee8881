/*
 * Backs the product page. product(id) first emits a cached copy stored as Base64 protobuf, if one
 * exists. It then fetches from the server, writes the fresh bytes back under the same key and
 * emits again with isRemote true. Each fetch also records the product's serial by id, and
 * removeFavorite reads it from there. So removing a favourite relies on the product having been
 * fetched here first. The cart count and favourites are requested only for a signed-in member.
 */
package shop

import android.util.Base64
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import auth.AuthManager
import com.zalrirex.shopping.data.provider.cache.ZalrirexCacheDb
import dagger.hilt.android.lifecycle.HiltViewModel
import dao.Page
import datastore.DataStoreRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.CatalogRepository
import proto.Product
import state.Resource

/**
 * The product page: the product (from the cache first, then from the server, which refreshes the
 * cache), the cart count on the cart button, the member's favourites, and whether the swipe guide
 * was shown.
 */
@HiltViewModel
class ProductViewModel @Inject constructor(
    private val repository: CatalogRepository,
    private val authManager: AuthManager,
    private val cacheDb: ZalrirexCacheDb,
    private val dataStore: DataStoreRepository,
) : ViewModel() {

    /**
     * One live data per product id, so repeated product(id) calls share a single load until
     * clear() drops them. A call after clear starts a new cache-then-server load.
     */
    private val products = HashMap<String, LiveData<Resource<ProductPage>>>()
    /** The member-call numbers of the products shown, by product id. */
    private val serials = HashMap<String, Int>()

    fun clear() {
        products.clear()
    }

    fun product(id: String): LiveData<Resource<ProductPage>> = products.getOrPut(id) {
        liveData(Dispatchers.IO) {
            val key = "product_$id"
            // A missing row, or a body that fails to decode or parse, gives null here, and the
            // page then behaves as if nothing was cached.
            val cached = runCatching {
                cacheDb.pageDao.get(key)?.let { Product.parseFrom(Base64.decode(it.body, Base64.DEFAULT)) }
            }.getOrNull()
            if (cached != null) emit(Resource.Success(ProductPage(pageOf(cached), false)))
            // When the server call fails, the error is emitted only if nothing came from the
            // cache. With a cached copy the page keeps showing it and sees no error.
            runCatching { repository.product(id) }.fold({ product ->
                synchronized(serials) { serials[product.meta.productId] = product.meta.serial }
                cacheDb.pageDao.put(Page(key, Base64.encodeToString(product.toByteArray(), Base64.DEFAULT), System.currentTimeMillis()))
                emit(Resource.Success(ProductPage(pageOf(product), true)))
            }, { error ->
                if (cached == null) emit(Resource.Error(error))
            })
        }
    }

    private val cartCount = MutableLiveData<Int>()

    /** The pieces in the member's cart; each call reads them again. */
    fun cartCount(): LiveData<Int> {
        // Signed-out members trigger no request, so the returned live data keeps its previous
        // value, or stays unset.
        if (authManager.isLoggedIn()) viewModelScope.launch { runCatching { repository.cartCount() }.onSuccess { cartCount.value = it } }
        return cartCount
    }

    fun favoriteIds(): LiveData<Collection<String>> = liveData {
        if (authManager.isLoggedIn()) runCatching { repository.favoriteIds() }.onSuccess { emit(it) }
    }

    fun guideShown(): LiveData<Boolean> = liveData { emit(dataStore.getBoolean(GUIDE_SHOWN, false)) }

    fun setGuideShown() {
        viewModelScope.launch { dataStore.setBoolean(GUIDE_SHOWN, true) }
    }

    fun addFavorite(product: Product, owner: LifecycleOwner): LiveData<Result<Unit>> = liveData {
        emit(runCatching { repository.addFavorite(product.meta) })
    }

    fun removeFavorite(productId: String, owner: LifecycleOwner): LiveData<Result<Unit>> = liveData {
        // If this product's serial was never recorded here, 0 is passed to the repository.
        emit(runCatching { repository.removeFavorite(synchronized(serials) { serials[productId] } ?: 0) })
    }

    companion object {
        private const val GUIDE_SHOWN = "product_guide_shown"

        /** The page's rows for a product (see [ProductItem] for the types). */
        fun pageOf(product: Product): List<ProductItem> {
            val items = ArrayList<ProductItem>()
            // Row ids are fixed strings, and colour rows use "4-" plus the colour id, so rows keep
            // the same ids when the server page replaces the cached one. For example, two variants
            // red and blue, with no notice, chart, collection, fabric or care, give 0, 1, 2, 3,
            // 4-red, 4-blue, 5.
            items.add(ProductItem("0", 0, product, skus = product.variantsList.map { SkuItem(it, false) }))
            items.add(ProductItem("1", 1, product))
            if (product.variantsCount > 1) items.add(ProductItem("2", 2, product))
            items.add(ProductItem("3", 3, product))
            product.variantsList.forEach { items.add(ProductItem("4-${it.color.id}", 4, product, colorId = it.color.id)) }
            items.add(ProductItem("5", 5, product))
            if (product.preorderNotice.content.isNotBlank()) items.add(ProductItem("6", 6, product))
            if (product.sizeChart.rowsCount > 0) items.add(ProductItem("7", 7, product))
            if (product.collection.visible) items.add(ProductItem("8", 8, product))
            if (product.fabric.linesCount > 0) items.add(ProductItem("9", 9, product))
            if (product.care.linesCount > 0) items.add(ProductItem("10", 10, product))
            return items
        }
    }
}
