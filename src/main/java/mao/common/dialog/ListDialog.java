/*
 * Shows a titled list of strings in a retained dialog and publishes the tapped string through
 * result. newInstance stores the title resource and items in the arguments Bundle, and
 * onCreateDialog reads them back. onItemClick closes the dialog, then sets result.
 */
package mao.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.lifecycle.MutableLiveData;

import mao.fileutils.Preconditions;
import mao.filebrowser.R;

public final class ListDialog extends BaseDialogFragment {
    public final MutableLiveData<String> result;
    private int titleRes;
    private String[] items;
    
    public ListDialog() {
        result = new MutableLiveData<>();
    }
    
    /**
     * The Bundle holds titleRes and items, so they survive fragment recreation.
     */
    public static ListDialog newInstance(int titleRes, String[] items) {
        Bundle arguments = new Bundle();
        arguments.putInt("titleRes", titleRes);
        arguments.putStringArray("items", items);
        ListDialog instance = new ListDialog();
        instance.setArguments(arguments);
        return instance;
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        Preconditions.checkNotNull(activity);
        // The fields are refilled from the arguments each time the dialog is built, so onItemClick
        // indexes the same array the adapter shows.
        titleRes = getArguments().getInt("titleRes");
        items = getArguments().getStringArray("items");
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        // The adapter gets a null listener because taps are handled on the list view below, and
        // the Close button has no listener, so it only dismisses.
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setAdapter(adapter, null)
                .setPositiveButton(R.string.close, null)
                .create();
        
        /* Listen on the dialog's list view. */
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, position, id);
        });
        return dialog;
    }
    
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        dismiss();
        // A null array or a position at or past its end sets nothing, so observers only ever
        // receive an element of items.
        if (items != null && position < items.length) {
            result.setValue(items[position]);
        }
    }
}
