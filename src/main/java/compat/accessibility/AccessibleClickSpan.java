/*
 * On click, packs the span id into a Bundle under a fixed key and passes it with the stored action
 * id to the callback's K method, so the receiver can tell which span fired.
 */
package compat.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A ClickableSpan that performs an accessibility action, passing its span id, when clicked.
 */
public final class AccessibleClickSpan extends ClickableSpan {

    private final int spanId;

    private final k0.d_2 callback;

    private final int actionId;

    public AccessibleClickSpan(int spanId, k0.d_2 callback, int actionId) {
        this.spanId = spanId;
        this.callback = callback;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        callback.K(actionId, args);
    }
}
