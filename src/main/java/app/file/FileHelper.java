package app.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kotlin.io.FilesKt;

/**
 * Static entry points delegating to Kotlin's file helpers (kotlin.io.FilesKt).
 */
public final class FileHelper {
    /**
     * operation is the default-argument mask of FilesKt.readText: bit 2 set means the charset
     * argument is not given and UTF-8 is used; extra is unused.
     */
    public static String readText(File file, java.nio.charset.Charset charset, int operation, Object extra)
            throws IOException {
        return FilesKt.readText(file, (operation & 2) != 0 ? StandardCharsets.UTF_8 : charset);
    }

    /**
     * operation is the default-argument mask of FilesKt.writeText: bit 4 set means the charset
     * argument is not given and UTF-8 is used; extra is unused.
     */
    public static void writeText(File file, String text, java.nio.charset.Charset charset, int operation,
                                 Object extra) throws IOException {
        FilesKt.writeText(file, text, (operation & 4) != 0 ? StandardCharsets.UTF_8 : charset);
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String readFile(File file) {
        return FilesKt.readText(file, StandardCharsets.UTF_8);
    }

    public static String readFileContent(File file) {
        return FilesKt.readText(file, StandardCharsets.UTF_8);
    }
}
