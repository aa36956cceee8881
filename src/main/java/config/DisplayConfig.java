package config;

import java.util.HashMap;

import state.ScreenInfo;

import tw.com.zalrirex.shopping.api.model.MagazineModel;
import tw.com.zalrirex.shopping.api.model.SearchAll;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.enum_package.PaymentType;

/**
 * App-wide state shared between screens, held in static fields for the life of the process.
 */
public class DisplayConfig {

    /**
     * Usable window size. ZalrirexApplication.onCreate measures it, and BaseActivity2 measures it
     * again when the width has changed.
     */
    public static ScreenInfo contentWidths = new ScreenInfo();

    /**
     * Intent extra under which screens pass their IntentModel.
     */
    public static final String intentModelKey = "intentModel";

    /**
     * PageType value of the home tab to show; BaseActivity2 highlights its icon.
     */
    public static int currentPage;

    public static boolean isLoggedIn;

    /**
     * Payment type chosen for the order in progress.
     */
    public static PaymentType paymentType;

    /**
     * The cart being checked out.
     */
    public static ShoppingCartListItem cart;

    /**
     * Number of the order just placed; "" while none.
     */
    public static String orderId = "";

    /**
     * The buyer's consent to the return terms, asked on the invoice screen and sent with the order.
     */
    public static boolean returnConfirm;

    /**
     * Set when the order confirmation was opened from the cart.
     */
    public static boolean fromCart;

    /**
     * Prefix of relative image paths; a search result sets it to its first image host.
     */
    public static String imageBaseUrl = "";

    /**
     * Side of the square given to a product's main image when it has no outfit picture with its
     * own size; only its being square is read.
     */
    public static int defaultImageSize = 1000;

    /**
     * Name of the customer-service agent of the current chat.
     */
    public static String serviceName;

    /**
     * A search result handed to the search result screen, which empties it once shown.
     */
    public static SearchAll searchAll;

    /**
     * Loaded magazines by magazine number.
     */
    public static final HashMap<String, MagazineModel> magazineCache = new HashMap<>();

    /**
     * Forgets the signed-in member's session state: called on logout.
     */
    public static void clear() {
        isLoggedIn = false;
        paymentType = null;
        cart = null;
        orderId = "";
        returnConfirm = false;
        fromCart = false;
        serviceName = null;
    }
}
