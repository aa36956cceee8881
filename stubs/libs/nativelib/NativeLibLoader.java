// Stand-in for the device's native library loading (not the real loader): the error-report plugins' Android
// native libraries are not in this build and a host JVM under Robolectric cannot load them, so it loads nothing.
package nativelib;

import android.content.Context;

public final class NativeLibLoader {

    private NativeLibLoader() {
    }

    public static void load(Context context, String library) {
    }
}
