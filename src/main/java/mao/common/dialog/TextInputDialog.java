/*
 * Asks for one line of text in a retained dialog and publishes the trimmed entry through result.
 * newInstance keeps the title, hint and initial text on the instance, and onCreateDialog inflates
 * the input layout and builds the dialog. Setup is left to onShow, which fills the field,
 * schedules showKeyboard on the main-thread handler and puts onConfirm on the OK button. onConfirm
 * answers empty input with a toast; otherwise it hides the keyboard and dismisses.
 */
package mao.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputLayout;

import mao.fileutils.Preconditions;
import mao.filebrowser.R;
import mao.filebrowser.ui.BaseApp;

/**
 * Dialog that asks for a single line of text.
 */
public final class TextInputDialog extends BaseDialogFragment {
    public final MutableLiveData<CharSequence> result;
    private String title;
    private String hint;
    private String text;
    private EditText inputField;
    private TextInputLayout inputLayout;
    private Handler handler;
    /**
     * True when onCreateDialog received saved state; onShow then skips writing the initial text.
     */
    private boolean restored;
    
    public TextInputDialog() {
        result = new MutableLiveData<>();
        handler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * The arguments Bundle stays empty; the strings live only in instance fields, which the
     * retained fragment keeps across configuration changes.
     */
    public static TextInputDialog newInstance(String title, String hint, String text) {
        Bundle arguments = new Bundle();
        TextInputDialog instance = new TextInputDialog();
        instance.title = title;
        instance.hint = hint;
        instance.text = text;
        instance.setArguments(arguments);
        return instance;
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        restored = savedInstanceState != null;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_commons_text_field, null);
        inputLayout = view.findViewById(R.id.input_layout);
        inputField = view.findViewById(R.id.et_input);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        Preconditions.checkNotNull(activity);
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> {
            onShow(d);
        });
        return dialog;
    }
    
    /**
     * Hint and the button handler are applied here, once the dialog is shown and its views and
     * buttons exist; the initial text only on first creation, so a restored dialog keeps what the
     * user typed.
     */
    private void onShow(DialogInterface dialog) {
        inputLayout.setHint(hint);
        inputField.requestFocus();
        if (!restored && !TextUtils.isEmpty(text)) {
            inputField.setText(text);
            // The selection covers the name before the last dot: for "notes.txt" index is 5, so
            // characters 0 to 5 ("notes") are selected; with no dot the whole text is selected.
            int index = text.lastIndexOf('.');
            inputField.setSelection(0, index == -1 ? text.length() : index);
        }
        /* Show the keyboard after a short delay. */
        handler.postDelayed(() -> showKeyboard(), 100);
    
        // Replacing the positive button's click listener keeps the dialog open when onConfirm
        // rejects empty input; only the explicit dismiss closes it.
        Button customer = ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        customer.setOnClickListener(btn -> onConfirm(btn));
    }
    
    private void onConfirm(View view) {
        String title = inputField.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            BaseApp.showToast(R.string.empty_text);
        } else {
            // An entry that, after trimming, equals the initial text closes the dialog without
            // setting result, so observers only see changed values.
            if (!title.equals(text)) {
                result.setValue(title);
            }
            /* Close the keyboard. */
            Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
            }
            /* Close the dialog. */
            dismiss();
        }
    }
    
    private void showKeyboard() {
        Context context = getContext();
        if (context != null) {
            /* Show the keyboard. */
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Runs 100 ms after the dialog is shown; the null check covers a fragment already
            // detached by then.
            imm.showSoftInput(inputField, 0);
        }
    }
}
