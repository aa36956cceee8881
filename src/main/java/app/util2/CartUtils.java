package app.util2;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import state.CartState;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LogisticsInfo;
import tw.com.zalrirex.shopping.api.model.ShoppingProduct;
import tw.com.zalrirex.shopping.api.model.SyncCartViewModel;
import tw.com.zalrirex.shopping.enum_package.PaymentType;

/**
 * The shopping cart kept on the device, one entry per product sn. It is stored like the other
 * app data, as JSON through AppUtils.savePref/getPref under PRF_V1_3_SHOPPING_CART, and read
 * fresh on every call. For a logged-in member the server holds the cart too; callers update both,
 * and the local entries are sent as syncCarts when logging in.
 */
public class CartUtils {

    private static final String PREF_CART = "PRF_V1_3_SHOPPING_CART";

    /**
     * Never null, and products is never null. Missing or unreadable data gives an empty cart.
     */
    public static synchronized CartState getCart() {
        CartState cart = null;
        try {
            cart = new Gson().fromJson(AppUtils.getPref(PREF_CART), CartState.class);
        } catch (Exception ignored) {
        }
        if (cart == null) {
            cart = new CartState();
        }
        if (cart.products == null) {
            cart.products = new ArrayList<>();
        }
        return cart;
    }

    /**
     * Stores the given cart as the local cart.
     */
    public static synchronized void setCartState(CartState cart) {
        AppUtils.savePref(PREF_CART, new Gson().toJson(cart == null ? new CartState() : cart));
    }

    /**
     * Replaces all entries; an empty list empties the cart.
     */
    public static synchronized void setCartItems(ArrayList<ShoppingProduct> products) {
        CartState cart = new CartState();
        if (products != null) {
            cart.products = products;
        }
        setCartState(cart);
    }

    /**
     * After checkout: the selected entries were ordered, so they leave the cart; unselected ones
     * stay. The result is stored as the local cart.
     */
    public static synchronized void resetCart(CartState cart) {
        if (cart == null) {
            cart = getCart();
        }
        if (cart.products != null) {
            Iterator<ShoppingProduct> it = cart.products.iterator();
            while (it.hasNext()) {
                if (it.next().selected) {
                    it.remove();
                }
            }
        }
        setCartState(cart);
    }

    /**
     * Adds product.count to the entry with the same sn, or, when setCount is true, makes
     * product.count its new count. A new sn becomes a new entry. Adding never unselects an entry,
     * and an entry whose count ends at 0 or less is removed. Example: 2 in the cart, add 1 gives 3;
     * with setCount, 5 gives 5.
     */
    public static synchronized void addProduct(ShoppingProduct product, boolean setCount) {
        if (product == null || product.sn == null) {
            return;
        }
        CartState cart = getCart();
        ShoppingProduct entry = find(cart, product.sn);
        if (entry == null) {
            entry = new ShoppingProduct();
            entry.sn = product.sn;
            entry.count = product.count;
            entry.isAddPriceBuy = product.isAddPriceBuy;
            entry.selected = product.selected;
            cart.products.add(entry);
        } else {
            entry.count = setCount ? product.count : entry.count + product.count;
            entry.isAddPriceBuy = product.isAddPriceBuy;
            if (product.selected) {
                entry.selected = true;
            }
        }
        if (entry.count <= 0) {
            cart.products.remove(entry);
        }
        setCartState(cart);
    }

    /**
     * Takes product.count off the entry with the same sn, or, when setCount is true, makes
     * product.count its new count. The entry is removed when its count ends at 0 or less; an sn not
     * in the cart changes nothing.
     */
    public static synchronized void reduceProduct(ShoppingProduct product, boolean setCount) {
        if (product == null || product.sn == null) {
            return;
        }
        CartState cart = getCart();
        ShoppingProduct entry = find(cart, product.sn);
        if (entry == null) {
            return;
        }
        entry.count = setCount ? product.count : entry.count - product.count;
        if (entry.count <= 0) {
            cart.products.remove(entry);
        }
        setCartState(cart);
    }

