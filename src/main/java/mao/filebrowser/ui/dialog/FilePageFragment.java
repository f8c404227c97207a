package mao.filebrowser.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mao.filebrowser.R;
import mao.filebrowser.databinding.FilePageBinding;
import mao.filebrowser.ui.FileAdapter;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.FileListViewModel;
import mao.filebrowser.viewmodel.ViewModels;

/**
 * One page of the main screen: the listing of the tab whose saved state has the given entry id.
 * Pull to refresh reloads the folder; the scroll place is recorded whenever scrolling stops and
 * put back after a step up to the parent folder.
 */
public final class FilePageFragment extends Fragment {
    private static final String KEY_ENTRY_ID = "entry_id";

    private FilePageBinding binding;
    private FileListViewModel viewModel;

    public static FilePageFragment newInstance(String entryId) {
        FilePageFragment fragment = new FilePageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ENTRY_ID, entryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_page, container, false);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    saveScroll();
                }
            }
        });
        BrowserViewModel browser = ViewModels.obtainBrowserViewModel(requireActivity());
        // The page may not be loaded yet; findPageByName answers once the pages are read.
        browser.findPageByName(requireArguments().getString(KEY_ENTRY_ID))
                .observe(getViewLifecycleOwner(), this::bindPage);
        return binding.getRoot();
    }

    private void bindPage(FileListViewModel page) {
        viewModel = page;
        binding.setViewModel(page);
        binding.recyclerView.setAdapter(new FileAdapter(page));
        binding.refreshLayout.setOnRefreshListener(page::reload);
        page.loading.observe(getViewLifecycleOwner(), this::onLoadingChanged);
        binding.executePendingBindings();
    }

    /**
     * The listing is applied right after loading turns false, so a scroll position set now is
     * taken at the next layout, when the rows are there.
     */
    private void onLoadingChanged(Boolean loading) {
        boolean busy = Boolean.TRUE.equals(loading);
        binding.refreshLayout.setRefreshing(busy);
        if (!busy && Boolean.TRUE.equals(viewModel.navigatingUp.getValue())) {
            viewModel.navigatingUp.setValue(Boolean.FALSE);
            viewModel.restoreScroll((LinearLayoutManager) binding.recyclerView.getLayoutManager());
        }
    }

    /**
     * Records the first visible row and its offset under the folder shown now.
     */
    private void saveScroll() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        if (viewModel == null) {
            return;
        }
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View first = layoutManager.findViewByPosition(position);
        int offset = first == null ? 0 : first.getTop() - binding.recyclerView.getPaddingTop();
        viewModel.saveScroll(position, offset);
    }
}
