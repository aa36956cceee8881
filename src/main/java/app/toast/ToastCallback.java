package app.toast;

import android.widget.Toast;

/**
 * Told when a toast's window could not be added because its window token was no longer valid
 * (WindowManager.BadTokenException, seen on API 25). The toast is then simply not shown.
 */
public interface ToastCallback {

    void onCallback(Toast toast);
}
