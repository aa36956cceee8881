/*
 * Reads and drives Compose content inside an activity's views. Every search walks the view tree
 * from the window's decor view, enters each shown Compose root through its unmerged semantics
 * tree, and looks at test tags or texts there. Taps run a node's click action straight from its
 * semantics, then move the main looper on a few frames so the result is drawn. Texts and tags are
 * collected into one list in view order, while lookups return the first match, depth first, and
 * throw when nothing matches. Views that are not shown are skipped, so content of hidden screens
 * never matches.
 */
package com.zalrirex.shopping;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import kotlin.jvm.functions.Function0;

import tw.com.zalrirex.shopping.AppRunner;

/** Taps the Compose parts of a K screen by their test tags, as a user would. */
final class KCompose {
    private KCompose() {
    }

    /** MainActivity opened by [link], as a browser or a message hands the link over. */
    static Activity open(String link) {
        // Starts MainActivity through AppRunner with a link intent.
        return AppRunner.start(AppRunner.linkIntent(link));
    }

    /** A text of the app as the screen shows it (in the app's language). */
    static String text(Activity screen, int id, Object... args) {
        return screen.getString(id, args);
    }

    /** The screen shown in MainActivity's navigation host. */
    static androidx.fragment.app.Fragment screen(Activity main) {
        // Two levels down: the activity's primary navigation fragment is the host, and the host's
        // own primary navigation fragment is the destination shown; if either is null this throws.
        return ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager()
                .getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Fills the overseas address form on screen (its country already set) and saves it. */
    static void saveOverseaAddress(Activity main, String recipient, String phone, String addressLines) {
        // The fields are typed by tag through KOrderSteps, then the Compose save button is tapped
        // here.
        KOrderSteps.type(main, "recipients", recipient);
        KOrderSteps.type(main, "phone", phone);
        KOrderSteps.type(main, "lines", addressLines);
        tap(main, "save");
    }

    static void tap(Activity screen, String tag) {
        // The node's OnClick action is invoked directly, with no touch events, so the node must
        // carry that action.
        Function0<Boolean> click = node(screen, tag).getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction();
        click.invoke();
        // Frames run after the click so that what the click changes is on screen for the next
        // lookup.
        frames();
    }

    /** Lets the screen draw its next frames (the main looper's clock moves on). */
    static void frames() {
        // Five steps of 20 ms, 100 ms of looper time in all.
        for (int i = 0; i < 5; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Whether the screen's Compose parts show [text], within a few seconds. */
    static boolean shows(Activity screen, String text) {
        // Rebuilds the text list on each poll, for up to 5000 ms, and needs one whole text to
        // match exactly.
        return tw.com.zalrirex.shopping.AppRunner.settle(() -> texts(screen.getWindow().getDecorView(), new java.util.ArrayList<>()).contains(text), 5000);
    }

    private static java.util.List<String> texts(View view, java.util.List<String> out) {
        // A shown Compose root is searched through its semantics; it may also be a ViewGroup, so
        // its child views are walked too.
        if (view instanceof RootForTest && view.isShown()) texts(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * A node's text property is a list; each entry is added as a string, then the children are
     * visited in order.
     */
    private static void texts(SemanticsNode node, java.util.List<String> out) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
            for (Object t : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) out.add(t.toString());
        }
        for (SemanticsNode child : node.getChildren()) texts(child, out);
    }

    /** The first test tag on screen that starts with [prefix]. */
    static String tagStartingWith(Activity screen, String prefix) {
        // Tags are gathered across the whole screen first; the first one in that order with the
        // prefix is returned, and none throws.
        for (String tag : tags(screen.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            if (tag.startsWith(prefix)) return tag;
        }
        throw new IllegalStateException("no " + prefix + "... on screen");
    }

    private static java.util.List<String> tags(View view, java.util.List<String> out) {
        if (view instanceof RootForTest && view.isShown()) tags(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tags(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static void tags(SemanticsNode node, java.util.List<String> out) {
        // Only nodes that set a test tag add one.
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getTestTag())) out.add(node.getConfig().get(SemanticsProperties.INSTANCE.getTestTag()));
        for (SemanticsNode child : node.getChildren()) tags(child, out);
    }

    static SemanticsNode node(Activity screen, String tag) {
        // Unlike find, which gives null, this throws and names the tag when it is absent.
        SemanticsNode found = find(screen.getWindow().getDecorView(), tag);
        if (found == null) throw new IllegalStateException("no " + tag + " on screen");
        return found;
    }

    /**
     * Depth first: a Compose root's own semantics is searched before its child views, and the
     * first match ends the walk.
     */
    private static SemanticsNode find(View view, String tag) {
        if (view instanceof RootForTest && view.isShown()) {
            SemanticsNode node = find(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), tag);
            if (node != null) return node;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SemanticsNode node = find(group.getChildAt(i), tag);
                if (node != null) return node;
            }
        }
        return null;
    }

    /**
     * Checks this node's tag, then each child in turn, and returns the first match or null.
     */
    private static SemanticsNode find(SemanticsNode node, String tag) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getTestTag())
                && tag.equals(node.getConfig().get(SemanticsProperties.INSTANCE.getTestTag()))) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, tag);
            if (found != null) return found;
        }
        return null;
    }
}
