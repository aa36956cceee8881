package app.toast;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Shows a Toast whose view reaches the window manager through {@link ToastContextWrapper}, so a
 * bad-token failure while adding the toast window is caught and reported to the callback instead
 * of crashing the app. Only API 25 throws there; on every other level the toast is shown as is.
 */
public class CompatToast {

    private final Toast toast;
    private final ToastContextWrapper context;

    public CompatToast(Context context, Toast toast) {
        this.toast = toast;
        this.context = new ToastContextWrapper(context, toast);
        View view = toast.getView();
        if (view != null) {
            setViewContext(view, this.context);
        }
    }

    public CompatToast setCallback(ToastCallback callback) {
        context.setListener(callback);
        return this;
    }

    public void show() {
        toast.show();
    }

    /**
     * The toast window is added with the context of its view, so the view's context is swapped for
     * the wrapper. View keeps it in the private field mContext, which only reflection can set.
     */
    private static void setViewContext(View view, Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                Field field = View.class.getDeclaredField("mContext");
                field.setAccessible(true);
                field.set(view, context);
            } catch (Throwable ignored) {
            }
        }
    }
}
