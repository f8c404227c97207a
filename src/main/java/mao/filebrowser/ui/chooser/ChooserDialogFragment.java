/*
 * Shows a file chooser dialog for opening a file, picking a save folder, or saving under a name
 * and charset, and reports the choice through selectionEvents. All settings travel in the fragment
 * arguments and are read in onCreate, which also creates the ChooserViewModel, loads the start
 * directory and forwards the model's navigateTo events as results. onCreateDialog builds the view
 * and buttons and relies on onCreate having run first, since it reads viewModel, mode and
 * charsets. Loading changes drive the refresh spinner and the per-directory scroll memory kept in
 * the view model.
 */
package mao.filebrowser.ui.chooser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import mao.common.dialog.BaseDialogFragment;
import mao.common.dialog.SingleChoiceDialog;
import mao.common.dialog.TextInputDialog;
import commons.text.CharSequenceUtils;
import commons.text.StringArrays;
import mao.filebrowser.R;
import mao.filebrowser.databinding.BaseItemBinding;
import mao.filebrowser.databinding.FileListBinding;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.viewmodel.FileLoaders;
import mao.fileutils.Preconditions;

import org.tallafen.node.VfsPath;

public class ChooserDialogFragment extends BaseDialogFragment {
	/**
	 * Observers get one ChooserResult per choice; it also relays the view model's navigateTo
	 * through finishWithFile, which is what closes the dialog when a file is tapped in open mode.
	 */
	public final MediatorLiveData<ChooserResult> selectionEvents = new MediatorLiveData<>();

	private ChooserViewModel viewModel;
	private FileListBinding binding;

	/**
	 * Used only to delay the refresh spinner; its posts run on the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * 1 means open and 2 means save; save-as also uses 2 but with charsets set.
	 */
	private int mode;
	private String title;
	private VfsPath directory;
	private String fileName;
	/**
	 * Non-null only for save-as dialogs; it switches the positive button to Save and makes it
	 * return a named file with a charset instead of the folder.
	 */
	private String[] charsets;
	private String initialCharset;

