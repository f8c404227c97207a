package mao.filebrowser.binding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.e_2;

import mao.filebrowser.R;
import mao.filebrowser.ui.BrowserUi;
import mao.filebrowser.ui.search.FileEntry;
import mao.glide.FolderIconTransformation;
import mao.glide.GlideRequests;
import mao.utils.FileUtils;

import org.tallafen.node.j;

public final class FileIconBinding {

    /**
     * A null entry leaves the view unchanged, keeping whatever image it already shows.
     */
    public static void setFileItem(ImageView imageView, FileEntry entry) {
        if (entry == null) {
            return;
        }
        loadFileIcon(imageView, entry.path, entry.directory);
    }


    @SuppressLint("CheckResult") public static void loadFileIcon(ImageView imageView, j path,
                                                 boolean directory) {
        Context context = imageView.getContext();
        FolderIconTransformation transformation =
                new FolderIconTransformation(context, path, directory);
        // Shared options for the main load. The branches below add a placeholder, and for folders
        // a transformation, before the final load applies them.
        com.bumptech.glide.f.f requestOptions =
                new com.bumptech.glide.f.f().a(com.bumptech.glide.load.engine.j.d);
        com.bumptech.glide.j<Drawable> thumbnailRequest;
        // Folders get the transformation and a thumbnail request for ic_folder_alpha. That request
        // is built from requestOptions after the transformation is added.
        if (directory) {
            requestOptions.a(transformation);
            thumbnailRequest = e_2.b(context)
                    .a(Integer.valueOf(R.drawable.ic_folder_alpha))
                    .a(requestOptions);
            requestOptions.a(R.drawable.ic_item_folder);
        } else {
            // file type codes as returned by FileUtils.getFileType
            switch (FileUtils.getFileType(path.a)) {
                case 1:
                    requestOptions.a(R.drawable.ic_item_apk);
                    break;
                case 2:
                    requestOptions.a(R.drawable.ic_item_image);
                    break;
                case 3:
                    requestOptions.a(R.drawable.ic_item_text);
                    break;
                case 4:
                    requestOptions.a(R.drawable.ic_item_music);
                    break;
                case 5:
                    requestOptions.a(R.drawable.ic_item_movie);
                    break;
                case 6:
                    requestOptions.a(R.drawable.ic_item_archive);
                    break;
                case 7:
                    requestOptions.a(R.drawable.ic_item_script);
                    break;
                // Any type code not listed above falls back to the generic ic_item_other
                // placeholder.
                default:
                    requestOptions.a(R.drawable.ic_item_other);
                    break;
            }
            // Files load without a thumbnail and pass null to thumbnail().
            thumbnailRequest = null;
        }
        // Requests are scoped to BrowserUi.host rather than to the image view's context.
        GlideRequests glideRequests = (GlideRequests) e_2.a(BrowserUi.host);
        glideRequests.loadDrawable(path).apply(requestOptions).thumbnail(thumbnailRequest).into(imageView);
    }
}
