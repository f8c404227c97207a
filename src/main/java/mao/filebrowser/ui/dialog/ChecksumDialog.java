/*
 * Bottom sheet that computes the MD5 and SHA-1 of one file on request and compares each against
 * text the user enters. The file is read from the "file_key" argument in onCreate. When a result
 * field is empty, its button shows indeterminate progress and the digest runs on the scheduled
 * executor. The result is posted back to the main thread, written to the read-only field, and the
 * button is set to 100. When the field already holds a value, the click copies it to the clipboard
 * instead. Editing a compare field, or a result arriving, runs updateCompare, which shows a match
 * hint or a mismatch error.
 */
package mao.filebrowser.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dd.CircularProgressButton;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import mao.filebrowser.R;
import mao.filebrowser.ui.BaseApp;
import mao.fileutils.AppExecutors;
import mao.fileutils.FileUtils;
import mao.fileutils.HexFormatter;
import mao.fileutils.Preconditions;
import org.tallafen.node.VfsPath;

public final class ChecksumDialog extends BottomSheetDialogFragment {

    /**
     * Read in onCreate; every view field below is assigned in onCreateView.
     */
    private VfsPath file;
    private EditText md5Field;
    private CircularProgressButton md5Button;
    private EditText md5CompareField;
    private TextInputLayout md5Layout;
    private EditText sha1Field;
    private CircularProgressButton sha1Button;
    private EditText sha1CompareField;
    private TextInputLayout sha1Layout;
    /**
     * Taken from the MD5 compare layout only, and restored on both layouts whenever their compare
     * text is empty.
     */
    private CharSequence md5Hint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Preconditions.checkNotNull(args);
        file = args.getParcelable("file_key");
    }

    /**
     * Runs on the background executor and reads the whole stream. If no digest is available it
     * shows "". On IOException the button is switched to its error state.
     */
    private void computeMd5(VfsPath file, AppExecutors executors) {
        try (InputStream in = file.openInputStream()) {
            // getDigest may return null, and then the field is filled with "".
            MessageDigest digest = FileUtils.getDigest("MD5");
            String md5;
            if (digest != null) {
                FileUtils.updateDigest(in, digest);
                md5 = HexFormatter.toHex(digest.digest());
            } else {
                md5 = "";
            }
            // The views are updated on the main thread; md5 is effectively final, so the lambda
            // can capture it.
            executors.mainThread.execute(() -> showMd5(md5));
        } catch (IOException e) {
            // -1 switches the button to its error state.
            executors.mainThread.execute(() -> md5Button.setProgress(-1));
        }
    }

    private void showMd5(String md5) {
        md5Field.setText(md5);
        md5Button.setProgress(100);
        // The comparison runs again, so a value typed before the hash finished is checked now.
        updateCompare(md5Layout, md5Field, md5CompareField.getText());
    }

    private void computeSha1(VfsPath file, AppExecutors executors) {
        try (InputStream in = file.openInputStream()) {
            // Same flow as computeMd5, using the "SHA1" digest name.
            MessageDigest digest = FileUtils.getDigest("SHA1");
            String sha1;
            if (digest != null) {
                FileUtils.updateDigest(in, digest);
                sha1 = HexFormatter.toHex(digest.digest());
            } else {
                sha1 = "";
            }
            executors.mainThread.execute(() -> showSha1(sha1));
        } catch (IOException e) {
            // The field stays empty on failure, so the next click starts the computation again.
            executors.mainThread.execute(() -> sha1Button.setProgress(-1));
        }
    }

    private void showSha1(String sha1) {
        sha1Field.setText(sha1);
        sha1Button.setProgress(100);
        updateCompare(sha1Layout, sha1Field, sha1CompareField.getText());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checksum, container, false);

        md5Field = view.findViewById(R.id.et_md5sum);
        // TYPE_NULL keeps the soft keyboard from editing the computed value.
        md5Field.setInputType(InputType.TYPE_NULL);
        md5Button = view.findViewById(R.id.btn_md5sum);
        md5Button.setOnClickListener(this::onMd5Click);
        md5Layout = view.findViewById(R.id.til_md5_compare);
        md5Hint = md5Layout.getHint();
        md5CompareField = view.findViewById(R.id.et_md5_compare);
        md5CompareField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the match state follows the text as it is typed or
                // pasted.
                updateCompare(md5Layout, md5Field, s);
            }
        });

        sha1Field = view.findViewById(R.id.et_sha1sum);
        sha1Field.setInputType(InputType.TYPE_NULL);
        sha1Button = view.findViewById(R.id.btn_sha1sum);
        sha1Button.setOnClickListener(this::onSha1Click);
        sha1Layout = view.findViewById(R.id.til_sha1_compare);
        sha1CompareField = view.findViewById(R.id.et_sha1_compare);
        sha1CompareField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCompare(sha1Layout, sha1Field, s);
            }
        });
        return view;
    }

    private void onMd5Click(View v) {
        Editable s = md5Field.getText();
        // An empty field means no result yet, or a failed read, so the hash is computed; otherwise
        // the value is copied.
        if (TextUtils.isEmpty(s)) {
            md5Button.setIndeterminateProgressMode(true);
            // In indeterminate mode, progress 50 shows a spinner until showMd5 sets 100 or the
            // error path sets -1.
            md5Button.setProgress(50);

            // Copied to a local so the background task captures this path, not the field.
            VfsPath file = this.file;
            AppExecutors executors = BaseApp.getExecutors();
            executors.scheduled.execute(() -> computeMd5(file, executors));
        } else {
            copyToClipboard(s);
        }
    }

    private void onSha1Click(View v) {
        Editable s = sha1Field.getText();
        if (TextUtils.isEmpty(s)) {
            sha1Button.setIndeterminateProgressMode(true);
            sha1Button.setProgress(50);

            VfsPath file = this.file;
            AppExecutors executors = BaseApp.getExecutors();
            executors.scheduled.execute(() -> computeSha1(file, executors));
        } else {
            copyToClipboard(s);
        }
    }

    private void copyToClipboard(Editable editable) {
        Context context = getActivity();
        Preconditions.checkNotNull(context);

        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", editable);
        cm.setPrimaryClip(clip);
        BaseApp.showToast(R.string.copied_checksum);
    }

    private void updateCompare(TextInputLayout layout, EditText field, Editable text) {
        // With empty input, the saved hint is restored, hint display is turned off again, and any
        // error is cleared.
        if (TextUtils.isEmpty(text)) {
            layout.setHintEnabled(true);
            layout.setHint(md5Hint);
            layout.setHintEnabled(false);
            layout.setErrorEnabled(false);
            return;
        }

        Editable md5 = field.getText();
        // The comparison ignores case and trims the input, so " ABC " matches "abc". Before a hash
        // exists, the field is empty, so any input shows the mismatch error.
        boolean equals = md5.toString().equalsIgnoreCase(text.toString().trim());
        if (equals) {
            layout.setHintEnabled(true);
            layout.setErrorEnabled(false);
            layout.setHint(getString(R.string.checksum_equals));
        } else {
            // Shows the mismatch error in place of the hint.
            layout.setError(getString(R.string.checksum_not_equals));
            layout.setHintEnabled(false);
        }
    }
}
