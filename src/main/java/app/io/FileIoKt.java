/*
 * Static facade of file helpers: each method forwards its arguments unchanged to a static method
 * of the same name on ViewabilityChecker or FileUtils and returns that method's result, so callers
 * depend only on FileIoKt. Reading and writing of text, lines and bytes go to ViewabilityChecker,
 * while copying, recursive deletion, name trimming and path resolution go to FileUtils. The class
 * keeps no state, so calls need no set-up and no order. Checked exceptions declared here mirror
 * those of the methods called.
 */
package app.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FileIoKt extends FileUtils {
    public static void writeBinary(@NotNull File file, @NotNull byte[] byteArray) throws FileNotFoundException {
        ViewabilityChecker.writeBinary(file, byteArray);
    }

    /**
     * The mask and obj arguments are not read here; they reach ViewabilityChecker as given,
     * together with the file and charset.
     */
    public static List readLines$default(File file, Charset charset, int mask, Object obj) throws FileNotFoundException {
        return ViewabilityChecker.readLines$default(file, charset, mask, obj);
    }

    @NotNull
    public static String readText(@NotNull File file, @NotNull Charset charset) {
        return ViewabilityChecker.readText(file, charset);
    }

    public static String readTextWithDefaults$default(File file, Charset charset, int mask, Object obj) {
        return ViewabilityChecker.readTextWithDefaults$default(file, charset, mask, obj);
    }

    public static void writeBytes(@NotNull File file, @NotNull byte[] byteArray) throws IOException {
        ViewabilityChecker.writeBytes(file, byteArray);
    }

    public static void writeText(@NotNull File file, @NotNull String text, @NotNull Charset charset) throws IOException {
        ViewabilityChecker.writeText(file, text, charset);
    }

    public static void writeText$default(File file, String str, Charset charset, int mask, Object obj) throws IOException {
        ViewabilityChecker.writeText$default(file, str, charset, mask, obj);
    }

    /**
     * All six arguments, including overwrite, bufferSize, mask and obj, pass straight to
     * FileUtils.copyTo$default, and its returned File comes back unchanged.
     */
    public static File copyTo$default(File file, File target, boolean overwrite, int bufferSize, int mask, Object obj) throws IOException {
        return FileUtils.copyTo$default(file, target, overwrite, bufferSize, mask, obj);
    }

    public static boolean deleteRecursively(@NotNull File file) {
        return FileUtils.deleteRecursively(file);
    }

    @NotNull
    public static String nameWithoutExtension(@NotNull File file) {
        return FileUtils.nameWithoutExtension(file);
    }

    @NotNull
    public static File resolve(@NotNull File file, @NotNull String relative) {
        return FileUtils.resolve(file, relative);
    }
}
