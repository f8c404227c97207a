/*
 * Produces the thumbnail stream for one file, choosing its source by file name: an APK's icon, the
 * image's own bytes, or a frame taken from a video. Whichever branch runs, one stream is delivered
 * through the callback. The stream is kept in a field so that cleanup can close it after Glide is
 * done. An empty stream means there is no thumbnail, a null file delivers null, and only an
 * IOException is reported as a failure.
 */
package mao.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import mao.fileutils.ApkUtils;
import mao.fileutils.ImageConverter;
import mao.fileutils.PackageIcons;
import mao.filebrowser.prefs.SortPreferences;
import mao.filebrowser.ui.BaseApp;

import org.tallafen.node.Cancellation;
import org.tallafen.node.IoUtils;
import org.tallafen.node.VfsPath;

/**
 * Loads thumbnails for VfsFiles: APK icons, file contents and video frames.
 */
public final class FileThumbnailFetcher implements DataFetcher<InputStream> {
    /**
     * The stream last handed to the callback; cleanup closes it.
     */
    private InputStream stream;
    private final VfsPath file;

    FileThumbnailFetcher(VfsPath file) {
        this.file = file;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        // Files without a thumbnail get an empty stream.
        stream = IoUtils.emptyStream();
        // For a null file the data is null, and the empty stream stays in the field.
        if (file == null) {
            callback.onDataReady(null);
            return;
        }
        // Folders keep the empty stream.
        if (!file.isDirectory()) {
            try {
                String name = file.name;
                if (ApkUtils.isApk(name)) {
                    File apk = new File(file.getPath());
                    // The APK is read through java.io.File at its path, so an entry missing on
                    // disk keeps the empty stream, and so does an APK with no icon.
                    if (apk.exists()) {
                        Drawable drawable = PackageIcons.loadApkIcon(
                                BaseApp.getInstance(), apk);
                        if (drawable != null) {
                            Bitmap bitmap = ImageConverter.toBitmap(drawable);
                            stream = ImageConverter.toStream(bitmap);
                        }
                    }
                } else if (ApkUtils.isImageFile(name)) {
                    // Network thumbnails are only fetched when enabled in the settings.
                    if (!file.isDirectoryLike() || SortPreferences
                            .readBoolean("thumbnails_from_network", false)) {
                        VfsPath file = this.file;
                        // The handle for this file supplies the backend and root used to open its
                        // content.
                        Cancellation.CopyStrategy strategy = Cancellation.handleOf(file);
                        stream = strategy.backend.openInput(strategy.root, file);
                    }
                } else if (ApkUtils.isVideoFile(name)) {
                    // MINI_KIND asks for a small frame; a null bitmap keeps the empty stream.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(),
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    if (bitmap != null) {
                        stream = ImageConverter.toStream(bitmap);
                    }
                }
            } catch (IOException e) {
                // A failed read is reported once, as a failure only.
                callback.onLoadFailed(e);
                return;
            }
        }
        callback.onDataReady(stream);
    }

    @Override
    public void cleanup() {
        // Closes whichever stream was delivered, including the empty one; a failure to close is
        // ignored.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {}
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // Directory-like files are reported as remote and all others as local.
        if (file.isDirectoryLike()) {
            return DataSource.REMOTE;
        } else {
            return DataSource.LOCAL;
        }
    }
}
