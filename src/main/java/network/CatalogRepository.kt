/*
 * Adapts the app's Retrofit services into the K protocol-buffer messages the catalog screens use,
 * and sends cart changes through KApi. Each app-service call builds its service from a fresh
 * ApiClientProvider, runs it through execute on the IO dispatcher, and maps nullable fields to
 * defaults before they reach the message builders. The companion's image, line and content helpers
 * are shared by these mappings. toProduct turns one product answer into the full Product, with
 * colours, sizes, skus and per-colour variants. No state is kept between calls.
 */
package network

import android.content.Context
import app.api.CommentService
import app.api.FavoriteService
import app.api.LimitSaleService
import app.api.MagazineService
import api.SearchApi
import app.api.ProductCategoryService
import app.api.ProductService
import app.api.SpecialItemService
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
import proto.EventListResponse
import proto.EventRequest
import proto.CategoryContents
import proto.Image
import proto.ListSearchKeywordsResponse
import proto.Product
import proto.ProductMeta
import proto.ReplaceCartLineRequest
import proto.Review
import proto.ReviewPage
import proto.SearchRequest
import proto.SearchResponse
import proto.ShopWindow
import proto.Outfit
import proto.OutfitStyle
import proto.OutfitStyleRequest
import proto.OutfitStyleResponse
import proto.Placement
import proto.SaleState
import proto.Style
import proto.SpecialIssue
import proto.ProductList
import proto.ProductColor
import retrofit2.Call
import tw.com.zalrirex.shopping.api.model.ProductItem
import tw.com.zalrirex.shopping.api.model.ProductListItemAll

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
    /**
     * A getter, so every use builds a new ApiClientProvider and client: plain serves the catalog
     * reads, auth the favourites.
     */
    private val plain get() = ApiClientProvider(context).plainClient()
    private val auth get() = ApiClientProvider(context).authClient()

    /** The product with this number (a product number, style number or size number). */
    suspend fun product(id: String): Product =
        toProduct(id, execute(plain.create(ProductService::class.java).getProductDetail(id)))

    /**
     * A category's tabs. The id is "MAIN/SUB" (English names, e.g. WOMEN/TOPS): its item
     * categories are the tabs; a main category alone has its sub-categories as tabs.
     */
    suspend fun categoryContents(categoryId: String): CategoryContents {
        // "WOMEN/TOPS" splits into [WOMEN, TOPS]; an id without a slash gives one element, so
        // path[0] always exists, even for "".
        val path = categoryId.split('/')
        // The main category matches on its name or English name, ignoring case; an unknown main
        // throws IOException.
        val main = execute(plain.create(ProductCategoryService::class.java).getProductCategories()).mainCategories
            .firstOrNull { it.name.equals(path[0], true) || it.englishName.equals(path[0], true) }
            ?: throw IOException("No category $categoryId")
        val builder = CategoryContents.newBuilder()
        // A sub-category is looked for only when the id has a second part, matched on its English
        // name or, if that is null, its name.
        val sub = main.subCategories.orEmpty().firstOrNull { path.size > 1 && (it.englishName ?: it.name).equals(path[1], true) }
        // No match, including a second part that names no sub-category, falls back to the main
        // category's tabs.
        if (sub == null) {
            // The main title prefers the English name, while the sub title below prefers the other
            // name.
            builder.title = main.englishName ?: main.name.orEmpty()
            // Tab ids are English names; content uses the id as the name when the name is null.
            main.subCategories.orEmpty().forEach { builder.addContents(content(it.englishName, it.name)) }
        } else {
            builder.title = sub.name ?: sub.englishName.orEmpty()
            sub.details.orEmpty().forEach { builder.addContents(content(it.englishName, it.name)) }
        }
        return builder.build()
    }

    /** The products of a tab: category "MAIN/SUB" and the tab's id, or category "MAIN" and a sub-category id. */
    suspend fun categoryProducts(categoryId: String, tabId: String): List<ProductMeta> {
        // The tab id is appended, so "WOMEN/TOPS" with tab "T1" asks getProducts("WOMEN", "TOPS",
        // "T1"), and "WOMEN" with "TOPS" asks ("WOMEN", "TOPS", null).
        val path = categoryId.split('/') + tabId
        val list = execute(plain.create(ProductService::class.java).getProducts(path[0], path.getOrNull(1), path.getOrNull(2)))
        // serial carries the numeric product id that the favourite calls take.
        return list.products.orEmpty().map { p ->
            ProductMeta.newBuilder().setProductId(p.sn.orEmpty()).setName(p.name.orEmpty()).setImage(image(p.image))
                .setPrice(p.price).setOriginalPrice(p.originPrice).setSerial(p.id)
                .setCategory(Category.newBuilder().setName(p.categoryName.orEmpty())).build()
        }
    }

    /** The hint and the hot keywords of the search screen (a hot keyword's id is its text). */
    suspend fun searchKeywords(): ListSearchKeywordsResponse {
        val keywords = execute(plain.create(SearchApi::class.java).getKeywords())
        // The first keyword doubles as the hint; with no keywords, both the hint and the list are
        // empty.
        return ListSearchKeywordsResponse.newBuilder().setHint(keywords.firstOrNull().orEmpty())
            .addAllHotKeywords(keywords.map { ListSearchKeywordsResponse.HotKeyword.newBuilder().setId(it).setKeyword(it).build() })
            .build()
    }

    /** Names that find products, for the search screen's suggestions. */
    suspend fun searchSuggestions(): List<String> =
        execute(plain.create(SearchApi::class.java).getQuickSearches()).mapNotNull { it.name }

    /**
     * A search: its products (the first tab's) and its tabs, each a category ("all" and the main
     * categories with a match). A series, label or hot keyword id is searched as the keyword; a
     * sortOrder filter sorts (1 price up, 2 price down, 3 best-selling).
     */
    suspend fun search(request: SearchRequest): SearchResponse {
        // One text is searched, whichever request field supplied it (see searchText).
        val keyword = searchText(request)
        val all = execute(plain.create(SearchApi::class.java).searchAll(keyword, true, sortOrder(request), 0, "app"))
        // Relative image paths in the results are joined to the first image bed, or to "" when
        // there is none.
        val base = all.imageBeds.orEmpty().firstOrNull().orEmpty()
        return SearchResponse.newBuilder()
            .setTitle(keyword)
            .addAllProducts(all.products.orEmpty().map { searchMeta(base, it) })
            .addAllResults(all.categoryInfos.orEmpty().map {
                // Each category's key becomes its id, its Chinese name the name, and its name the
                // English name.
                SearchResponse.Result.newBuilder().setCategory(
                    Category.newBuilder().setId(it.key.orEmpty()).setName(it.chineseName.orEmpty()).setNameEn(it.name.orEmpty())
                ).build()
            })
            .setTabCount(all.categoryInfos.orEmpty().size)
            .build()
    }

    /** The products a search finds in one of its categories (a tab). */
    suspend fun searchCategory(request: SearchRequest, categoryId: String): List<ProductMeta> {
        val found = execute(plain.create(SearchApi::class.java).searchCategory(searchText(request), categoryId, true, sortOrder(request), 0, "app"))
        // Same image-bed rule as in search.
        val base = found.imageBeds.orEmpty().firstOrNull().orEmpty()
        return found.products.orEmpty().map { searchMeta(base, it) }
    }

    /**
     * The first non-blank of seriesId, labelId, keyword and id wins; when all are blank, the
     * search text is empty.
     */
    private fun searchText(request: SearchRequest) =
        listOf(request.seriesId, request.labelId, request.keyword, request.id).firstOrNull { it.isNotBlank() }.orEmpty()

    /**
     * Only a filter keyed "sortOrder" sorts: value "2" gives 2, while a non-number or any other
     * key gives 0.
     */
    private fun sortOrder(request: SearchRequest) =
        if (request.filterKey == "sortOrder") request.filterValue.toIntOrNull() ?: 0 else 0

    /**
     * An image holding "://" is used as given; otherwise base is prefixed, so base "cdn/" and
     * image "a.jpg" give "cdn/a.jpg".
     */
    private fun searchMeta(base: String, p: ProductListItemAll) = ProductMeta.newBuilder()
        .setProductId(p.sn.orEmpty()).setName(p.name.orEmpty()).setPrice(p.price).setOriginalPrice(p.originPrice).setSerial(p.id)
        .setImage(image(if (p.image.orEmpty().contains("://")) p.image else base + p.image.orEmpty()))
        .build()

    /**
     * A page of reviews, newest first: of one product, or (blank id) of all products. The page
     * token is the last review's id; a short page is the last.
     */
    suspend fun reviews(productId: String, pageToken: String): ReviewPage {
        // A blank or non-numeric token is sent as 0.
        val lastId = pageToken.toIntOrNull() ?: 0
        // A blank product id reads everyone's reviews; otherwise the style reviews of that product
        // are read.
        val list = if (productId.isBlank()) execute(plain.create(CommentService::class.java).getProductComments(lastId))
        else execute(plain.create(ProductService::class.java).getStyleComments(productId, lastId))
        val reviews = list.map { c ->
            Review.newBuilder().setId(c.commentId.toString()).setAuthor(c.avatar.orEmpty()).setContent(c.content.orEmpty())
                .setInfo(c.info.orEmpty()).setCreatedAt(c.createTime.orEmpty()).setReply(c.commentReply.orEmpty())
                .setMeta(ProductMeta.newBuilder().setProductId(c.sn.orEmpty()).setName(c.productName.orEmpty()).setImage(image(c.image))
                    .setPrice(c.price).setOriginalPrice(c.originPrice))
                .build()
        }
        // With REVIEW_PAGE 10, a page of 7 ends the list with an empty token, while a full page
        // whose last id is 57 gives "57". A full last page therefore costs one more request, which
        // comes back short.
        val next = if (reviews.size < REVIEW_PAGE) "" else reviews.last().id
        return ReviewPage.newBuilder().addAllReviews(reviews).setNextPageToken(next).build()
    }

    /** The sales events (or the one asked), each with its categories and their products. */
    suspend fun salesEvents(request: EventRequest): EventListResponse {
        // A blank eventId keeps every sale event; otherwise only events whose code equals it are
        // kept.
        val sales = execute(plain.create(LimitSaleService::class.java).getLimitSales()).specialOfferEvent.orEmpty()
            .filter { request.eventId.isBlank() || it.eventCode == request.eventId }
        // One timestamp in seconds is taken before mapping, so all events carry the same one.
        val now = System.currentTimeMillis() / 1000
        val events = sales.map { e ->
            val products = e.products.orEmpty()
            // Each category name serves as id, name and English name, and a product is listed
            // under every category it names, so it may appear more than once.
            EventListResponse.SalesEvent.newBuilder().setId(e.eventCode.orEmpty()).setTitle(e.title.orEmpty())
                .setSubTitle(e.subTitle.orEmpty()).setTimestamp(now).setBanner(image(e.bannerImage))
                .addAllCategories(e.categories.orEmpty().map { name ->
                    EventListResponse.SalesEvent.EventCategory.newBuilder().setCategory(Category.newBuilder().setId(name).setName(name).setNameEn(name))
                        .addAllProducts(products.filter { name in it.categories.orEmpty() }.map { p ->
                            ProductMeta.newBuilder().setProductId(p.productNo.ifBlank { p.sn }).setName(p.name.orEmpty())
                                .setImage(image(p.image)).setPrice(p.price).setOriginalPrice(p.originPrice).build()
                        })
                        .build()
                })
                .build()
        }
        // currentPage is set to the number of events returned.
        return EventListResponse.newBuilder().addAllEvents(events).setCurrentPage(events.size).build()
    }

    /**
     * A shop window (the app's focus grid) laid out for a screen [width] pixels wide: each picture
     * goes to the column that is shortest so far. Answers the window and each column's height.
     */
    suspend fun shopWindow(id: String, width: Int, gap: Int): Pair<ShopWindow, List<Int>> {
        val grid = execute(plain.create(MagazineService::class.java).getFocusGrid(id))
        // The grid's row count is used as the column count, kept to 1..3.
        val count = grid.rowCount.coerceIn(1, 3)
        // Width 1080, gap 12 and two columns give (1080 - 24) / 2 = 528; a width too small still
        // gives at least 1.
        val columnWidth = ((width - gap * count) / count).coerceAtLeast(1)
        val columns = List(count) { ShopWindow.Column.newBuilder() }
        val heights = MutableList(count) { 0 }
        // Every picture gets the same size, columnWidth by 4/3 of it (528 by 704 above), so
        // placement alternates across the columns.
        grid.details.orEmpty().forEach { d ->
            val item = ShopWindow.Item.newBuilder().setImage(image(d.img)).setTitle(d.title.orEmpty()).setLink(d.url.orEmpty())
                .setWidth(columnWidth).setHeight(columnWidth * 4 / 3)
                .addAllProducts(d.products.orEmpty().map { p ->
                    ProductMeta.newBuilder().setProductId(p.sn.orEmpty()).setName(p.name.orEmpty()).setImage(image(p.image))
                        .setPrice(p.price).setOriginalPrice(p.originPrice).build()
                })
            // On a tie, indexOf picks the leftmost column; heights is never empty, since count is
            // at least 1.
            val shortest = heights.indexOf(heights.min())
            columns[shortest].addItems(item)
            // Each placement adds the gap too, so with two columns and three pictures the heights
            // end as 1432 and 716, each including a trailing gap.
            heights[shortest] += item.height + gap
        }
        val window = ShopWindow.newBuilder().setTitle(grid.title.orEmpty()).setColumnCount(count).setGap(gap)
            .addAllColumns(columns.map { it.build() }).build()
        // The window message carries no heights, so they are returned beside it.
        return window to heights
    }

    /** The style books (the shop's magazine issues), in the magazine's order. */
    suspend fun styles(): List<Style> =
        execute(plain.create(MagazineService::class.java).getMagazineList()).map {
            // The issue number becomes the style's id.
            Style.newBuilder().setId(it.number.orEmpty()).setTitle(it.name.orEmpty()).setImage(image(it.image))
                .setDescription(it.description.orEmpty()).build()
        }

    /**
     * A style book page by page: each page's picture and its products' dots (placed in percent of
     * the page; a label's direction 1-4 is up, right, down, left), and the products' metas by id.
     */
    suspend fun outfit(id: String): Pair<Outfit, Map<String, ProductMeta>> {
        val magazine = execute(plain.create(MagazineService::class.java).getMagazine(id))
        // Insertion order keeps products in first-seen order, and getOrPut keeps a product that
        // sits on several pages only once.
        val metas = LinkedHashMap<String, ProductMeta>()
        val items = magazine.detailList.orEmpty().map { page ->
            val info = page.imageInfo
            // The page picture's path becomes its image hash; a page without image info gets an
            // empty hash.
            Outfit.Item.newBuilder().setImageHash(info?.path.orEmpty()).addAllAnchorProducts(page.recommendationLabels.orEmpty().mapNotNull { label ->
                val product = label.product ?: return@mapNotNull null
                // Labels without a product have been dropped by mapNotNull; the product number is
                // both the anchor's hash and the key into metas.
                val productId = product.sn.orEmpty()
                metas.getOrPut(productId) {
                    ProductMeta.newBuilder().setProductId(productId).setName(product.name.orEmpty()).setImage(image(product.detailImage))
                        .setPrice(product.price).setOriginalPrice(product.originPrice).build()
                }
                // A product shows as on sale only when it is enabled and not sold out. Direction
                // is kept to 0..4, and x and y are percentages of the page: left 270 on a
                // 1080-wide page gives 25, and a missing or zero size divides by 1.
                Outfit.Item.Anchor.newBuilder().setHash(productId).setName(product.name.orEmpty())
                    .setSaleState(if (product.isEnabled && !product.sellout) SaleState.ON_SALE else SaleState.SOLD_OUT)
                    .setPlacement(Placement.newBuilder().setDirectionValue(label.direction.coerceIn(0, 4))
                        .setX(100f * label.left / (info?.width ?: 1).coerceAtLeast(1))
                        .setY(100f * label.top / (info?.height ?: 1).coerceAtLeast(1)))
                    .build()
            }).build()
        }
        // A blank magazine number falls back to the requested id; count is the number of pages.
        val outfit = Outfit.newBuilder().setId(magazine.magazineNumber.ifBlank { id }).setCount(items.size).setZoom(1f).addAllItems(items).build()
        return outfit to metas
    }

    /** A style book's pages and products. */
    suspend fun outfitStyle(request: OutfitStyleRequest): OutfitStyleResponse {
        // Two requests run in turn: the magazine itself, then the whole issue list just to find
        // the title, which is empty when the id isn't listed.
        val (outfit, metas) = outfit(request.id)
        val title = styles().firstOrNull { it.id == request.id }?.title.orEmpty()
        // Products are included only in MODE_META; any other mode gets the page images alone.
        return OutfitStyleResponse.newBuilder().setStyle(
            OutfitStyle.newBuilder().setId(outfit.id).setTitle(title)
                .addAllImages(outfit.itemsList.map { image(it.imageHash) })
                .addAllProducts(if (request.mode == OutfitStyleRequest.Mode.MODE_META) metas.values else emptyList())
        ).build()
    }

    /** A special issue with its categories; a product with colours is listed per colour. */
    suspend fun specialIssue(id: String): SpecialIssue {
        val special = execute(plain.create(SpecialItemService::class.java).getSpecialItem(id))
        return SpecialIssue.newBuilder().setTitle(special.title.orEmpty()).addAllCategories(special.categories.orEmpty().map { c ->
            SpecialIssue.IssueCategory.newBuilder().setName(c.name.orEmpty()).setBanner(image(c.banner))
                .setProducts(ProductList.newBuilder().addAllItems(c.products.orEmpty().map { p ->
                    val productId = p.productNo.orEmpty().ifBlank { p.sn.orEmpty() }
                    // productNo wins over sn when not blank and serves as both product id and
                    // clothHash; colour hashes are list positions as text ("0", "1", ...), and
                    // every colour reuses the product picture.
                    ProductList.Item.newBuilder()
                        .setProduct(ProductMeta.newBuilder().setProductId(productId).setName(p.name.orEmpty()).setImage(image(p.image))
                            .setPrice(p.price).setOriginalPrice(p.originPrice))
                        .setImage(image(p.image)).setClothHash(productId)
                        .addAllColors(p.colors.orEmpty().mapIndexed { i, color ->
                            ProductColor.newBuilder().setColorHash("$i").setName(color).setImage(image(p.image)).build()
                        })
                        .build()
                }))
                .build()
        }).build()
    }

    /** The member's favourites, by product id. */
    suspend fun favoriteIds(): Set<String> =
        execute(auth.create(FavoriteService::class.java).getFavorites())
            .filter { !it.isArrivalNotify }
            .mapNotNull { it.sn }
            .toSet()

    /**
     * The favourite is added by serial, the numeric id, not by product id; the returned body is
     * closed unread.
     */
    suspend fun addFavorite(meta: ProductMeta) {
        execute(auth.create(FavoriteService::class.java).addFavorites(arrayListOf(meta.serial))).close()
    }

    /**
     * Removal likewise takes the serial.
     */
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

    /**
     * Blocks on the IO dispatcher; any exception from the call itself passes through unchanged.
     */
    private suspend fun <T> execute(call: Call<T>): T = withContext(Dispatchers.IO) {
        val response = call.execute()
        // A missing body, as on a non-2xx reply, throws IOException with the server's error text,
        // or with text such as "HTTP 404" when that text is blank or absent.
        response.body() ?: throw IOException(response.errorBody()?.string()?.ifBlank { null } ?: "HTTP ${response.code()}")
    }

    /**
     * toProduct and image are public and need no repository instance.
     */
    companion object {
        /** The reviews the server gives at most per page. */
        const val REVIEW_PAGE = 10

        /**
         * The app's product as the K product page shows it. A colour's number is its size numbers
         * less the two size digits; the product's is its first colour's.
         */
        fun toProduct(requested: String, item: ProductItem): Product {
            // A first size numbered "1234501" gives colour "12345"; a colour with no sizes gets
            // requested, a dash and its index, such as "P1-2".
            val colors = item.details.orEmpty().mapIndexed { index, detail ->
                val colorId = detail.size.orEmpty().firstOrNull()?.sn?.dropLast(2) ?: "$requested-$index"
                colorId to detail
            }
            // The product's id is the first colour's, or the requested id when there are no
            // colours.
            val productId = colors.firstOrNull()?.first ?: requested
            val category = Category.newBuilder().setId(item.subCategory.orEmpty())
                .setName(item.childCategory.orEmpty()).setNameEn(item.mainCategory.orEmpty()).build()
            // The picture is the first product image, else the first colour's productImageM, else
            // an empty hash.
            val meta = ProductMeta.newBuilder().setProductId(productId).setName(item.name.orEmpty())
                .setImage(image(item.images.orEmpty().firstOrNull() ?: colors.firstOrNull()?.second?.productImageM))
                .setCategory(category).setPrice(item.price).setOriginalPrice(item.originPrice).setSerial(item.id).build()
            val colorList = colors.map { (id, d) ->
                Product.Color.newBuilder().setId(id).setName(d.color.orEmpty()).setImage(image(d.colorImage)).build()
            }
            // Sizes are keyed by the last two digits of a sku number; insertion order keeps
            // first-seen order, and the first name seen for a key wins.
            val sizes = LinkedHashMap<String, Product.Size>()
            val skus = ArrayList<Product.Sku>()
            colors.forEach { (colorId, d) ->
                d.size.orEmpty().forEach { s ->
                    val sizeId = s.sn.orEmpty().takeLast(2)
                    sizes.getOrPut(sizeId) { Product.Size.newBuilder().setId(sizeId).setName(s.size.orEmpty()).build() }
                    // There is one sku per size of each colour, with that size's inventory as its
                    // stock.
                    skus.add(Product.Sku.newBuilder().setSkuId(s.sn.orEmpty()).setColorId(colorId).setSizeId(sizeId).setStock(s.inventoryCount).build())
                }
            }
            // The description comes first with an empty title, then the tips, then the terms, each
            // with its text as title and its url as content.
            val details = Product.Details.newBuilder()
                .addLines(line("", item.description))
                .addAllLines(item.tips.orEmpty().map { line(it.text, it.url) })
                .addAllLines(item.termsOfService.orEmpty().map { line(it.text, it.url) })
                .build()
            // Material lines come from the product description; the single material field is used
            // only when there are none.
            val fabric = Product.Fabric.newBuilder()
                .addAllLines(item.productDescription?.material.orEmpty().map { line("", it) })
                .apply { if (linesCount == 0 && !item.material.isNullOrBlank()) addLines(line("", item.material)) }
                .build()
            // A non-blank origin leads, followed by the notes.
            val care = Product.Care.newBuilder()
                .apply { item.productDescription?.origin?.takeIf { it.isNotBlank() }?.let { addLines(line("", it)) } }
                .addAllLines(item.noteDesc.orEmpty().map { line("", it) })
                .build()
            // Each size row shows stock summed over all colours, so M with 3 in one colour and 2
            // in another shows "5".
            val sizeChart = Product.SizeChart.newBuilder()
                .addAllRows(sizes.values.map { size -> line(size.name, skus.filter { it.sizeId == size.id }.sumOf { it.stock }.toString()) })
                .build()
            val price = Product.Price.newBuilder().setPrice(item.price).setOriginalPrice(item.originPrice).build()
            val promotion = Product.Promotion.newBuilder().setTitle(item.eventName.orEmpty()).setContent(item.eventTips.orEmpty()).build()
            // The product's stock lists every sku, while each variant below carries only its own
            // colour's skus.
            val stock = Product.Stock.newBuilder().addAllSkus(skus).build()
            val sizeList = Product.Sizes.newBuilder().addAllItems(sizes.values).build()
            val images = Product.Images.newBuilder().addAllItems(item.images.orEmpty().map { image(it) }).build()
            // colorList was built from the same colors list, so index pairs each variant with its
            // colour.
            val variants = colors.mapIndexed { index, (colorId, d) ->
                val color = colorList[index]
                // A variant shares the product's texts, price and sizes, but has its own picture,
                // one colour and its colour's skus.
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
            // Available means some sku exists, whatever its stock; the collection is visible only
            // when itemCategory isn't blank.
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

        /**
         * A null url gives an empty hash.
         */
        fun image(url: String?): Image = Image.newBuilder().setHash(url.orEmpty()).build()

        /**
         * A null name falls back to the id, and a null id to "".
         */
        private fun content(id: String?, name: String?) =
            CategoryContents.Content.newBuilder().setId(id.orEmpty()).setName(name ?: id.orEmpty()).build()

        /**
         * A null title or content becomes "".
         */
        private fun line(title: String?, content: String?) =
            Product.Line.newBuilder().setTitle(title.orEmpty()).setContent(content.orEmpty()).build()
    }
}
