/*
 * Shared steps for the order tests and the address form. They read what a MainActivity shows, from
 * views and Compose semantics. They tap Compose nodes by their text, type into Compose fields by
 * test tag, read the current navigation destination, and fetch order data through the app's API
 * clients. Every Compose lookup goes through nodes(), which first lets 20 ms of main-looper time
 * pass and then walks the semantics trees of all visible Compose roots. Nothing is cached, so each
 * call sees the latest frame.
 */
package com.zalrirex.shopping;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import tw.com.zalrirex.shopping.AppRunner;

/** Steps of the K order tests: what the screen shows (views and Compose), taps and typing in Compose. */
final class KOrderSteps {
    private KOrderSteps() {
    }

    /** MainActivity from a link, the app in English (the member's choice). */
    static Activity open(String link) {
        // The language is set before the activity starts, so the screen is built in English.
        app.util2.AppUtils.setLanguage(tw.com.zalrirex.shopping.enum_package.Language.英文.getString());
        return AppRunner.start(AppRunner.linkIntent(link));
    }

    /** The texts on screen: the views' (AppRunner.texts) and the Compose content's. */
    static List<String> texts(Activity screen) {
        // A copy of the view texts, followed by the Text and EditableText values of every Compose
        // node.
        List<String> out = new ArrayList<>(AppRunner.texts(screen));
        for (SemanticsNode node : nodes(screen)) {
            List<AnnotatedString> text = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
            if (text != null) for (AnnotatedString t : text) out.add(t.getText());
            AnnotatedString edit = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getEditableText(), () -> null);
            if (edit != null) out.add(edit.getText());
        }
        return out;
    }

    static boolean shows(Activity screen, String text) {
        // Substring match with an 8 s wait, so "Carrier: " followed by a name would match a node
        // whose text only starts that way.
        return AppRunner.settle(() -> texts(screen).stream().anyMatch(t -> t.contains(text)), 8000);
    }

    /** Clicks the Compose node that shows this text (or the nearest clickable one around it). */
    @SuppressWarnings("unchecked")
    static void tap(Activity screen, String text) {
        // The wait's result is ignored; if the text never appears, node stays null and the
        // exception below is thrown.
        AppRunner.settle(() -> nodeWith(screen, text) != null, 5000);
        SemanticsNode node = nodeWith(screen, text);
        while (node != null && !node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) node = node.getParent();
        if (node == null) throw new IllegalStateException("nothing to tap: " + text);
        AccessibilityAction<Function0<Boolean>> click = node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        // Invokes the click action directly; its Boolean result is ignored.
        click.getAction().invoke();
        // Lets 300 ms pass so the click's effects, such as navigation or loading, can start before
        // the caller checks.
        AppRunner.settle(() -> false, 300);
    }

    /** Clicks the [n]th (from 0) Compose node that shows this text. */
    @SuppressWarnings("unchecked")
    static void tapNth(Activity screen, String text, int n) {
        // Unlike tap there is no null check: get(n) throws IndexOutOfBoundsException if fewer than
        // n+1 nodes show the text.
        AppRunner.settle(() -> withText(screen, text).size() > n, 5000);
        SemanticsNode node = withText(screen, text).get(n);
        while (node != null && !node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) node = node.getParent();
        AccessibilityAction<Function0<Boolean>> click = node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        click.getAction().invoke();
        AppRunner.settle(() -> false, 300);
    }

    private static List<SemanticsNode> withText(Activity screen, String text) {
        List<SemanticsNode> out = new ArrayList<>();
        for (SemanticsNode node : nodes(screen)) {
            List<AnnotatedString> t = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
            // Exact equality with one entry of the node's Text; the order of the result is the
            // walk order, which is what n counts in tapNth.
            if (t != null && t.stream().anyMatch(s -> s.getText().equals(text))) out.add(node);
        }
        return out;
    }

    /** Types into the Compose text field with this test tag. */
    @SuppressWarnings("unchecked")
    static void type(Activity screen, String tag, String text) {
        AppRunner.settle(() -> tagged(screen, tag) != null, 5000);
        SemanticsNode node = tagged(screen, tag);
        if (node == null) throw new IllegalStateException("no field " + tag);
        // SetText replaces the whole field content; an empty string clears it, as the address form
        // test does.
        AccessibilityAction<Function1<AnnotatedString, Boolean>> set = node.getConfig().get(SemanticsActions.INSTANCE.getSetText());
        set.getAction().invoke(new AnnotatedString(text, new ArrayList<>(), new ArrayList<>()));
        AppRunner.settle(() -> false, 200);
        // The roots are collected again because the typed text may have changed the tree.
        List<ViewRootForTest> roots = new ArrayList<>();
        roots(screen.getWindow().getDecorView(), roots);
        for (ViewRootForTest root : roots) root.measureAndLayoutForTest();   // the layout a drawn frame gives the typed text
    }

    /** The id name of the destination MainActivity's navigation shows. */
    static String destination(Activity screen) {
        androidx.navigation.fragment.NavHostFragment host = (androidx.navigation.fragment.NavHostFragment)
                ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.nav_host);
        // Returns an empty string when there is no nav_host fragment or no current destination.
        androidx.navigation.NavDestination d = host == null ? null : host.getNavController().getCurrentDestination();
        // The destination id's resource entry name, for example "refundTrackingFragment".
        return d == null ? "" : screen.getResources().getResourceEntryName(d.getId());
    }

    private static tw.com.zalrirex.shopping.api.model.UserOrderItem order(String orderNo) {
        try {
            // Uses the signed-in client and runs synchronously; an IOException is rethrown
            // unchecked so helpers need no throws clause.
            return new app.network.ApiClientProvider(AppRunner.app()).authClient().create(app.api.MemberOrderService.class)
                    .getOrderDetail(orderNo).execute().body();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The name of the order's first line, as the app's order call gives it. */
    static String firstLineName(Activity screen) {
        // The order number is the orderid query parameter of the link the activity was started
        // with.
        return order(screen.getIntent().getData().getQueryParameter("orderid")).details.get(0).name;
    }

    /** The product number of the order's line at [index]. */
    static String productNoOf(String orderNo, int index) {
        return order(orderNo).details.get(index).relatedProduct.sn;
    }

    private static SemanticsNode nodeWith(Activity screen, String text) {
        List<SemanticsNode> found = withText(screen, text);
        return found.isEmpty() ? null : found.get(0);
    }

    private static SemanticsNode tagged(Activity screen, String tag) {
        for (SemanticsNode node : nodes(screen)) {
            if (tag.equals(node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getTestTag(), () -> null))) return node;
        }
        return null;
    }

    private static List<SemanticsNode> nodes(Activity screen) {
        // a frame's time, so Compose lays out (and composes list rows) before it is read
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        List<SemanticsNode> out = new ArrayList<>();
        List<ViewRootForTest> roots = new ArrayList<>();
        roots(screen.getWindow().getDecorView(), roots);
        // Roots are walked in view order, and each root's tree depth first, which fixes the order
        // withText returns.
        for (ViewRootForTest root : roots) walk(root.getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        return out;
    }

    private static void roots(View view, List<ViewRootForTest> out) {
        // A view that is not VISIBLE is skipped along with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewRootForTest) out.add((ViewRootForTest) view);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) roots(g.getChildAt(i), out);
        }
    }

    private static void walk(SemanticsNode node, List<SemanticsNode> out) {
        // The node is added before its children (preorder), so a parent comes before its texts.
        out.add(node);
        for (SemanticsNode child : node.getChildren()) walk(child, out);
    }
}
