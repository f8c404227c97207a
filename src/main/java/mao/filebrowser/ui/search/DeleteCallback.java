/*
 * Completion callback for an operation started from the browser. While the operation runs, it sits
 * in the view model's runningOperations with a DeleteConfirmDialog bound to its id under the tag
 * DeleteConfirmFragment. When it is removed, that dialog is dismissed, a toast reports the outcome
 * and the current page's listing is patched.
 */
package mao.filebrowser.ui.search;

import mao.filebrowser.R;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationCallback;
import mao.filebrowser.operations.item.ArchiveExtractOperation;
import mao.filebrowser.operations.item.CopyJob;
import mao.filebrowser.operations.item.DeleteOperation;
import mao.filebrowser.operations.item.ArchiveJob;
import mao.filebrowser.operations.item.FileOperation;
import mao.filebrowser.operations.item.MoveOperation;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.ThemedActivity;
import mao.filebrowser.ui.dialog.DeleteConfirmDialog;
import mao.filebrowser.ui.dialog.OperationFragment;

import org.tallafen.node.VfsPath;

import java.util.Collection;
import java.util.Iterator;

public final class DeleteCallback implements OperationCallback {
    /**
     * Shared view model whose runningOperations and currentPage this callback reads and changes.
     */
    final BrowserViewModel viewModel;

    public DeleteCallback(BrowserViewModel vm) {
        this.viewModel = vm;
    }

    /**
     * Casts to FileOperation, so it fits only file operations.
     */
    @Override
    public void onAdded(Operation operation) {
        FileOperation fileOp = (FileOperation) operation;
        viewModel.runningOperations.add(fileOp);
        DeleteConfirmDialog dialog = OperationFragment.create(operation.operationId, DeleteConfirmDialog.class);
        ThemedActivity.showFragment(dialog, "DeleteConfirmFragment");
    }

    @Override
    public void onRemoved(Operation operation) {
        FileOperation fileOp = (FileOperation) operation;
        viewModel.runningOperations.remove(fileOp);
        ThemedActivity.dismissFragment("DeleteConfirmFragment");

        // The toast comes from the first matching type; a successful DeleteOperation shows none,
        // since only archive, move and copy have success texts.
        if (fileOp.error != null) {
            if (fileOp instanceof MoveOperation) {
                BaseApp.showToast(R.string.move_failed);
            } else if (fileOp instanceof CopyJob) {
                BaseApp.showToast(R.string.copy_failed);
            } else if (fileOp instanceof DeleteOperation) {
                BaseApp.showToast(R.string.delete_failed);
            } else if (fileOp instanceof ArchiveJob) {
                BaseApp.showToast(R.string.unable_archive);
            } else if (fileOp instanceof ArchiveExtractOperation) {
                BaseApp.showToast(R.string.extract_failed);
            }
        } else {
            if (fileOp instanceof ArchiveJob) {
                BaseApp.showToast(R.string.successful_archive);
            } else if (fileOp instanceof MoveOperation) {
                BaseApp.showToast(R.string.successful_moved);
            } else if (fileOp instanceof CopyJob) {
                BaseApp.showToast(R.string.successful_copied);
            }
        }
        // Uses whichever page is current at completion: paths in getExtraFiles leave its listing,
        // sorted becomes true only if the listing is then empty, and the output files are added
        // afterwards.
        FileListViewModel vm = viewModel.currentPage.get();
        if (vm != null) {
            Collection<VfsPath> skipped = fileOp.getExtraFiles();
            if (!skipped.isEmpty()) {
                Iterator<FileEntry> iter = vm.entries.iterator();
                for (; iter.hasNext(); ) {
                    if (skipped.contains(iter.next().path)) {
                        iter.remove();
                    }
                }
                vm.getCurrentState().sorted = vm.entries.isEmpty();
                vm.notifyPropertyChanged(13);
            }
            vm.addEntries(fileOp.getOutputFiles());
        }
    }
}
