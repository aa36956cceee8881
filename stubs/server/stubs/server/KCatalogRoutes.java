// Stand-in shop server for tests and the app start, not the real server: the K generation's catalog calls (product page, add-to-cart and options sheets).
package stubs.server;

import com.google.protobuf.InvalidProtocolBufferException;

import proto.AddToCartRequest;
import proto.CartCount;
import proto.ReplaceCartLineRequest;

/**
 * The K catalog reads the catalog through the app's own calls (ShopApi, CatalogRoutes); its own
 * calls here change the member's cart lines, the same lines the app's cart calls read.
 */
final class KCatalogRoutes {
    private KCatalogRoutes() {
    }

    static void register(Router r, ShopState s) {
        r.add("POST", "k/v1/cart/add", c -> {
            AddToCartRequest q = parse(() -> AddToCartRequest.parseFrom(c.bytes));
            return count(s, addLine(s, s.memberFor(c.header("AUTHORIZATION")), q.getSkuId(), q.getQuantity()));
        });
        r.add("POST", "k/v1/cart/replace", c -> {
            ReplaceCartLineRequest q = parse(() -> ReplaceCartLineRequest.parseFrom(c.bytes));
            ShopState.Member m = s.memberFor(c.header("AUTHORIZATION"));
            synchronized (s) {
                ShopState.CartLine old = line(m, q.getOldSkuId());
                if (old == null) throw new ApiError(404, "No cart line " + q.getOldSkuId());
                m.cart.remove(old);
            }
            return count(s, addLine(s, m, q.getSkuId(), q.getQuantity()));
        });
        r.add("POST", "k/v1/cart/count", c -> count(s, s.memberFor(c.header("AUTHORIZATION"))));
    }

    /** Adds quantity pieces of a size (its sn) to the member's line of it, or a new selected line. */
    private static ShopState.Member addLine(ShopState s, ShopState.Member m, String sn, int quantity) {
        synchronized (s) {
            if (quantity < 1) throw new ApiError(400, "Quantity must be at least 1");
            if (!sizeExists(s, sn)) throw new ApiError(404, "Size " + sn + " not found");
            ShopState.CartLine l = line(m, sn);
            if (l == null) {
                l = new ShopState.CartLine();
                l.productNo = sn;
                m.cart.add(l);
            }
            l.quantity += quantity;
            return m;
        }
    }

    private static boolean sizeExists(ShopState s, String sn) {
        com.google.gson.JsonObject p = s.findProduct(sn);
        if (p == null) return false;
        for (com.google.gson.JsonElement d : Json.array(p, "details")) {
            for (com.google.gson.JsonElement z : Json.array(d.getAsJsonObject(), "size")) {
                if (Json.str(z.getAsJsonObject(), "sn", "").equalsIgnoreCase(sn)) return true;
            }
        }
        return false;
    }

    private static ShopState.CartLine line(ShopState.Member m, String sn) {
        for (ShopState.CartLine l : m.cart) {
            if (l.productNo.equalsIgnoreCase(sn)) return l;
        }
        return null;
    }

    private static Reply count(ShopState s, ShopState.Member m) {
        int n = 0;
        synchronized (s) {
            for (ShopState.CartLine l : m.cart) n += l.quantity;
        }
        return Reply.bytes("application/x-protobuf", CartCount.newBuilder().setCount(n).build().toByteArray());
    }

    interface Parse<T> {
        T run() throws InvalidProtocolBufferException;
    }

    static <T> T parse(Parse<T> p) {
        try {
            return p.run();
        } catch (InvalidProtocolBufferException e) {
            throw new ApiError(400, "Not a protobuf message");
        }
    }
}