    /**
     * Puts product in place of the entry for oldSn, after another colour or size was chosen:
     * the entry for product.sn then holds product.count, and keeps the old entry's selected flag
     * (selected when there was none).
     */
    public static synchronized void replaceProduct(String oldSn, ShoppingProduct product) {
        if (product == null || product.sn == null) {
            return;
        }
        CartState cart = getCart();
        ShoppingProduct old = find(cart, oldSn);
        boolean selected = old == null || old.selected;
        if (old != null) {
            cart.products.remove(old);
        }
        ShoppingProduct entry = find(cart, product.sn);
        if (entry == null) {
            entry = new ShoppingProduct();
            entry.sn = product.sn;
            cart.products.add(entry);
        }
        entry.count = product.count;
        entry.isAddPriceBuy = product.isAddPriceBuy;
        entry.selected = selected;
        if (entry.count <= 0) {
            cart.products.remove(entry);
        }
        setCartState(cart);
    }

    public static synchronized void removeProduct(String sn) {
        CartState cart = getCart();
        ShoppingProduct entry = find(cart, sn);
        if (entry != null) {
            cart.products.remove(entry);
            setCartState(cart);
        }
    }

    public static synchronized void setSelected(String sn, boolean selected) {
        CartState cart = getCart();
        ShoppingProduct entry = find(cart, sn);
        if (entry != null && entry.selected != selected) {
            entry.selected = selected;
            setCartState(cart);
        }
    }

    /**
     * The count of sn in the cart, 0 when it is not there.
     */
    public static synchronized int getCartQuantity(String sn) {
        ShoppingProduct entry = find(getCart(), sn);
        return entry == null ? 0 : entry.count;
    }

    /**
     * The number of pieces in the cart: the counts of all entries added up.
     */
    public static synchronized int getCartCount() {
        int total = 0;
        for (ShoppingProduct product : getCart().products) {
            total += product.count;
        }
        return total;
    }

    /**
     * True when count more pieces of sn fit the stock on top of those already in the cart.
     * Otherwise a toast says so, as the cart's plus button does: the max-count message when the
     * stock is the 50-piece limit, the shortage message otherwise.
     */
    public static boolean isStockEnough(String sn, int count, int inventoryCount) {
        if (getCartQuantity(sn) + count <= inventoryCount) {
            return true;
        }
        if (inventoryCount == 50) {
            ToastHelper.show(AppUtils.getString(R.string.max_count));
        } else {
            ToastHelper.show(AppUtils.getString(R.string.inventory_shortage));
        }
        return false;
    }

    /**
     * The local entries in the form the login request sends, so the server can merge them into the
     * member's cart.
     */
    public static synchronized ArrayList<SyncCartViewModel> getSyncCarts() {
        ArrayList<SyncCartViewModel> syncCarts = new ArrayList<>();
        for (ShoppingProduct product : getCart().products) {
            SyncCartViewModel item = new SyncCartViewModel();
            item.productNo = product.sn;
            item.quantity = product.count;
            item.selected = product.selected;
            syncCarts.add(item);
        }
        return syncCarts;
    }

    /**
     * The LINE Pay row for a delivery list: LINE Pay ships like a credit-card order, so it is a
     * copy of the CREDIT entry with the type LINEPay. Null when the list has no CREDIT entry.
     */
    public static LogisticsInfo createLinePayInfo(ArrayList<LogisticsInfo> logistics) {
        if (logistics == null) {
            return null;
        }
        for (LogisticsInfo info : logistics) {
            if (info != null && info.type == PaymentType.CREDIT) {
                LogisticsInfo linePay = new LogisticsInfo();
                linePay.type = PaymentType.LINEPay;
                linePay.specialShippingThreshold = info.specialShippingThreshold;
                linePay.originShippingFee = info.originShippingFee;
                linePay.specialShippingFee = info.specialShippingFee;
                linePay.maximunCUFT = info.maximunCUFT;
                linePay.maximunWeight = info.maximunWeight;
                linePay.maximumMoney = info.maximumMoney;
                linePay.maxMoneyDesc = info.maxMoneyDesc;
                linePay.tip = info.tip;
                linePay.remind = info.remind;
                linePay.mode = info.mode;
                linePay.remindByNotTaken = info.remindByNotTaken;
                linePay.canUseFreeFreight = info.canUseFreeFreight;
                linePay.isFamilyOnly = info.isFamilyOnly;
                return linePay;
            }
        }
        return null;
    }

    private static ShoppingProduct find(CartState cart, String sn) {
        if (sn == null) {
            return null;
        }
        for (ShoppingProduct product : cart.products) {
            if (sn.equals(product.sn)) {
                return product;
            }
        }
        return null;
    }
}
