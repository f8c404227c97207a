/*
 * Groups file helpers: picking an unused sibling name, classifying a name by extension, hashing
 * streams, listing storage root paths and turning a Uri into a VfsPath. The storage roots come
 * from environment variables, the external storage directory and probes of /storage and two fixed
 * mount points. Each root is then canonicalised and sorted by length. Uri conversion may query the
 * app's ContentResolver.
 */
package mao.fileutils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import functions.Operation;
import mao.common.path.FileNames;
import mao.filebrowser.ui.BaseApp;
import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileUtils {

    /**
     * Returns a sibling path where no file exists, adding "-(n)" before the extension. For
     * example, a taken "a.txt" leads to "a-(1).txt", then "a-(2).txt". A path without a parent is
     * returned unchanged.
     */
    public static VfsPath resolveUniqueName(VfsPath newFile) {
        VfsPath parent = newFile.parent;
        if (parent == null) return newFile;

        // A counter is recognised only when ")." follows it, so a suffix at the very end of the
        // name is not parsed.
        Pattern pattern = Pattern.compile("-\\(\\d+\\)\\.");
        int count = 1;
        String name = newFile.name;
        String base = FileNames.getBaseName(name);
        String ext = FileNames.getExtension(name);
        // ext is empty or starts with a dot, so names with and without an extension are built the
        // same way.
        ext = "".equals(ext) ? ext : "." + ext;
        // The search ends at the first name where nothing exists.
        while (newFile.exists()) {
            // The pattern is always matched against the original name, so each pass rewrites the
            // same counter. Example: if "a-(3).txt" exists, the counter becomes max(1, 3+1) = 4,
            // giving "a-(4).txt". If that exists too, count 5 gives "a-(5).txt".
            Matcher matcher = pattern.matcher(name);
            if (matcher.find()) {
                try {
                    String v = matcher.group();
                    // The substring drops "-(" and ")." to leave the digits. If they overflow int,
                    // the exception is ignored and count keeps its value.
                    count = Math.max(count, Integer.parseInt(v.substring(2, v.length() - 2)) + 1);
                } catch (Exception ignore) {
                }

                String replaced = new StringBuilder(name).replace(
                        matcher.start(), matcher.end(), "-(" + count + ").").toString();
                newFile = parent.resolve(replaced);
            } else {
                newFile = parent.resolve(base + "-(" + count + ")" + ext);
            }
            count++;
        }
        return newFile;
    }

    /**
     * The kind of file by its name: 1 apk, 2 image, 3 text, 4 music, 5 movie, 6 archive, 7 script,
     * 0 anything else.
     */
    public static int getFileType(String name) {
        // The checks run in this order and the first match wins, so a name that two checks accept
        // gets the smaller code.
        if (ApkUtils.isApk(name)) return 1;
        if (ApkUtils.isImageFile(name)) return 2;
        if (ApkUtils.isTextFile(name)) return 3;
        if (ApkUtils.isAudioFile(name)) return 4;
        if (ApkUtils.isVideoFile(name)) return 5;
        if (ApkUtils.isArchiveName(name)) return 6;
        if ("sh".equals(ApkUtils.getExtension(name))) return 7;
        return 0;
    }

    /**
     * Logs the error and returns null for an unknown algorithm, so callers must check the result
     * before updateDigest.
     */
    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException ex) {
            ErrorLogger.log(ex);
        }
        return null;
    }

    /**
     * Closes the given stream even when reading fails. The digest is only updated, not finished;
     * the caller calls digest() afterwards.
     */
    public static void updateDigest(InputStream input, MessageDigest digest) throws IOException {
        try (InputStream in = input) {
            int read;
            byte[] buffer = new byte[65536]; // 64kb

            // Only the bytes actually read are fed in, so a short final read is hashed correctly.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
    }

    /**
     * Root order: each SECONDARY_STORAGE entry, then the primary storage, then "/", then a USB
     * mount if one is found and not already listed.
     */
    private static List<File> getStorageRoots() {
        ArrayList<File> roots = new ArrayList<>();

        String rom = System.getenv("EXTERNAL_STORAGE");

        String sdcard = System.getenv("SECONDARY_STORAGE");

        if (!TextUtils.isEmpty(sdcard)) {
            // SECONDARY_STORAGE may hold several paths joined by the path separator.
            String[] paths = sdcard.split(File.pathSeparator);
            for (String path : paths) {
                roots.add(new File(path));
            }
        }

        String source = System.getenv("EMULATED_STORAGE_TARGET");

        if (TextUtils.isEmpty(source)) {
            if (TextUtils.isEmpty(rom)) {
                roots.add(new File("/storage/sdcard0"));
            } else {
                roots.add(new File(rom));
            }
        } else {
            // emulated storage: the user id is the last folder of the external storage path
            String userId = "";
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // For example, "/storage/emulated/0" gives the last folder "0". That is numeric, so
            // the root becomes the emulated target plus "0". A non-numeric last folder gives the
            // target alone.
            String[] folders = path.split(File.separator);
            String lastFolder = folders.length > 0 ? folders[folders.length - 1] : "";

            boolean isDigit = false;
            try {
                // The parsed value is discarded; parsing only tests whether the folder name is an
                // integer.
                Integer.valueOf(lastFolder);
                isDigit = true;
            } catch (NumberFormatException ignored) {
            }

            if (isDigit) {
                userId = lastFolder;
            }

            if (TextUtils.isEmpty(userId)) {
                roots.add(new File(source));
            } else {
                roots.add(new File(source, userId));
            }
        }

        roots.add(new File("/"));

        File mUsbDevice = findUsbStorage();
        if (mUsbDevice != null && !roots.contains(mUsbDevice)) {
            roots.add(mUsbDevice);
        }

        return roots;
    }

    /**
     * Returns canonical paths sorted shortest first, so "/" comes first. Duplicates are not
     * removed.
     */
    public static List<String> getStorageRootPaths() {
        List<File> roots = getStorageRoots();
        Operation<String, File> toPath = new Operation<String, File>() {
            @Override
            public String op(File input) {
                return canonicalPathOf(input);
            }
        };
        if (toPath == null) {
            throw new IllegalArgumentException("operation null");
        }
        List<String> paths = new ArrayList<>();
        for (File root : roots) {
            paths.add(toPath.op(root));
        }

        // Collections.sort is stable, so paths of equal length keep the order getStorageRoots gave
        // them.
        Collections.sort(paths, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return lengthOf(o1, o2);
            }
        });
        return paths;
    }

    /**
     * Falls back to the absolute path when canonical resolution throws an IOException.
     */
    private static String canonicalPathOf(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException ignored) {
        }
        return file.getAbsolutePath();
    }

    private static int lengthOf(String lhs, String rhs) {
        return lhs.length() - rhs.length();
    }

    @SuppressLint("SdCardPath")
    private static File findUsbStorage() {
        File file = new File("/storage");
        try {
            for (File temp : file.listFiles()) {
                if (temp.exists() && temp.getName().toLowerCase().contains("usb")) {
                    if (temp.canExecute()) return temp;
                }
            }
        } catch (Exception ignored) {
        }
        file = new File("/mnt/sdcard/usbStorage");
        if (file.exists() && file.canExecute()) {
            return file;
        }
        file = new File("/mnt/sdcard/usb_storage");
        if (file.exists() && file.canExecute()) {
            return file;
        }
        return null;
    }

    /**
     * A null Uri gives null. A file Uri gives its path. A content Uri with the media or downloads
     * authority gives the DATA column of the first row. Every other case, including an empty
     * cursor, uses uri.getPath().
     */
    public static VfsPath fileFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            return Cancellation.fromPath(uri.getPath());
        }

        Cursor cursor = null;
        try {
            if ("content".equals(scheme)) {
                ContentResolver resolver = BaseApp.getInstance().getContentResolver();
                String authority = uri.getAuthority();
                if ("media".equals(authority) || "downloads".equals(authority)) {
                    String[] projection = new String[]{
                            MediaStore.MediaColumns.DATA
                    };
                    cursor = resolver.query(uri, projection, null, null, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    return Cancellation.fromPath(cursor.getString(0));
                }
            }
        } finally {
            // The cursor is closed even when the return inside the try is taken.
            if (cursor != null) {
                cursor.close();
            }
        }
        return Cancellation.fromPath(uri.getPath());
    }
}
