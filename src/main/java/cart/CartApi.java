package cart;

import api.error.ApiErrorHandler;

import app.event.CheckOutCartEvent;
import app.event.PingEvent;
import app.network.ApiClientProvider;
import app.util2.AppUtils;
import app.util2.CartUtils;

import callback.ApiCallback;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import tw.com.zalrirex.shopping.api.model.AddCartDto;
import tw.com.zalrirex.shopping.api.model.DeleteCartDto;
import tw.com.zalrirex.shopping.api.model.SelectedRequest;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.api.model.ShoppingCartUpdateDto;
import tw.com.zalrirex.shopping.api.model.ShoppingProduct;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * The member's cart on the server, through the auth client: add a line, change a line's size or
 * count, select lines, and delete a line or move it to the favourites. Results and failures of
 * the calls with a callback reach it through bindCallbacks; the others report nowhere.
 */
public class CartApi extends ApiErrorHandler {

    /**
     * The cart endpoints. No Retrofit interface for them came with the app, so the paths follow
     * the member resources beside them (v1/users/favorites, v1/users/consignee).
     */
    interface CartService {

        /**
         * 購物車列表: the lines with their prices and the payment and logistics options.
         */
        @GET("v1/users/carts")
        Call<ShoppingCartListItem> getCart();

        /**
         * 加入購物車: quantity is the line's new total, not the amount added.
         */
        @POST("v1/users/carts")
        Call<ResponseBody> addCart(@Body AddCartDto body);

        /**
         * 更新購物車商品: the line removeSn becomes sn with quantity pieces.
         */
        @PUT("v1/users/carts")
        Call<ResponseBody> updateCart(@Body ShoppingCartUpdateDto body);

        /**
         * 勾選購物車商品: an empty productNo applies to every line.
         */
        @PUT("v1/users/carts/selected")
        Call<ResponseBody> updateSelected(@Body SelectedRequest body);

        /**
         * 刪除購物車商品: a productId other than 0 also adds that product to the favourites.
         */
        @HTTP(method = "DELETE", path = "v1/users/carts", hasBody = true)
        Call<ResponseBody> deleteCart(@Body DeleteCartDto body);
    }

    private final CartService cartService;

    public CartApi() {
        cartService = (new ApiClientProvider(ZalrirexApplication.getAppContext())).authClient().create(CartService.class);
    }

    /**
     * Reads the cart and posts it as a CheckOutCartEvent whose showNotices is autoPop (the page then pops
     * its notices on binding). The local cart takes the server's lines first, so the tab badge that
     * the page refreshes on this event counts them. An empty cart also posts PingEvent; a failed
     * read posts a silent CheckOutCartEvent, which puts the page back into loading.
     */
    public void loadCart(final boolean autoPop) {
        loadCart(autoPop, false);
    }

    /**
     * As loadCart(autoPop); showSuccess makes the page toast that the edit was saved.
     */
    private void loadCart(final boolean autoPop, final boolean showSuccess) {
        bindCallbacks(cartService.getCart(), new ApiCallback<ShoppingCartListItem>() {
            @Override
            public void onSuccess(ShoppingCartListItem data) {
                if (data == null) {
                    new CheckOutCartEvent(true).postEvent();
                    return;
                }
                if (data.details == null) {
                    data.details = new ArrayList<>();
                }
                ArrayList<ShoppingProduct> products = new ArrayList<>();
                for (ShoppingCartListDetailItem detail : data.details) {
                    ShoppingProduct product = new ShoppingProduct();
                    product.sn = detail.sn;
                    product.count = detail.count;
                    product.isAddPriceBuy = detail.isAddPriceBuy;
                    product.selected = detail.selected;
                    products.add(product);
                }
                CartUtils.setCartItems(products);

                CheckOutCartEvent event = new CheckOutCartEvent(data, autoPop);
                event.showSuccess = showSuccess;
                event.postEvent();
                if (data.details.size() == 0) {
                    EventBus.getDefault().post(new PingEvent());
                }
            }

            @Override
            public void onError(String error) {
                new CheckOutCartEvent(true).postEvent();
            }
        });
    }

    public void add(AddCartDto dto, ApiCallback callback) {
        bindCallbacks(cartService.addCart(dto), callback);
    }

    /**
     * Same as {@link #add(AddCartDto, ApiCallback)}.
     */
    public void addToCart(AddCartDto dto, ApiCallback callback) {
        add(dto, callback);
    }

    /**
     * Same as {@link #add(AddCartDto, ApiCallback)}.
     */
    public void addCart(AddCartDto dto, ApiCallback callback) {
        add(dto, callback);
    }

    public void updateSelected(SelectedRequest request, ApiCallback callback) {
        bindCallbacks(cartService.updateSelected(request), callback);
    }

    /**
     * Replaces the line originalSn by sn with count pieces (another colour or size chosen), then
     * reads the cart again for the page, which toasts that the edit was saved.
     */
    public void update(String originalSn, String sn, int count) {
        ShoppingCartUpdateDto dto = new ShoppingCartUpdateDto();
        dto.sn = sn;
        dto.quantity = count;
        dto.removeSn = originalSn;
        bindCallbacks(cartService.updateCart(dto), new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                new CartApi().loadCart(false, true);
            }
        });
    }

    public void delete(String sn) {
        DeleteCartDto dto = new DeleteCartDto();
        dto.sn = sn;
        bindCallbacks(cartService.deleteCart(dto), new ApiCallback<ResponseBody>() {
        });
    }

    /**
     * Deletes the line and adds its product to the favourites on the server; once that succeeds the
     * product is a favourite locally too.
     */
    public void moveToWishlist(String sn, final int productId) {
        DeleteCartDto dto = new DeleteCartDto();
        dto.sn = sn;
        dto.productId = productId;
        bindCallbacks(cartService.deleteCart(dto), new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                AppUtils.addFavorite(productId);
            }
        });
    }
}
