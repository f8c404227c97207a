/*
 * Binds a spinner's selection to a text value and, when given an InverseBindingListener, reports
 * selection changes back through it.
 */
package mao.filebrowser.binding;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.InverseBindingListener;

public final class SpinnerBinding {

    /**
     * Each call with a non-null listener replaces the spinner's item-selected listener. A null
     * value skips selection; otherwise the first adapter item for which value.equals(item) holds
     * is selected, and no match leaves the selection as it was. Entries must already be in the
     * adapter, since an empty adapter gives no match.
     */
    public static void setSelectedValue(
            AppCompatSpinner spinner, CharSequence value, InverseBindingListener listener
    ) {
        if (listener != null) {
            AdapterView.OnItemSelectedListener selectedListener =
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            listener.onChange();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    };
            // The listener is attached before the selection below, so a selection change made here
            // can reach listener.onChange().
            spinner.setOnItemSelectedListener(selectedListener);
        }
        if (value != null) {
            SpinnerAdapter adapter = spinner.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (value.equals(adapter.getItem(i))) {
                    spinner.setSelection(i, true);
                    break;
                }
            }
        }
    }
}
