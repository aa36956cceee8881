package core

import android.content.Context
import android.util.Base64
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import auth.AuthManager
import cache.Cached
import com.zalrirex.shopping.data.provider.cache.ZalrirexCacheDb
import dagger.hilt.android.lifecycle.HiltViewModel
import dao.Page
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import model.CartSummary
import network.CartRepository
import proto.ShoppingCart
import state.Resource
import state.UiState

/**
 * The cart tab's cart: first the copy kept on the device, then the member's cart from the server.
 * Changes the member makes on the list (quantity, selection, deleted lines) are sent back in the
 * order they are made; a logged-out member's cart stays on the device.
 */
@HiltViewModel
class ShoppingCartViewModel @Inject constructor(
    private val repository: CartRepository,
    private val cacheDb: ZalrirexCacheDb,
    private val authManager: AuthManager,
) : ViewModel() {

    private val cartState = MutableLiveData<Resource<Cached<ShoppingCart>>>()
    val cart: LiveData<Resource<Cached<ShoppingCart>>> = cartState

    /** The lines as the server last had them; a list that differs is sent. */
    private var savedLines: List<Line>? = null
    private val saving = Mutex()

    fun refresh(owner: LifecycleOwner) {
        owner.lifecycleScope.launch {
            val cached = withContext(Dispatchers.IO) { readCache() }
            if (cached != null) cartState.value = Resource.Success(Cached(cached, false))
            if (!authManager.isLoggedIn()) {
                cartState.value = Resource.Success(Cached(cached ?: ShoppingCart.getDefaultInstance(), true))
                return@launch
            }
            runCatching { repository.cart() }.fold({ fresh ->
                savedLines = fresh.itemsList.map(::Line)
                withContext(Dispatchers.IO) { writeCache(fresh) }
                cartState.value = Resource.Success(Cached(fresh, true))
            }, { cartState.value = Resource.Error(it) })
        }
    }

    /**
     * Totals the selected lines of [items]: a line not for sale, or asking for more than the stock,
     * is unavailable and left out of the total. With [updateCart] the list is also kept as the cart.
     */
    fun calculate(context: Context, items: List<ShoppingCart.Item>, updateCart: Boolean): CartSummary? {
        val selected = items.filter { it.selected }
        val unavailable = selected.filter { !it.purchasable || it.quantity > it.stock }.map { it.skuId }.toSet()
        val counted = selected.filter { it.skuId !in unavailable }
        val price = counted.fold(BigDecimal.ZERO) { sum, item ->
            sum + (item.price.toBigDecimalOrNull() ?: BigDecimal.ZERO) * item.quantity.toBigDecimal()
        }
        if (updateCart) save(items)
        return CartSummary(unavailable, CartSummary.Total(price.stripTrailingZeros().toPlainString(), counted.sumOf { it.quantity }))
    }

    /** Adds the line's product to the favourites and takes the line out of the cart. */
    fun moveToFavorite(item: CartItem, owner: LifecycleOwner): LiveData<UiState<ShoppingCart>> = liveData {
        emit(runCatching { repository.moveToFavorite(item.child.skuId) }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }

    private fun save(items: List<ShoppingCart.Item>) {
        val lines = items.map(::Line)
        val shown = (cartState.value as? Resource.Success)?.data?.value ?: ShoppingCart.getDefaultInstance()
        val kept = ShoppingCart.newBuilder(shown).clearItems().addAllItems(items).build()
        viewModelScope.launch {
            saving.withLock {
                withContext(Dispatchers.IO) { writeCache(kept) }
                if (!authManager.isLoggedIn() || lines == savedLines) return@withLock
                runCatching { repository.updateCart(items) }.onSuccess { savedLines = it.itemsList.map(::Line) }
                    .onFailure {
                        cartState.value = Resource.Error(it)
                        // The list stays as the member left it (and as kept on the device), so checkout still works.
                        cartState.value = Resource.Success(Cached(kept, false))
                    }
            }
        }
    }

    private fun readCache(): ShoppingCart? = cacheDb.pageDao.get(CACHE_PAGE)?.let {
        runCatching { ShoppingCart.parseFrom(Base64.decode(it.body, Base64.NO_WRAP)) }.getOrNull()
    }

    private fun writeCache(cart: ShoppingCart) {
        cacheDb.pageDao.put(Page(CACHE_PAGE, Base64.encodeToString(cart.toByteArray(), Base64.NO_WRAP), System.currentTimeMillis()))
    }

    /** What the server keeps of a line. */
    private data class Line(val skuId: String, val quantity: Int, val selected: Boolean) {
        constructor(item: ShoppingCart.Item) : this(item.skuId, item.quantity, item.selected)
    }

    private companion object {
        const val CACHE_PAGE = "cart"
    }
}
