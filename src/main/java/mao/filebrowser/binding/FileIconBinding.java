/*
 * Loads the icon for a file browser row into an ImageView with Glide. setFileItem unpacks a
 * FileEntry and calls loadFileIcon, which builds one RequestOptions. For a directory it adds a
 * FolderIconTransformation, a folder-shaped thumbnail request and the folder placeholder. For a
 * file it picks a placeholder from FileUtils.getFileType. The path itself is then loaded through
 * GlideRequestManager with those options, so the placeholder or thumbnail shows while the path's
 * own image loads.
 */
package mao.filebrowser.binding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import mao.filebrowser.R;
import mao.filebrowser.ui.ThemedActivity;
import mao.filebrowser.ui.search.FileEntry;
import mao.fileutils.FileUtils;
import mao.glide.FolderIconTransformation;
import mao.glide.GlideRequestManager;

import org.tallafen.node.VfsPath;

public final class FileIconBinding {

    /**
     * A null entry returns at once and leaves whatever image the view already shows.
     */
    public static void setFileItem(ImageView imageView, FileEntry entry) {
        if (entry == null) {
            return;
        }
        loadFileIcon(imageView, entry.path, entry.directory);
    }


    @SuppressLint("CheckResult") public static void loadFileIcon(ImageView imageView, VfsPath path,
                                                 boolean directory) {
        Context context = imageView.getContext();
        FolderIconTransformation transformation =
                new FolderIconTransformation(context, path, directory);
        // RESOURCE caches only the decoded, transformed result on disk, not the source data.
        RequestOptions requestOptions =
                new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        RequestBuilder<Drawable> thumbnailRequest;
        if (directory) {
            requestOptions.transform(transformation);
            thumbnailRequest = Glide.with(context)
                    .load(Integer.valueOf(R.drawable.ic_folder_alpha))
                    .apply(requestOptions);
            requestOptions.placeholder(R.drawable.ic_item_folder);
        } else {
            // file type codes as returned by FileUtils.getFileType
            switch (FileUtils.getFileType(path.name)) {
                // Example: a name whose type code is 4 gets ic_item_music, and any code outside 1
                // to 7 reaches default and gets ic_item_other.
                case 1:
                    requestOptions.placeholder(R.drawable.ic_item_apk);
                    break;
                case 2:
                    requestOptions.placeholder(R.drawable.ic_item_image);
                    break;
                case 3:
                    requestOptions.placeholder(R.drawable.ic_item_text);
                    break;
                case 4:
                    requestOptions.placeholder(R.drawable.ic_item_music);
                    break;
                case 5:
                    requestOptions.placeholder(R.drawable.ic_item_movie);
                    break;
                case 6:
                    requestOptions.placeholder(R.drawable.ic_item_archive);
                    break;
                case 7:
                    requestOptions.placeholder(R.drawable.ic_item_script);
                    break;
                default:
                    requestOptions.placeholder(R.drawable.ic_item_other);
                    break;
            }
            // Files get no thumbnail request, so thumbnail(null) below adds none.
            thumbnailRequest = null;
        }
        // Requests are scoped to the current activity rather than to the image view's context.
        GlideRequestManager glideRequests = (GlideRequestManager) Glide.with(ThemedActivity.current);
        // The VfsPath is the model here, so how it becomes an image depends on how Glide is set up
        // for that type.
        glideRequests.load(path).applyOptions(requestOptions).thumbnail(thumbnailRequest).into(imageView);
    }
}
