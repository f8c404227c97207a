/*
 * Glide fetcher that turns an activity's icon into an image stream. The activity loads its icon
 * from the package manager, the drawable is drawn to a bitmap, and the bitmap is encoded to an
 * InputStream that is handed to the callback. AppIconLoader creates one fetcher per request.
 */
package mao.glide;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.InputStream;

import mao.fileutils.ImageConverter;

public final class AppIconFetcher implements DataFetcher<InputStream> {
    /**
     * The activity whose icon is loaded; it is set once, at construction.
     */
    private ActivityInfo info;
    private final PackageManager packageManager;

    public AppIconFetcher(PackageManager packageManager, ActivityInfo info) {
        this.packageManager = packageManager;
        this.info = info;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        // Loads the icon on the calling thread and delivers it at once. Nothing is held
        // afterwards, so cleanup() and cancel() below have no work to do.
        final Drawable drawable = info.loadIcon(packageManager);
        final Bitmap bitmap = ImageConverter.toBitmap(drawable);
        final InputStream stream = ImageConverter.toStream(bitmap);
        callback.onDataReady(stream);
    }

    @Override
    public void cleanup() {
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
        // The icon comes from the device itself, so Glide is told the data is local.
        return DataSource.LOCAL;
    }
}
