/*
 * Deletes the files in the app's internal cache directory, its external cache directory and any
 * extra paths given. clearAll clears internal, then external, then the extra paths in the order
 * passed. Every public method funnels into deleteContents.
 */
package app.navigation;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除 cache 路徑。
 */

public class CacheCleaner {
    public static void clearAll(Context context, String... otherPaths) {
        clearInternalCache(context);
        clearExternalCache(context);
        // A null varargs array, as from an explicit null argument, skips the extra paths after
        // both caches are cleared.
        if(otherPaths == null) {
            return;
        }
        for(String path : otherPaths) {
            clearPath(path);
        }
    }

    public static void clearPath(String path) {
        File dir = new File(path);
        deleteContents(dir);
    }

    public static void clearExternalCache(Context context) {
        String extName = Environment.getExternalStorageState();
        if(extName.equals(Environment.MEDIA_MOUNTED)) {
            // 磁碟已就緒
            File dir = context.getExternalCacheDir();
            deleteContents(dir);
        }
    }

    public static void clearInternalCache(Context context) {
        File dir = context.getCacheDir();
        deleteContents(dir);
    }

    private static void deleteContents(File dir) {
        // A null, missing or non-directory path is silently skipped, and the boolean result of
        // each delete is not checked.
        if(dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for(int i = 0; i < files.length; i++) {
                File file = files[i];
                file.delete();
            }
        }
    }
}
