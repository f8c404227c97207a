/*
 * Adapts an Operation to ArchiveUtils.ProgressCallback: each progress report is forwarded to the
 * operation, and the callback answers false once cancelled is set.
 */
package mao.filebrowser.operations.item;

import mao.filebrowser.operations.ArchiveUtils;
import mao.filebrowser.operations.Operation;

final class CancelListener implements ArchiveUtils.ProgressCallback {
  volatile boolean cancelled;
  private final Operation operation;

  CancelListener(Operation operation) {
    this.operation = operation;
  }

  @Override
  public boolean shouldContinue(int progress) {
    operation.sendProgress(progress);
    return !cancelled;
  }
}
