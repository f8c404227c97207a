/*
 * Builds a batch-rename form, previews the new names of the selected paths, and renames them after
 * a second confirmation. onConfirm reads the prefix, suffix, enabled flag and template text from
 * the RenameTemplate bound to the layout. A grid of format tokens inserts patterns into the search
 * field. onShow replaces the Preview button's listener so the form stays open. onConfirm sorts the
 * selection, builds a regex, and passes each name through replacePattern via
 * NameFormatter.formatNames, whose result goes to showPreview. The preview's Apply hands the
 * old-to-new map to BrowserViewModel.processPathMap and closes this form.
 */
package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.filebrowser.databinding.OperationFormBinding;
import mao.filebrowser.operations.rename.NameFormatter;
import mao.filebrowser.operations.rename.NameFormatter.FormatToken;
import mao.filebrowser.operations.rename.RenameTemplate;
import mao.filebrowser.prefs.SortPreferences;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.viewmodel.ViewModels;
import mao.fileutils.AppExecutors;
import mao.fileutils.Preconditions;
import mao.fileutils.ResourceUtils;
import org.tallafen.node.VfsPath;

public final class BatchRenameDialog extends BaseDialogFragment {

    private OperationFormBinding binding;
    /**
     * Bound to the layout in onCreateDialog; onConfirm reads every rename setting from it.
     */
    private RenameTemplate renamer;
    private BrowserViewModel viewModel;

    public static BatchRenameDialog create() {
        Bundle args = new Bundle();

        BatchRenameDialog fragment = new BatchRenameDialog();
        // renamer is kept in a field, not in args, and is bound to the layout; a recreated
        // instance gets a fresh one in onCreateDialog.
        fragment.renamer = new RenameTemplate();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = ViewModels.obtainBrowserViewModel((FragmentActivity) context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_batch_rename, null, false);
        if (renamer == null) {
            renamer = new RenameTemplate();
        }
        binding.setOperation(renamer);

        binding.replaceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the replacement text clears any pattern error that showPatternError put
                // on this field.
                binding.replaceLayout.setError(null);
                binding.replaceLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        GridLayout grid = binding.formatHelperGrid;
        // Tokens are placed row by row: with 3 columns, token index 4 goes to row 4/3 = 1, column
        // 4%3 = 1.
        int count = grid.getColumnCount();
        for (int i = 0; i < NameFormatter.TOKENS.size(); i++) {
            FormatToken token = NameFormatter.TOKENS.get(i);
            TextView tv = (TextView) inflater.inflate(
                    R.layout.format_helper_textview, null, false);
            tv.setText(token.getDescription());
            tv.setOnClickListener((view) -> insertToken(token, view));

            GridLayout.Spec row = GridLayout.spec(i / count);
            // FILL with weight 1 makes every column share the grid's width evenly.
            GridLayout.Spec col = GridLayout.spec(i % count, 1, GridLayout.FILL, 1);
            grid.addView(tv, new GridLayout.LayoutParams(row, col));
        }

        AlertDialog dialog = new AlertDialog
                .Builder(context)
                .setTitle(R.string.batch_rename)
                .setPositiveButton(R.string.preview, null)
                .setNegativeButton(R.string.cancel, null)
                .setView(binding.getRoot())
                .create();
        // Buttons exist only once the dialog is shown, so getButton has to wait for this callback.
        dialog.setOnShowListener(this::onShow);
        return dialog;
    }

    private void onShow(DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        Button confirm = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Setting the button's listener directly bypasses AlertDialog's automatic dismiss, so the
        // form survives an empty prefix, a bad pattern or a cancelled preview.
        confirm.setOnClickListener(this::onConfirm);
    }

