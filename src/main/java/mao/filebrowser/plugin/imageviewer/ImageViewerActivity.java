package mao.filebrowser.plugin.imageviewer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import mao.filebrowser.R;
import mao.filebrowser.databinding.ImageViewerBinding;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.ThemedActivity;
import mao.fileutils.AppExecutors;
import mao.fileutils.FileUtils;

import org.tallafen.node.IoUtils;
import org.tallafen.node.VfsPath;

/**
 * Shows the images of a folder one per page, starting with the opened one. The toolbar shows the
 * image's name and its index. Opened like the app's other viewers: an ACTION_VIEW intent with the
 * file's URI and the file itself as the "file" extra.
 */
public final class ImageViewerActivity extends ThemedActivity {
    private ImageViewerBinding binding;
    private ImageViewerViewModel viewModel;
    private final ImagePagerAdapter adapter = new ImagePagerAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_image_viewer);
        viewModel = ViewModelProviders.of(this).get(ImageViewerViewModel.class);
        binding.setViewModel(viewModel);
        binding.pager.setAdapter(adapter);
        binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                viewModel.select(position);
                showIndex();
            }
        });
        viewModel.images.observe(this, images -> {
            adapter.setImages(images);
            int index = images.indexOf(viewModel.viewerPage.get());
            // Jumps to the image without scrolling past (and loading) the ones before it.
            binding.pager.setCurrentItem(index, false);
            viewModel.select(index);
            showIndex();
        });

        // The "file" extra is taken first, as MainActivity does; other callers give only the URI.
        Intent intent = getIntent();
        VfsPath file = intent.getParcelableExtra("file");
        if (file == null) {
            file = FileUtils.fileFromUri(intent.getData());
        }
        if (file == null) {
            finish();
            return;
        }
        viewModel.open(file);
    }

    private void showIndex() {
        binding.toolbar.setSubtitle(getString(R.string.image_viewer_index,
                viewModel.index.get() + 1, adapter.getCount()));
    }

    /**
     * Reads the whole file through the VFS on a worker thread, so images inside archives and on
     * servers show too, and lets Glide decode the bytes to the page's size. A failed read or
     * decode shows its message on the page instead.
     */
    private void load(VfsPath path, ImageView image, TextView error) {
        AppExecutors executors = BaseApp.getExecutors();
        executors.scheduled.execute(() -> {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                IoUtils.copy(path.openInputStream(), bytes);
                executors.mainThread.execute(() -> {
                    // Glide refuses loads for a destroyed activity.
                    if (isDestroyed()) {
                        return;
                    }
                    Glide.with(this).load(bytes.toByteArray())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                                    showError(error, e);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model,
                                        Target<Drawable> target, DataSource dataSource,
                                        boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(image);
                });
            } catch (IOException e) {
                executors.mainThread.execute(() -> showError(error, e));
            }
        });
    }

    private void showError(TextView error, Exception e) {
        error.setText(getString(R.string.image_viewer_error, e.getMessage()));
        error.setVisibility(View.VISIBLE);
    }

    /**
     * One page per image: an ImageView, with a text view for the error.
     */
    private final class ImagePagerAdapter extends PagerAdapter {
        private List<VfsPath> images = Collections.emptyList();

        void setImages(List<VfsPath> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = getLayoutInflater().inflate(R.layout.image_viewer_page, container, false);
            container.addView(page);
            load(images.get(position), page.findViewById(R.id.page_image),
                    page.findViewById(R.id.page_error));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = (View) object;
            ImageView image = page.findViewById(R.id.page_image);
            // Frees the page's bitmap.
            Glide.with(ImageViewerActivity.this).clear(image);
            container.removeView(page);
        }
    }
}
