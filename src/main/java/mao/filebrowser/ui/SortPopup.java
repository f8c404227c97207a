/*
 * Shows a sort-options popup for one folder and saves the choice when the popup closes. The
 * constructor loads the folder's own sort type if one is stored under its path, else the global
 * type, and binds it to a SortOptions model. onDismiss compares the model with what was loaded and
 * writes only when something changed.
 */
package mao.filebrowser.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;

import mao.filebrowser.R;
import mao.filebrowser.databinding.PopupWindowMenuSortBinding;
import mao.filebrowser.prefs.SortPreferences;
import mao.filebrowser.ui.search.SortOptions;
import mao.fileutils.FileComparators;

import org.tallafen.node.VfsPath;

public final class SortPopup implements PopupWindow.OnDismissListener {
	private final int sortType;
	private final VfsPath file;
	final PopupWindow popupWindow;
	/**
	 * True when the folder already had its own stored sort type at open time; compared with the
	 * model's perFolder flag on dismiss.
	 */
	private boolean hasCustomSort;
	private final SortOptions sortModel;

	SortPopup(Context context, VfsPath file) {
		this.file = file;

		String filePath = file.getPath();

		hasCustomSort = false;
		// A stored key equal to the folder path marks a per-folder setting; 1 is the fallback when
		// the key holds no value.
		if (BaseApp.getInstance().getDefaultPreferences().contains(filePath)) {
			sortType = SortPreferences.readInt(filePath, 1);
			hasCustomSort = true;
		} else {
			sortType = SortPreferences.readInt("file_sort_type", 1);
		}
		sortModel = new SortOptions(sortType, hasCustomSort);
		PopupWindowMenuSortBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.popup_window_menu_sort, null, false);
		binding.setOptions(sortModel);
		binding.executePendingBindings();
		popupWindow = new PopupWindow(context, null, R.attr.actionOverflowMenuStyle);
		popupWindow.setContentView(binding.getRoot());
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public final void onDismiss() {
		final SortOptions model = this.sortModel;
		// The model's order and descending flag are combined into one sort type so it can be
		// compared with the loaded one and stored as a single int.
		final int newSortType = FileComparators.toggleOrder(model.order, model.descending);

		// Nothing is written when both the sort type and the per-folder choice are unchanged.
		if (sortType == newSortType) {
			if (hasCustomSort == sortModel.perFolder) {
				return;
			}
		}
		String path = file.buildPath();

		// A per-folder choice is stored under the folder's path and leaves the global type
		// untouched.
		if (sortModel.perFolder) {
			SortPreferences.writeInt(path, newSortType);
			return;
		}
		SortPreferences.writeInt("file_sort_type", newSortType);
		// 删除单目录设置
		BaseApp.getInstance().getDefaultPreferences().edit().remove(path).apply();
	}
}