	/**
	 * Settings are kept in the arguments, so a dialog the system recreates reads them again in
	 * onCreate.
	 */
	private static ChooserDialogFragment createInstance(int mode, int titleRes, VfsPath directory) {
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		args.putString("title", BaseApp.getAppResources().getString(titleRes));
		args.putParcelable("directory", directory);

		ChooserDialogFragment fragment = new ChooserDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static ChooserDialogFragment newOpenDialog(int titleRes, VfsPath directory) {
		return createInstance(1, titleRes, directory);
	}

	public static ChooserDialogFragment newSaveDialog(int titleRes, VfsPath directory) {
		return createInstance(2, titleRes, directory);
	}

	/**
	 * Starts in the file's parent with its name pre-filled in the filter text, so the file can be
	 * saved under a new name or encoding.
	 */
	public static ChooserDialogFragment newSaveAsDialog(VfsPath path, String[] charsets, String encoding) {
		Bundle args = new Bundle();
		args.putInt("mode", 2);
		args.putString("title", BaseApp.getAppResources().getString(R.string.save_as));
		args.putParcelable("directory", path.parent);
		args.putString("fileName", path.name);
		args.putStringArray("charsets", charsets);
		args.putString("initialCharset", encoding);

		ChooserDialogFragment fragment = new ChooserDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		Preconditions.checkNotNull(args);
		Preconditions.checkNotNull(getActivity());
		mode = args.getInt("mode");
		title = args.getString("title");
		directory = args.getParcelable("directory");
		fileName = args.getString("fileName");
		charsets = args.getStringArray("charsets");
		initialCharset = args.getString("initialCharset");

		// The view model is scoped to this fragment and survives recreation, but loadDirectory
		// still runs on every onCreate and reloads the start directory.
		viewModel = ViewModelProviders.of(this).get(ChooserViewModel.class);
		viewModel.title.set(title);
		viewModel.selectionMode = mode;
		viewModel.loadDirectory(directory);

		// Save-as only: the selection flag, charset and pre-filled name are pushed into the bound
		// model.
		if (charsets != null) {
			viewModel.selection.set(true);
			viewModel.charset.set(initialCharset);
			viewModel.filterText.set(fileName);
		}
		selectionEvents.addSource(viewModel.navigateTo, this::finishWithFile);
	}

	@Override
	public void onDestroyView() {
		// The view model's list outlives this view, so the adapter's callback is unregistered
		// here; otherwise it would stay attached to the list after the view is gone.
		ItemAdapter adapter = (ItemAdapter) binding.recyclerView.getAdapter();
		if (adapter != null && adapter.listObserver != null) {
			viewModel.items.removeOnListChangedCallback(adapter.listObserver);
		}
		super.onDestroyView();
	}

	private void finishWithFile(VfsPath file) {
		// The result is published before dismiss so observers receive it even though the dialog
		// then closes.
		this.selectionEvents.setValue(new ChooserResult(file));
		dismiss();
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		Preconditions.checkNotNull(activity);

		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated without a parent because the AlertDialog, not a container, hosts this view.
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_chooser, null, false);

		binding.setPresenter(viewModel);

		// Observed with the fragment as lifecycle owner, so updates stop reaching it once it is no
		// longer started.
		viewModel.loading.observe(this, this::onLoadingChanged);

		ItemAdapter adapter = new ItemAdapter(viewModel.items);
		binding.recyclerView.setAdapter(adapter);

		binding.refreshLayout.setOnChildScrollUpCallback(this::canChildScrollUp);
		binding.refreshLayout.setOnRefreshListener(this::onRefresh);

		// Tapping the empty-state text opens the charset picker, which only does anything in a
		// save-as dialog.
		binding.emptyText.setOnClickListener(this::onCharsetClick);

		bindLayoutManager();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setView(binding.getRoot())
				.setNegativeButton(R.string.cancel, null);

		// Only save mode gets a positive and a new-folder button; their null listeners are
		// replaced in onDialogShow.
		if (mode == 2) {
			builder.setPositiveButton((charsets == null) ? R.string.ok : R.string.save, null);
			builder.setNeutralButton(R.string.new_folder, null);
		}

		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(this::onDialogShow);

		return dialog;
	}

	private void onLoadingChanged(Boolean loading) {
		if (loading == null) return;

		//noinspection ConstantConditions
		if (loading) {
			// The spinner appears only if loading is still true 500 ms later, so quick listings do
			// not flash it. The scroll position is saved here while currentDir can still hold the
			// directory being left, because loadDirectory sets loading before it changes
			// currentDir.
			mainHandler.postDelayed(this::updateRefreshing, 500);
			saveScrollPosition();
		} else {
			if (binding != null) {
				binding.refreshLayout.setRefreshing(false);
			}
			// Once the new items are in place, the saved position for the now current directory,
			// if any, is applied.
			bindLayoutManager();
		}
	}

	private void updateRefreshing() {
		Boolean loading = viewModel.loading.getValue();
		if (binding != null && loading != null) {
			binding.refreshLayout.setRefreshing(loading);
		}
	}

