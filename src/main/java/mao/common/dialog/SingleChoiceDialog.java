/*
 * Shows radio rows with one row preselected and publishes the tapped string through result. Both
 * newInstance methods put the title resource, items and preselected index in the arguments Bundle.
 * onCreateDialog reads them back into fields and hooks the list view to onItemClick, which
 * dismisses and then sets result when the position lies inside items.
 */
package mao.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import mao.fileutils.Preconditions;
import mao.filebrowser.R;

public final class SingleChoiceDialog extends BaseDialogFragment {
    public final MutableLiveData<String> result;
    private String[] items;
    private int titleRes;
    private int checkedItem;
    
    public SingleChoiceDialog() {
        result = new MutableLiveData<>();
    }
    
    public static SingleChoiceDialog newInstance(int titleRes, String[] items, int checkedItem) {
        Bundle arguments = new Bundle();
        arguments.putInt("titleRes", titleRes);
        arguments.putStringArray("items", items);
        arguments.putInt("checkedItem", checkedItem);
        SingleChoiceDialog instance = new SingleChoiceDialog();
        instance.setArguments(arguments);
        return instance;
    }
    
    /**
     * Copies the list into an array of the same size, in list order, and always uses
     * R.string.editor_syntax as the title; for three names the array holds those three.
     */
    public static SingleChoiceDialog newInstance(List<String> items, int checkedItem) {
        String[] array = new String[items.size()];
        items.toArray(array);
        return newInstance(R.string.editor_syntax, array, checkedItem);
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        Preconditions.checkNotNull(activity);
        titleRes = getArguments().getInt("titleRes");
        items = getArguments().getStringArray("items");
        checkedItem = getArguments().getInt("checkedItem");
        // With a null listener, a tap reaches onItemClick only through the list view listener set
        // below.
        androidx.appcompat.app.AlertDialog.Builder Builder =
                new androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle(titleRes)
                        .setSingleChoiceItems(items, checkedItem, null);
        Builder.setCancelable(true);
        // The positive button is labelled cancel and has no listener, so pressing it closes the
        // dialog without touching result.
        androidx.appcompat.app.AlertDialog dialog = Builder.setPositiveButton(R.string.cancel, null).create();
        /* Listen on the dialog's list view. */
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, position, id);
        });
        return dialog;
    }
    
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        dismiss();
        if (items != null && position < items.length) {
            result.setValue(items[position]);
        }
    }
}