    private void onConfirm(View v) {
        ArrayList<VfsPath> inputPaths = viewModel.getSelectedPaths();
        // Sorted in place with the user's sort comparator, so names are formatted in that order.
        Collections.sort(inputPaths, SortPreferences.sortComparator());

        // If this is empty, no preview starts; instead the search field is focused and shaken
        // (checked below).
        CharSequence prefix = renamer.prefix;

        RenameTemplate t = renamer;
        CharSequence regex;
        if (!t.enabled) {
            // Quote regex metacharacters so the text is matched literally
            CharSequence suffix = t.suffix;
            StringBuilder escaped = new StringBuilder();
            for (int i = 0; i < suffix.length(); i++) {
                char c = suffix.charAt(i);
                switch (c) {
                    case '$':
                    case '(':
                    case ')':
                    case '*':
                    case '+':
                    case '.':
                    case '?':
                    case '[':
                    case '\\':
                    case ']':
                    case '^':
                    case '{':
                    case '|':
                    case '}':
                        escaped.append('\\');
                        break;
                    default:
                        break;
                }
                // Every character is copied, and each listed metacharacter is preceded by a
                // backslash: "v1.0(a)" becomes "v1\.0\(a\)".
                escaped.append(c);
            }
            regex = escaped.toString();
        } else {
            // When enabled, the suffix is used as a regex as typed; syntax errors surface in
            // replacePattern.
            regex = t.suffix.toString();
        }
        // Used as the replaceAll replacement, so "$1" refers to group 1 and a backslash escapes
        // the next character.
        CharSequence replace = t.getTemplateText();

        if (TextUtils.isEmpty(prefix)) {
            Context context = getContext();
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            binding.searchText.requestFocus();
            binding.searchText.startAnimation(shake);
            return;
        }
        // Observed with this fragment as owner; each map delivered is passed to showPreview.
        NameFormatter.formatNames(inputPaths, prefix, name ->
                replacePattern(regex, replace, name))
                .observe(this, this::showPreview);
    }

    private String replacePattern(CharSequence regex, CharSequence replace, String name) {
        // An empty pattern leaves the name unchanged.
        if (TextUtils.isEmpty(regex)) {
            return name;
        }
        try {
            // For example, regex "\.txt" with replacement ".md" turns "a.txt" into "a.md".
            return name.replaceAll(regex.toString(), replace.toString());
        } catch (PatternSyntaxException e) {
            AppExecutors executors = BaseApp.getExecutors();
            // The error is posted to the main thread, because views may be changed only there.
            executors.mainThread.execute(() -> showPatternError(e));
        } catch (Exception ignored) {
        }
        // Reached when the regex is invalid or replaceAll throws anything else, such as a
        // reference to a group that does not exist.
        return null;
    }

    private void showPatternError(PatternSyntaxException e) {
        binding.replaceLayout.setError(e.getMessage());
        binding.replaceLayout.setErrorEnabled(true);
    }

    private void showPreview(Map<VfsPath, VfsPath> paths) {
        // A null map ends the preview; no dialog is shown.
        if (paths == null)
            return;

        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Map.Entry<VfsPath, VfsPath> entry : paths.entrySet()) {
            // Each entry becomes one line such as "a.txt -> a.md".
            builder.append(entry.getKey().name)
                    .append(" -> ");
            // Marks where the new name starts, so only the new name gets the accent colour.
            int index = builder.length();
            builder.append(entry.getValue().name);
            builder.setSpan(new ForegroundColorSpan(
                            ResourceUtils.getAttrColor(R.attr.colorAccent)),
                    index, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append('\n');
        }
        new AlertDialog
                .Builder(context)
                .setTitle(R.string.preview)
                .setMessage(builder)
                .setPositiveButton(R.string.apply, (dialog, which) ->
                        onPreviewApply(paths, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void onPreviewApply(Map<VfsPath, VfsPath> paths, DialogInterface dialog, int which) {
        viewModel.processPathMap(paths);
        // The preview dialog closes itself through its button; this call closes the rename form
        // under it.
        dismiss();
    }

    private void insertToken(FormatToken token, View v) {
        Editable text = binding.searchText.getText();
        if (text == null)
            return;

        // A backwards selection has start greater than end, so min and max put the range in order
        // before the delete and insert.
        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        }
        String s = token.getPattern();
        // The "#+" token is inserted as a single "#"; every other token is inserted as its own
        // pattern.
        text.insert(Math.min(start, end), s.equals("#+") ? "#" : s);
    }
}
