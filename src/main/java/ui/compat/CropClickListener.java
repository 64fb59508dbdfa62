package ui.compat;

/**
 * File names of the saved screenshots.
 */
public final class CropClickListener {
    public static String buildFileName(String name, String ext) {
        return name + ext;
    }
}
