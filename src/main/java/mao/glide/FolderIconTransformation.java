package mao.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import mao.fileutils.ImageConverter;
import mao.fileutils.PackageIcons;
import mao.fileutils.ResourceUtils;
import mao.filebrowser.R;

import org.tallafen.node.VfsPath;

/**
 * Tints a folder image with the folder icon colour and draws the icon of the
 * installed app whose package matches the folder name into its lower right quarter.
 */
public final class FolderIconTransformation extends BitmapTransformation {
    private final Context appContext; // Application context.
    private final VfsPath folder;
    private final boolean tintEnabled;

    /**
     * @param context     The context; its application context is kept.
     * @param tintEnabled True if image has to be tinted.
     */
    public FolderIconTransformation(Context context, VfsPath folder, boolean tintEnabled) {
        appContext = context.getApplicationContext();
        this.folder = folder;
        this.tintEnabled = tintEnabled;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
            int outHeight) {
        // With tinting off, the input comes back untouched and no app icon is drawn either.
        if (!tintEnabled) {
            return toTransform;
        }

        // Re-use a bitmap from the pool if there is one.
        Bitmap bitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);

        final int color = ResourceUtils.getAttrColor(R.attr.iconColorFolder);

        // SRC_ATOP keeps the source alpha and replaces its colour, so only the opaque shape of the
        // folder takes the tint.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);

        // Draw the tinted image.
        Canvas canvas = new Canvas(bitmap);
        // The source is drawn at its own size from the origin, so any part beyond outWidth by
        // outHeight is cut off.
        canvas.drawBitmap(toTransform, 0, 0, paint);

        Drawable icon = PackageIcons.getInstalledAppIcon(appContext, folder.name);
        // If no installed app matches the folder name, only the tinted image is returned.
        if (icon == null) {
            return bitmap;
        }
        Bitmap smallIcon = ImageConverter.toBitmap(icon);
        // Halves use integer division. Example: a 97 by 97 output gets a 48 by 48 icon drawn at
        // (48, 48), in the lower right quarter.
        Bitmap scaledIcon = Bitmap.createScaledBitmap(smallIcon, outWidth / 2, outHeight / 2, true);
        float left = outWidth / 2;
        float top = outHeight / 2;
        canvas.drawBitmap(scaledIcon, left, top, null);
        canvas.save();
        scaledIcon.recycle();
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key is the folder path, encoded in the platform default charset, plus the tint
        // flag and, when tinting, the folder icon colour.
        messageDigest.update(folder.buildPath().getBytes());
        messageDigest.update((byte) (tintEnabled ? 1 : 0));
        if (tintEnabled) {
            messageDigest.update(Integer.toString(ResourceUtils.getAttrColor(R.attr.iconColorFolder)).getBytes());
        }
    }
}
