package mao.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.q;

import java.util.List;

import mao.fileutils.Preconditions;
import mao.filebrowser.R;

public final class SingleChoiceDialog extends BaseDialogFragment {
    public final q<String> result;
    private String[] items;
    private int titleRes;
    private int checkedItem;
    
    public SingleChoiceDialog() {
        result = new q<>();
    }
    
    public static SingleChoiceDialog newInstance(int titleRes, String[] items, int checkedItem) {
        Bundle arguments = new Bundle();
        SingleChoiceDialog instance = new SingleChoiceDialog();
        instance.titleRes = titleRes;
        instance.items = items;
        instance.checkedItem = checkedItem;
        instance.f(arguments);
        return instance;
    }
    
    /**
     * The title is always R.string.editor_syntax; the list is copied into a new array of the same
     * size.
     */
    public static SingleChoiceDialog newInstance(List<String> items, int checkedItem) {
        String[] array = new String[items.size()];
        items.toArray(array);
        return newInstance(R.string.editor_syntax, array, checkedItem);
    }
    
    @Override
    public final Dialog c() {
        androidx.fragment.app.d activity = m();
        Preconditions.checkNotNull(activity);
        androidx.appcompat.app.d.a_2 Builder =
                new androidx.appcompat.app.d.a_2(activity)
                        .a(titleRes)
                        .a(items, checkedItem, null);
        Builder.a.r = true;
        androidx.appcompat.app.d dialog = Builder.a(R.string.cancel, null).a();
        /* Listen on the dialog's list view. */
        dialog.a.g.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, position, id);
        });
        return dialog;
    }
    
    /**
     * The click closes the dialog first; the chosen string is posted only when items is non-null
     * and position indexes into it.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        a(false, false);
        if (items != null && position < items.length) {
            result.b(items[position]);
        }
    }
}
