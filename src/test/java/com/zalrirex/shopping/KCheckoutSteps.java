package com.zalrirex.shopping;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.util2.AppUtils;
import proto.ShoppingCart;
import proto.UpdateCartRequest;
import tw.com.zalrirex.shopping.AppRunner;
import tw.com.zalrirex.shopping.enum_package.Language;

/** Steps of the K cart and checkout tests, as the member takes them. */
final class KCheckoutSteps {

    private KCheckoutSteps() {
    }

    /** The member's cart holds these lines (sku id, quantity, ...), as another device of theirs left it. */
    static void cart(Object... skusAndQuantities) {
        UpdateCartRequest.Builder cart = UpdateCartRequest.newBuilder();
        for (int i = 0; i < skusAndQuantities.length; i += 2) {
            cart.addItems(ShoppingCart.Item.newBuilder().setSkuId((String) skusAndQuantities[i])
                    .setQuantity((Integer) skusAndQuantities[i + 1]).setSelected(true));
        }
        post("k/v1/cart/update", cart.build().toByteArray());
    }

    /** The member's cart as the server has it. */
    static ShoppingCart serverCart() {
        try {
            return ShoppingCart.parseFrom(post("k/v1/cart", new byte[0]));
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts a K call as the signed-in member; the answer's bytes. */
    static byte[] post(String path, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-protobuf");
            c.setRequestProperty("AUTHORIZATION", AppUtils.getCertificateItem().accessToken);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
            if (c.getResponseCode() != 200) throw new IllegalStateException(path + ": HTTP " + c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the cart tab: checkout, the payment row with this text, next (the payment step). */
    static void checkout(Activity main, String payment) {
        AppRunner.tap(main, "checkout");
        AppRunner.settle(() -> texts(main).contains(payment), 6000);
        tap(main, payment);
        AppRunner.tap(main, "btn_next");
        AppRunner.settle(() -> texts(main).contains("Delivery address"), 6000);
    }

    /** Places the order: the submit button, then the confirm dialog's button to place it. */
    static void placeOrder(Activity main) {
        AppRunner.tap(main, "submit");
        positive(main, R.string.payment_confirm_place_order);
    }

    /** The showing alert's button of this word. */
    static void positive(Activity main, int word) {
        AppRunner.tapOnDialog(main.getString(word));
        AppRunner.settle(() -> false, 300);
    }

    /** A GET as a browser sends it (redirects not followed): "status location body". */
    static String browse(String method, String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            String body;
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return code + " " + c.getHeaderField("Location") + " " + body;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A J call of the signed-in member (GET, its JSON answer as text). */
    static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.server().baseUrl() + path).openConnection();
            c.setRequestProperty("AUTHORIZATION", AppUtils.getCertificateItem().accessToken);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MainActivity from the shop's link, the language chosen (on the first start), then the cart tab. */
    static Activity cartTab() {
        Activity main = open("https://store.example/");
        return AppRunner.tap(main, "nav_shoppingcart");
    }

    /** MainActivity from a link, the app in English (the member's choice), the language chosen on the first start. */
    static Activity open(String link) {
        AppUtils.setLanguage(Language.英文.getString());
        Activity main = AppRunner.start(AppRunner.linkIntent(link));
        int english = AppRunner.app().getResources().getIdentifier("language_english_text_view", "id", AppRunner.app().getPackageName());
        if (AppRunner.settle(() -> AppRunner.showingDialog() != null && AppRunner.showingDialog().findViewById(english) != null, 2000)) {
            AppRunner.tap(main, "language_english_text_view");
        }
        return main;
    }

    static boolean shows(Activity screen, String text) {
        return AppRunner.settle(() -> AppRunner.texts(screen).contains(text), 6000);
    }

    /** The texts on screen with those of its Compose content (each clickable row's texts as one). */
    static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>(AppRunner.texts(screen));
        for (SemanticsNode node : nodes(screen)) {
            SemanticsConfiguration c = node.getConfig();
            String text = text(c);
            if (!text.isEmpty()) out.add(text);
        }
        return out;
    }

    /** A node's text: what is typed in it, else its texts joined by spaces. */
    private static String text(SemanticsConfiguration c) {
        StringBuilder text = new StringBuilder();
        if (c.contains(SemanticsProperties.INSTANCE.getEditableText())) {
            text.append(c.get(SemanticsProperties.INSTANCE.getEditableText()).getText());
        } else if (c.contains(SemanticsProperties.INSTANCE.getText())) {
            for (AnnotatedString s : c.get(SemanticsProperties.INSTANCE.getText())) text.append(text.length() > 0 ? " " : "").append(s.getText());
        }
        return text.toString();
    }

    static boolean showsText(Activity screen, String text) {
        return AppRunner.settle(() -> texts(screen).contains(text), 6000);
    }

    /** Taps the Compose row (or button) showing this text, or tagged so. */
    @SuppressWarnings("unchecked")
    static void tap(Activity screen, String textOrTag) {
        SemanticsConfiguration c = node(screen, textOrTag, SemanticsActions.INSTANCE.getOnClick().getName()).getConfig();
        ((Function0<Boolean>) c.get(SemanticsActions.INSTANCE.getOnClick()).getAction()).invoke();
        AppRunner.settle(() -> false, 300);
    }

    /** Types into the Compose field tagged so. */
    @SuppressWarnings("unchecked")
    static void type(Activity screen, String tag, String value) {
        SemanticsConfiguration c = node(screen, tag, SemanticsActions.INSTANCE.getSetText().getName()).getConfig();
        AccessibilityAction<Function1<AnnotatedString, Boolean>> set = c.get(SemanticsActions.INSTANCE.getSetText());
        set.getAction().invoke(new AnnotatedString(value, java.util.Collections.emptyList(), java.util.Collections.emptyList()));
        AppRunner.settle(() -> false, 300);
    }

    private static SemanticsNode node(Activity screen, String textOrTag, String action) {
        for (SemanticsNode node : nodes(screen)) {
            SemanticsConfiguration c = node.getConfig();
            boolean hasAction = false;
            for (java.util.Map.Entry<? extends androidx.compose.ui.semantics.SemanticsPropertyKey<?>, ?> e : c) {
                if (e.getKey().getName().equals(action)) hasAction = true;
            }
            if (!hasAction) continue;
            if (c.contains(SemanticsProperties.INSTANCE.getTestTag()) && textOrTag.equals(c.get(SemanticsProperties.INSTANCE.getTestTag()))) return node;
            if (textOrTag.equals(text(c))) return node;
        }
        throw new IllegalStateException("nothing to tap or type into: " + textOrTag);
    }

    /** The merged semantics nodes of every Compose root on screen, depth first. */
    private static List<SemanticsNode> nodes(Activity screen) {
        List<SemanticsNode> out = new ArrayList<>();
        roots(screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void roots(View view, List<SemanticsNode> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewRootForTest) {
            walk(((ViewRootForTest) view).getSemanticsOwner().getRootSemanticsNode(), out);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) roots(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void walk(SemanticsNode node, List<SemanticsNode> out) {
        out.add(node);
        for (SemanticsNode child : node.getChildren()) walk(child, out);
    }
}
