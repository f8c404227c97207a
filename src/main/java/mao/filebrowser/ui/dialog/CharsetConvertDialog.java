/*
 * Collects options for converting the charset of text and passes them to
 * BrowserViewModel.startConvert. A FilterViewModel is bound to the layout. The source field
 * (valueText) lists an auto-detect entry followed by ErrorDialogs.ENCODINGS. The target field
 * (labelText) lists only the encodings. setupDropdown gives each field its own popup list.
 * onCreateDialog presets the model's name to auto-detect and its extension to the first encoding.
 * onConvert rejects equal charsets with a toast, maps a name not found in ENCODINGS to an empty
 * string, and starts the conversion with the model's depth and pattern.
 */
package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import commons.text.StringArrays;
import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.filebrowser.databinding.BaseInputDialogBinding;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.FilterViewModel;
import mao.filebrowser.viewmodel.ViewModels;
import mao.fileutils.ErrorDialogs;
import mao.fileutils.Preconditions;

public final class CharsetConvertDialog extends BaseDialogFragment {

    /**
     * Set in create and bound in onCreateDialog; a recreated instance gets a fresh one there.
     */
    private FilterViewModel charsetModel;
    private BrowserViewModel handler;

    public static CharsetConvertDialog create() {
        Bundle args = new Bundle();
        CharsetConvertDialog dialog = new CharsetConvertDialog();
        dialog.charsetModel = new FilterViewModel();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handler = ViewModels.obtainBrowserViewModel((FragmentActivity) context);
    }

    @Override
    @SuppressWarnings("Convert2Diamond")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        BaseInputDialogBinding b = DataBindingUtil.inflate(inflater,
                R.layout.dialog_charset_convert_options, null, false);
        if (charsetModel == null) {
            charsetModel = new FilterViewModel();
        }
        b.setItem(charsetModel);

        // This localized label is not in ENCODINGS, so onConvert passes it on as "".
        String value = getString(R.string.charset_auto_detect);
        List<String> valueList = new ArrayList<String>();
        valueList.add(value);
        // The source list becomes [auto-detect, ENCODINGS[0], ENCODINGS[1], ...].
        Collections.addAll(valueList, ErrorDialogs.ENCODINGS);
        setupDropdown(b.valueText, valueList);
        setupDropdown(b.labelText, Arrays.asList(ErrorDialogs.ENCODINGS));

        // These defaults are written every time onCreateDialog runs, replacing any earlier values
        // in the model.
        charsetModel.setName(value);
        charsetModel.setExtension(ErrorDialogs.ENCODINGS[0]);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.charset_conversion)
                .setView(b.getRoot())
                .setPositiveButton(R.string.convert, this::onConvert)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void setupDropdown(TextView tv, List<String> list) {
        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        // Each field gets its own adapter and popup, so picking in one list does not change the
        // other.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list);
        final ListPopupWindow popupWindow = new ListPopupWindow(context);
        popupWindow.setAnchorView(tv);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener((parent, view, position, id) ->
                onItemClick(tv, adapter, popupWindow, parent, view, position, id));

        tv.setOnClickListener(v -> showDropdown(popupWindow, v));
    }

    private static void onItemClick(TextView tv, ArrayAdapter<String> adapter, ListPopupWindow window,
                                    AdapterView<?> parent, View view, int position, long id) {
        // The chosen entry is written into the field that owns this popup.
        tv.setText(adapter.getItem(position));
        window.dismiss();
    }

    private static void showDropdown(ListPopupWindow window, View v) {
        window.show();
    }

    private void onConvert(final DialogInterface dialog, int which) {
        String name = charsetModel.name.toString();
        String extension = charsetModel.extension.toString();
        // For example, "UTF-8" for both source and target only shows a toast, and nothing is
        // started.
        if (name.equals(extension)) {
            BaseApp.showToast(R.string.charsets_equals);
            return;
        }
        // "GBK", if it is in ENCODINGS, is passed unchanged; the auto-detect label is passed as
        // "".
        String charset = StringArrays.indexOf(ErrorDialogs.ENCODINGS, name) != -1 ? name : "";
        handler.startConvert(charsetModel.getDepth(), charsetModel.pattern.toString(), charset, extension);
    }
}
