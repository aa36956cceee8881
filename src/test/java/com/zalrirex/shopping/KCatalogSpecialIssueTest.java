/*
 * Tests a special issue screen built with Compose, which the view-based helpers cannot read, so
 * node and click work on the Compose semantics tree instead. node finds the first semantics node
 * whose text matches exactly. click runs that node's onClick action directly, without a touch
 * event. The test switches between the issue's categories, opens the add-to-cart sheet from a
 * product's plus button, and finally opens a product.
 */
package com.zalrirex.shopping;

import static com.zalrirex.shopping.KCatalogProductTest.open;
import static com.zalrirex.shopping.KCatalogProductTest.scrolledTo;
import static com.zalrirex.shopping.KCatalogProductTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.zalrirex.shopping.AppRunner;

/** The K special issue: its categories and products (a Compose screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KCatalogSpecialIssueTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /** The Compose node showing this text on the screen's Compose view, or null. */
    static SemanticsNode node(Activity main, String text) {
        // The Compose view is the first child of the container with id compose; before it is
        // attached there is no child, so null is returned and waitFor simply tries again.
        RootForTest root = (RootForTest) ((ViewGroup) main.findViewById(R.id.compose)).getChildAt(0);
        if (root == null) {
            return null;
        }
        // Measuring and laying out first lets the semantics tree reflect state changes made since
        // the last frame.
        root.measureAndLayoutForTest();
        // Merged semantics nodes are scanned in tree order; a node may carry several text pieces,
        // and any one that matches exactly counts.
        for (SemanticsNode n : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, false)) {
            List<AnnotatedString> texts = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
            if (texts != null && texts.stream().anyMatch(t -> t.getText().equals(text))) {
                return n;
            }
        }
        return null;
    }

    static void click(Activity main, String text) {
        SemanticsNode n = node(main, text);
        // Precondition: a node with this text must be on screen, because n is used straight away.
        AccessibilityAction<?> click = n.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        ((kotlin.jvm.functions.Function0<?>) click.getAction()).invoke();
    }

    @Test
    public void specialIssueShowsItsCategoriesProductsAndOpensOne() {
        Activity main = open("https://store.example/specialissue/2024spring", "春日穿搭特輯");
        assertTrue(waitFor(() -> node(main, "女款棉質圓領T恤") != null, 8000));         // first category
        click(main, "舒適下身");                                                      // the second category
        // Switching to the second category must take the first category's product out of the tree.
        assertTrue(waitFor(() -> node(main, "女款棉質圓領T恤") == null, 5000));
        assertTrue(waitFor(() -> node(main, "+") != null, 5000));
        click(main, "+");                                                            // add to cart: the sheet
        assertTrue(waitFor(() -> AppRunner.showingDialog() != null, 5000));
        // The sheet is dismissed without adding anything before the test goes back to the first
        // category.
        AppRunner.showingDialog().dismiss();
        click(main, "輕薄上衣");
        assertTrue(waitFor(() -> node(main, "女款棉質圓領T恤") != null, 5000));
        click(main, "女款棉質圓領T恤");
        assertTrue(waitFor(() -> scrolledTo(main, "白色 /"), 8000));
    }
}
