package ui.compat;

/**
 * File names of the saved screenshots.
 */
public final class FileNameUtils {
    public static String buildFileName(String name, String ext) {
        return name + ext;
    }
}
