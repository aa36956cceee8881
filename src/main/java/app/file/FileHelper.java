package app.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Static entry points delegating to the file helpers.
 */
public final class FileHelper extends FileBase {
    /**
     * Passes every argument unchanged to FileIoUtil; operation and extra are interpreted there.
     */
    public static String readText(File file, java.nio.charset.Charset charset, int operation, Object extra)
            throws IOException {
        return FileIoUtil.readText(file, charset, operation, extra);
    }

    public static void writeText(File file, String text, java.nio.charset.Charset charset, int operation,
                                 Object extra) throws IOException {
        FileIoUtil.writeText(file, text, charset, operation, extra);
    }

    /**
     * Re-exposes the inherited FileBase reader under this class name.
     */
    public static String readFile(File file) {
        return FileBase.readFile(file);
    }

    public static String readFileContent(File file) {
        return FileBase.readFileContent(file);
    }
}
