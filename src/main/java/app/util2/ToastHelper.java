/*
 * Shows messages through one shared app.ui.view.ToastHelper, using 2000 as the default duration.
 * showError first reads the message field from an ErrorMessage JSON body.
 */
package app.util2;

import com.google.gson.Gson;

import tw.com.zalrirex.shopping.api.model.ErrorMessage;

/**
 * The drawing helper (app.ui.view.ToastHelper) is created on first use and then reused for every
 * message.
 */
public class ToastHelper {
    private static app.ui.view.ToastHelper toastManager;
    private static int duration = 2000;

    public static void showError(String json) {
        try {
            // Any failure to parse or show the message is swallowed, so a null or malformed body
            // shows nothing.
            ErrorMessage errMsg = new Gson().fromJson(json, ErrorMessage.class);
            showFor(errMsg.message, duration);
        } catch (Exception e) {

        }
    }

    public static void show(String message) {
        showFor(message, duration);
    }

    public static void showFor(String message, int duration) {
        if (toastManager == null) toastManager = new app.ui.view.ToastHelper();
        toastManager.show(message, duration);
    }
}