	private boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
		// Returning true while the list can still scroll up (direction -1) keeps pull-to-refresh
		// from starting until the list is at its top.
		return (binding != null) && binding.recyclerView.canScrollVertically(-1);
	}

	private void onRefresh() {
		if (viewModel != null) {
			viewModel.loadDirectory(viewModel.currentDir.get());
		}
	}

	private void onCharsetClick(View v) {
		if (charsets != null) {
			// The picker preselects the position of the current charset within charsets.
			SingleChoiceDialog picker = SingleChoiceDialog.newInstance(R.string.select_charset, charsets, StringArrays.indexOf(charsets, viewModel.charset.get()));
			picker.result.observe(this, this::onCharsetSelected);
			assert getFragmentManager() != null;
			picker.show(getFragmentManager(), null);
		}
	}

	private void onCharsetSelected(String charset) {
		viewModel.charset.set(charset);
	}

	private void onDialogShow(DialogInterface dialog) {
		// Listeners are set on the buttons after the dialog is shown, replacing AlertDialog's own
		// handlers, so a click no longer closes the dialog by itself; onPositiveClick decides when
		// to dismiss.
		AlertDialog ad = (AlertDialog) dialog;

		ad.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(this::onCreateFolderClick);
		ad.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onPositiveClick);
	}

	private void onCreateFolderClick(View v) {
		if (getFragmentManager() == null) return;

		TextInputDialog inputDlg = TextInputDialog.newInstance(getString(R.string.create_folder), getString(R.string.create_folder_input_hint), "");
		inputDlg.result.observe(this, this::onNewFolderNameEntered);
		inputDlg.show(getFragmentManager(), null);
	}

	private void onNewFolderNameEntered(CharSequence name) {
		if (name == null) return;

		// The folder is created in currentDir on the view model's scheduled executor; the returned
		// LiveData is observed with this fragment as owner.
		FileLoaders.createEntryAsync(true, viewModel.executor.scheduled, viewModel.currentDir.get(), name.toString())
				.observe(this, this::onCreateFolderResult);
	}

	private void onCreateFolderResult(FileLoaders.LoadResult result) {
		if (result == null) return;

		// A not-found result is reported with the file-exists message; a plain error shows its
		// message only when the error object exists.
		if (result.isNotFound()) {
			BaseApp.showToast(R.string.file_exists_err);
		} else if (result.isError()) {
			if (result.error != null) BaseApp.showToast(result.error.getMessage());
		} else {
			// On success the result value is taken as the new folder's path and appended to the
			// list without re-sorting.
			Set<VfsPath> files = Collections.singleton((VfsPath) result.value);
			viewModel.addFiles(files);
			BaseApp.showToast(R.string.created);
		}
	}

	private void onPositiveClick(View v) {
		ChooserResult result;

		if (charsets != null) {   // save file mode
			CharSequence fileName = viewModel.filterText.get();
			// An empty or blank name shows a toast and leaves the dialog open.
			if (CharSequenceUtils.isEmpty(fileName) || fileName.toString().trim().isEmpty()) {
				BaseApp.showToast(R.string.empty_text);
				return;
			}
			// The name is trimmed before resolving, so "  notes.txt " typed in /docs yields
			// /docs/notes.txt.
			VfsPath file = viewModel.currentDir.get().resolve(fileName.toString().trim());

			result = new ChooserResult(file);
			// extra carries the chosen charset name; results from other paths leave it null.
			result.extra = viewModel.charset.get();

			this.selectionEvents.setValue(result);
			dismiss();
		} else {
			// Plain save mode returns the folder being shown, not a file.
			result = new ChooserResult(viewModel.currentDir.get());
			this.selectionEvents.setValue(result);
			dismiss();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The position is cached in the view model, which survives recreation, so the list can
		// return to it afterwards.
		saveScrollPosition();
	}

	private void saveScrollPosition() {
		RecyclerView rv = binding.recyclerView;
		RecyclerView.LayoutManager lm = rv.getLayoutManager();

		int position = 0;
		int offset = 0;
		if (lm instanceof LinearLayoutManager) {
			LinearLayoutManager llm = (LinearLayoutManager) lm;

			position = llm.findFirstVisibleItemPosition();
			View view = rv.getChildAt(0);
			if (view != null) {
				// The offset is the first child's top minus the top padding: a child at top 20
				// with padding 8 gives 12, and a row scrolled partly out of view gives a negative
				// value.
				offset = view.getTop() - rv.getPaddingTop();
			}
		}
		if (viewModel != null) {
			viewModel.saveScrollPosition(position, offset);
		}
	}

	private void bindLayoutManager() {
		// The cast assumes the layout gives the list a LinearLayoutManager; restoreScrollPosition
		// leaves it alone when nothing is cached for currentDir.
		LinearLayoutManager llm = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
		if (viewModel != null) {
			viewModel.restoreScrollPosition(llm);
		}
	}

	public static final class ChooserResult {
		public final VfsPath file;
		/**
		 * Holds the charset name in save-as results and stays null otherwise.
		 */
		public Object extra;

		ChooserResult(VfsPath file) {
			this.file = file;
		}
	}

	static class ItemAdapter extends RecyclerView.Adapter {
		private List<FileItem> items;
		public static final String TAG = "mao.filebrowser.ui.a.b$a";
		/**
		 * Created only when the list is observable; onDestroyView uses it to detach from the view
		 * model's list.
		 */
		private ListObserver listObserver;

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			BaseItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.chooser_list_item, parent, false);
			return new ItemViewHolder(binding);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ItemViewHolder h = ((ItemViewHolder) holder);
			h.binding.setItem(items.get(position));
			h.binding.executePendingBindings();
		}

		ItemAdapter(List<FileItem> items) {
			super();

			// items is still null while the constructor runs, so the given list is always taken
			// and, when observable, gets the callback.
			if (this.items != items) {
				if (this.items instanceof ObservableList) {
					ObservableList<FileItem> oldList = (ObservableList<FileItem>) this.items;
					oldList.removeOnListChangedCallback(listObserver);
				}
				this.items = items;
				if (this.items instanceof ObservableList) {
					if (listObserver == null)
						listObserver = new ListObserver(this);
					ObservableList<FileItem> newList = (ObservableList<FileItem>) this.items;
					newList.addOnListChangedCallback(listObserver);
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public final int getItemCount() {
			return items.size();
		}

		static final class ListObserver extends ObservableList.OnListChangedCallback<ObservableList<FileItem>> {
			/**
			 * A weak reference keeps the long-lived list from holding the adapter and its views in
			 * memory.
			 */
			private final WeakReference<RecyclerView.Adapter> adapterRef;

			ListObserver(ItemAdapter adapter) {
				adapterRef = new WeakReference<>(adapter);
			}

			@Override
			public final void onChanged(ObservableList<FileItem> sender) {
				RecyclerView.Adapter adapter = adapterRef.get();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public final void onItemRangeChanged(ObservableList<FileItem> sender, int positionStart, int itemCount) {
				RecyclerView.Adapter adapter = adapterRef.get();
				if (adapter != null) {
					adapter.notifyItemRangeChanged(positionStart, itemCount);
				}
			}

			@Override
			public final void onItemRangeInserted(ObservableList<FileItem> sender, int positionStart, int itemCount) {
				RecyclerView.Adapter adapter = adapterRef.get();
				if (adapter != null) {
					adapter.notifyItemRangeInserted(positionStart, itemCount);
				}
			}

			@Override
			public final void onItemRangeMoved(ObservableList<FileItem> sender, int fromPosition, int toPosition, int itemCount) {
				RecyclerView.Adapter adapter = adapterRef.get();
				if (adapter != null) {
					// A single moved item maps to notifyItemMoved; larger moves have no ranged
					// counterpart, so the whole list is redrawn.
					if (itemCount == 1) {
						adapter.notifyItemMoved(fromPosition, toPosition);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public final void onItemRangeRemoved(ObservableList<FileItem> sender, int positionStart, int itemCount) {
				RecyclerView.Adapter adapter = adapterRef.get();
				if (adapter != null) {
					adapter.notifyItemRangeRemoved(positionStart, itemCount);
				}
			}
		}

		static final class ItemViewHolder extends RecyclerView.ViewHolder {
			BaseItemBinding binding;

			ItemViewHolder(BaseItemBinding binding) {
				super(binding.getRoot());
				this.binding = binding;
			}
		}
	}
}
