package app.util2;

import com.google.gson.Gson;

import tw.com.zalrirex.shopping.api.model.ErrorMessage;
import ui.ToastManager;

/**
 * The ToastManager is created on first use and then reused for every message.
 */
public class ToastHelper {
    private static ToastManager toastManager;
    private static int duration = 2000;

    /**
     * Unparseable JSON or a null result shows nothing, because errors are swallowed.
     */
    public static void showError(String json) {
        try {
            Gson gson = new Gson();
            ErrorMessage errMsg = gson.fromJson(json, ErrorMessage.class);
            showFor(errMsg.message, duration);
        } catch (Exception e) {

        }
    }

    public static void show(String message) {
        showFor(message, duration);
    }

    public static void showFor(String message, int duration) {
        if (toastManager == null) toastManager = new ToastManager();
        toastManager.show(message, duration);
    }
}
