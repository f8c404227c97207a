package mao.fileutils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

import mao.common.path.FileNames;
import org.tallafen.node.VfsPath;

/**
 * What a file is, judged by its name's extension.
 */
public final class ApkUtils {

    private ApkUtils() {
    }

    /**
     * The lower-case extension, or "".
     */
    public static String getExtension(String name) {
        return FileNames.getExtension(name).toLowerCase(Locale.ROOT);
    }

    /**
     * The MIME type of the extension, or null when it has none.
     */
    public static String getMimeType(String name) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(name));
    }

    /**
     * The file's kind as shown in its properties: the MIME type of its extension, the extension
     * when no MIME type is known, or "" when the name has no extension.
     */
    public static String getTypeDescription(String name) {
        String mime = getMimeType(name);
        return mime != null ? mime : getExtension(name);
    }

    private static boolean hasMimePrefix(String name, String prefix) {
        String mime = getMimeType(name);
        return mime != null && mime.startsWith(prefix);
    }

    public static boolean isApk(String name) {
        return "apk".equals(getExtension(name));
    }

    public static boolean isImageFile(String name) {
        return hasMimePrefix(name, "image/");
    }

    public static boolean isVideoFile(String name) {
        return hasMimePrefix(name, "video/");
    }

    public static boolean isAudioFile(String name) {
        return hasMimePrefix(name, "audio/");
    }

    public static boolean isTextFile(String name) {
        return hasMimePrefix(name, "text/");
    }

    /**
     * Archives that the browser mounts or extracts.
     */
    public static boolean isArchive(VfsPath path) {
        return isArchiveName(path.name);
    }

    static boolean isArchiveName(String name) {
        switch (getExtension(name)) {
            case "zip":
            case "7z":
            case "rar":
            case "tar":
            case "gz":
            case "tgz":
            case "bz2":
            case "xz":
            case "001":
                return true;
            default:
                return false;
        }
    }
}
