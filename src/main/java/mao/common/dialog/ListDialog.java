package mao.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.lifecycle.q;

import mao.fileutils.Preconditions;
import mao.filebrowser.R;

public final class ListDialog extends BaseDialogFragment {
    public final q<String> result;
    private int titleRes;
    private String[] items;
    
    public ListDialog() {
        result = new q<>();
    }
    
    /**
     * The Bundle stays empty; titleRes and items are held only in instance fields.
     */
    public static ListDialog newInstance(int titleRes, String[] items) {
        Bundle arguments = new Bundle();
        ListDialog instance = new ListDialog();
        instance.titleRes = titleRes;
        instance.items = items;
        instance.f(arguments);
        return instance;
    }
    
    @Override
    public final Dialog c() {
        androidx.fragment.app.d activity = m();
        Preconditions.checkNotNull(activity);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        androidx.appcompat.app.d dialog = new androidx.appcompat.app.d.a_2(activity)
                .a(titleRes)
                .a(adapter, null)
                .a(R.string.close, null)
                .a();
        
        /* Listen on the dialog's list view. */
        dialog.a.g.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, position, id);
        });
        return dialog;
    }
    
    /**
     * The click closes the dialog first; a result is posted only when items is non-null and
     * position is inside it, otherwise nothing is reported.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        a(false, false);
        if (items != null && position < items.length) {
            result.b(items[position]);
        }
    }
}
