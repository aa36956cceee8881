/*
 * Reports whether one runtime permission is granted. Below Android 6.0 (API 23) it returns true
 * without checking, since such permissions are granted at install; otherwise it asks
 * ContextCompat.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class PermissionHelper {

    public boolean hasPermission(Context ctx, String permission){
        ArrayList<String> needPermissions = new ArrayList<>();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }
}
