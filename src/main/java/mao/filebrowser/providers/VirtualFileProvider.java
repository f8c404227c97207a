package mao.filebrowser.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;

import mao.fileutils.ApkUtils;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

/**
 * Serves files to other apps by content URI: the URI's path is the file's VfsPath, so files inside
 * a mounted archive or on a mounted server are served too. Read-only.
 */
public final class VirtualFileProvider extends ContentProvider {

    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * The content URI of path under the given authority, e.g. content://authority/sdcard/a.txt.
     */
    public static Uri buildUri(String authority, VfsPath path) {
        return new Uri.Builder().scheme("content").authority(authority).path(path.getPath()).build();
    }

    private static VfsPath pathOf(Uri uri) {
        return Cancellation.fromPath(uri.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Answers the display name and the size of the file; unknown columns are left out.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        VfsPath path = pathOf(uri);
        if (projection == null) {
            projection = COLUMNS;
        }
        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        int count = 0;
        for (String column : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                columns[count] = OpenableColumns.DISPLAY_NAME;
                values[count++] = path.name;
            } else if (OpenableColumns.SIZE.equals(column)) {
                columns[count] = OpenableColumns.SIZE;
                values[count++] = path.getLength();
            }
        }
        String[] knownColumns = new String[count];
        Object[] knownValues = new Object[count];
        System.arraycopy(columns, 0, knownColumns, 0, count);
        System.arraycopy(values, 0, knownValues, 0, count);
        MatrixCursor cursor = new MatrixCursor(knownColumns, 1);
        cursor.addRow(knownValues);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return ApkUtils.getMimeType(pathOf(uri).name);
    }

    /**
     * Opens the file for reading, whatever the mode asks. The file's backend supplies a local copy
     * where the file has none of its own (archive entries, remote files).
     */
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        try {
            return ParcelFileDescriptor.open(pathOf(uri).toFile(), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw (FileNotFoundException) new FileNotFoundException(uri.toString()).initCause(e);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }
}
