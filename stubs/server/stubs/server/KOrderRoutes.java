// Stand-in shop server for tests and the app start, not the real server: the K generation's own order calls (the e-invoice file of an order).
package stubs.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import proto.Attachment;
import proto.ReceiptFileRequest;

/**
 * The K order screens read and change the orders through the app's own calls (OrderRoutes); the
 * e-invoice page alone asks where the invoice's file is (a path on the upload host,
 * upload-v1/{path}), and opens it there.
 */
final class KOrderRoutes {
    private KOrderRoutes() {
    }

    static void register(Router r, ShopState s) {
        // path -> {member id, order number}; a path is a new random name each time it is asked for
        Map<String, Object[]> files = new HashMap<>();
        r.add("POST", "k/v1/orders/receipt", c -> {
            ReceiptFileRequest q = KCatalogRoutes.parse(() -> ReceiptFileRequest.parseFrom(c.bytes));
            synchronized (s) {
                ShopState.Member m = s.memberFor(c.header("AUTHORIZATION"));
                s.orderBook.invoice(m, q.getOrderId());
                String path = "receipts/" + UUID.randomUUID() + ".pdf";
                files.put(path, new Object[]{m, q.getOrderId()});
                return Reply.bytes("application/x-protobuf", Attachment.newBuilder().setPath(path).build().toByteArray());
            }
        });
        r.add("GET", "upload-v1/receipts/{file}", c -> {
            synchronized (s) {
                Object[] f = files.get("receipts/" + c.param("file"));
                if (f == null) throw new ApiError(404, "No such file");
                return Reply.bytes("application/pdf", s.orderBook.invoicePdf((ShopState.Member) f[0], (String) f[1], false));
            }
        });
    }
}
