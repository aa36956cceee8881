package network

import android.content.Context
import app.api.FavoriteService
import app.api.ProductService
import app.network.ApiClientProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import proto.AddToCartRequest
import proto.CartCount
import proto.Category
import proto.Image
import proto.Product
import proto.ProductMeta
import proto.ReplaceCartLineRequest
import retrofit2.Call
import tw.com.zalrirex.shopping.api.model.ProductItem

/**
 * The K catalog's calls. Where the app's own services (app/api) make a call, they are used and
 * their answers are put into the K messages; the cart lines the product page adds go through the
 * K transport (k/v1/cart/...), into the same cart the app reads.
 */
@Singleton
class CatalogRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: KApi,
) {
    private val plain get() = ApiClientProvider(context).plainClient()
    private val auth get() = ApiClientProvider(context).authClient()

    /** The product with this number (a product number, style number or size number). */
    suspend fun product(id: String): Product =
        toProduct(id, execute(plain.create(ProductService::class.java).getProductDetail(id)))

    /** The member's favourites, by product id. */
    suspend fun favoriteIds(): Set<String> =
        execute(auth.create(FavoriteService::class.java).getFavorites())
            .filter { !it.isArrivalNotify }
            .mapNotNull { it.sn }
            .toSet()

    suspend fun addFavorite(meta: ProductMeta) {
        execute(auth.create(FavoriteService::class.java).addFavorites(arrayListOf(meta.serial))).close()
    }

    suspend fun removeFavorite(serial: Int) {
        execute(auth.create(FavoriteService::class.java).removeFavorites(arrayListOf(serial))).close()
    }

    /** Adds pieces of one sku to the member's cart; answers the cart's new count. */
    suspend fun addToCart(skuId: String, quantity: Int): Int =
        api.call("k/v1/cart/add", AddToCartRequest.newBuilder().setSkuId(skuId).setQuantity(quantity).build(), CartCount.parser()).count

    /** Puts quantity pieces of skuId in the place of the cart line oldSkuId; answers the cart's new count. */
    suspend fun replaceCartLine(oldSkuId: String, skuId: String, quantity: Int): Int =
        api.call("k/v1/cart/replace", ReplaceCartLineRequest.newBuilder().setOldSkuId(oldSkuId).setSkuId(skuId).setQuantity(quantity).build(), CartCount.parser()).count

    /** The pieces in the member's cart (0 when logged out). */
    suspend fun cartCount(): Int =
        api.call("k/v1/cart/count", CartCount.getDefaultInstance(), CartCount.parser()).count

    private suspend fun <T> execute(call: Call<T>): T = withContext(Dispatchers.IO) {
        val response = call.execute()
        response.body() ?: throw IOException(response.errorBody()?.string()?.ifBlank { null } ?: "HTTP ${response.code()}")
    }

    companion object {
        /**
         * The app's product as the K product page shows it. A colour's number is its size numbers
         * less the two size digits; the product's is its first colour's.
         */
        fun toProduct(requested: String, item: ProductItem): Product {
            val colors = item.details.orEmpty().mapIndexed { index, detail ->
                val colorId = detail.size.orEmpty().firstOrNull()?.sn?.dropLast(2) ?: "$requested-$index"
                colorId to detail
            }
            val productId = colors.firstOrNull()?.first ?: requested
            val category = Category.newBuilder().setId(item.subCategory.orEmpty())
                .setName(item.childCategory.orEmpty()).setNameEn(item.mainCategory.orEmpty()).build()
            val meta = ProductMeta.newBuilder().setProductId(productId).setName(item.name.orEmpty())
                .setImage(image(item.images.orEmpty().firstOrNull() ?: colors.firstOrNull()?.second?.productImageM))
                .setCategory(category).setPrice(item.price).setOriginalPrice(item.originPrice).setSerial(item.id).build()
            val colorList = colors.map { (id, d) ->
                Product.Color.newBuilder().setId(id).setName(d.color.orEmpty()).setImage(image(d.colorImage)).build()
            }
            val sizes = LinkedHashMap<String, Product.Size>()
            val skus = ArrayList<Product.Sku>()
            colors.forEach { (colorId, d) ->
                d.size.orEmpty().forEach { s ->
                    val sizeId = s.sn.orEmpty().takeLast(2)
                    sizes.getOrPut(sizeId) { Product.Size.newBuilder().setId(sizeId).setName(s.size.orEmpty()).build() }
                    skus.add(Product.Sku.newBuilder().setSkuId(s.sn.orEmpty()).setColorId(colorId).setSizeId(sizeId).setStock(s.inventoryCount).build())
                }
            }
            val details = Product.Details.newBuilder()
                .addLines(line("", item.description))
                .addAllLines(item.tips.orEmpty().map { line(it.text, it.url) })
                .addAllLines(item.termsOfService.orEmpty().map { line(it.text, it.url) })
                .build()
            val fabric = Product.Fabric.newBuilder()
                .addAllLines(item.productDescription?.material.orEmpty().map { line("", it) })
                .apply { if (linesCount == 0 && !item.material.isNullOrBlank()) addLines(line("", item.material)) }
                .build()
            val care = Product.Care.newBuilder()
                .apply { item.productDescription?.origin?.takeIf { it.isNotBlank() }?.let { addLines(line("", it)) } }
                .addAllLines(item.noteDesc.orEmpty().map { line("", it) })
                .build()
            val sizeChart = Product.SizeChart.newBuilder()
                .addAllRows(sizes.values.map { size -> line(size.name, skus.filter { it.sizeId == size.id }.sumOf { it.stock }.toString()) })
                .build()
            val price = Product.Price.newBuilder().setPrice(item.price).setOriginalPrice(item.originPrice).build()
            val promotion = Product.Promotion.newBuilder().setTitle(item.eventName.orEmpty()).setContent(item.eventTips.orEmpty()).build()
            val stock = Product.Stock.newBuilder().addAllSkus(skus).build()
            val sizeList = Product.Sizes.newBuilder().addAllItems(sizes.values).build()
            val images = Product.Images.newBuilder().addAllItems(item.images.orEmpty().map { image(it) }).build()
            val variants = colors.mapIndexed { index, (colorId, d) ->
                val color = colorList[index]
                val detail = Product.Variant.Detail.newBuilder()
                    .setMeta(meta.toBuilder().setImage(image(d.productImageM)))
                    .setColors(Product.Colors.newBuilder().addItems(color))
                    .setImages(Product.Images.newBuilder().addItems(image(d.productImageM)))
                    .setDetails(details).setPrice(price).setSizes(sizeList)
                    .setStock(Product.Stock.newBuilder().addAllSkus(skus.filter { it.colorId == colorId }))
                    .setFabric(fabric).setCare(care).setSizeChart(sizeChart).setPromotion(promotion)
                    .build()
                Product.Variant.newBuilder().setColor(color).setImage(image(d.productImageM)).setDetail(detail).build()
            }
            return Product.newBuilder()
                .setMeta(meta)
                .setColors(Product.Colors.newBuilder().addAllItems(colorList))
                .setImages(images)
                .setDetails(details)
                .setPrice(price)
                .setSizes(sizeList)
                .setStock(stock)
                .setTags(Product.Tags.newBuilder().addAllItems(item.paymentMethods.orEmpty()))
                .setFabric(fabric)
                .setCare(care)
                .setSizeChart(sizeChart)
                .setPromotion(promotion)
                .setAvailable(skus.isNotEmpty())
                .setReviewCount(item.commentCount.toLong())
                .addAllVariants(variants)
                .setCollection(Product.Collection.newBuilder().setVisible(!item.itemCategory.isNullOrBlank()).setId(item.itemCategory.orEmpty()))
                .setPreorderNotice(Product.Notice.newBuilder().setTitle(item.viewGuideText.orEmpty()).setContent(item.returnMessage.orEmpty()))
                .build()
        }

        fun image(url: String?): Image = Image.newBuilder().setHash(url.orEmpty()).build()

        private fun line(title: String?, content: String?) =
            Product.Line.newBuilder().setTitle(title.orEmpty()).setContent(content.orEmpty()).build()
    }
}
