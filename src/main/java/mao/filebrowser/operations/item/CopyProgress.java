/*
 * Turns copy callbacks into operation updates and answers overwrite questions. Totals come from
 * onNodeCounted, chunk reports add to copiedBytes, and the display is refreshed at most about once
 * per second with a speed and a percentage. Overwrite prompts run on the main thread while the
 * copying thread waits for the answer.
 */
package mao.filebrowser.operations.item;

import android.os.Message;

import mao.concurrent.ValueFuture;
import mao.fileutils.ResourceUtils;
import mao.fileutils.SizeFormat;
import mao.filebrowser.R;
import mao.filebrowser.operations.FileOperations;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.ThemedActivity;
import mao.filebrowser.ui.dialog.OverwriteConfirmDialog;

import org.tallafen.node.VfsPath;

final class CopyProgress implements FileOperations.CopyListener {

  /**
   * Time and byte count at the last speed sample; onNodeCounted sets the time and takeByteDelta
   * moves the byte baseline.
   */
  long lastTime;
  long lastBytes;
  private final Operation operation;

  CopyProgress(Operation operation) {
    this.operation = operation;
  }

  volatile boolean cancelled = false;
  private int copiedCount;
  private int totalCount;
  private long copiedBytes;
  private long totalBytes;
  private boolean overwrite = false;
  private boolean overwriteAsked = false;
  private VfsPath currentSource, currentTarget;

  private void refreshProgress() {
    operation.sendTitle(currentTarget.buildPath());
    operation.sendDetail(ResourceUtils.getString(R.string.copy_progress_copied_count,
        copiedCount, totalCount));
    String copiedSize = ResourceUtils.getString(R.string.copy_progress_copied_size,
        SizeFormat.format(copiedBytes), SizeFormat.format(totalBytes));
    // The size text travels as the obj of message 6 on the operation's handler.
    Message message = operation.handler.obtainMessage(6);
    message.obj = copiedSize;
    message.sendToTarget();
  }

  @Override
  public void onNodeCounted(VfsPath file, int files, int directories, long bytes) {
    currentTarget = file;
    totalCount = files + directories;
    totalBytes = bytes;
    refreshProgress();
    lastTime = System.currentTimeMillis();
  }

  @Override
  public void onChunkCopied(VfsPath currentSource, VfsPath currentOut, int count, long chunkBytes) {
    this.currentSource = currentSource;
    this.currentTarget = currentOut;
    this.copiedCount = count;
    this.copiedBytes += chunkBytes;

    long currentTime = System.currentTimeMillis();
    long delta = currentTime - lastTime;
    // Throttle: chunks arriving within a second of the last refresh only update the counters.
    if (delta >= 1000) {
      lastTime = currentTime;
      refreshProgress();
      // Bytes since the last sample over elapsed seconds; e.g. 3,000,000 bytes in 1500 ms gives
      // 2,000,000 per second.
      long avgSpeed = (long) (takeByteDelta() / (delta / 1000f));
      operation.sendSubtitle(SizeFormat.format(avgSpeed) + "/s");
      // Percent of bytes, with 0 when there is nothing to copy; e.g. 250 of 1000 bytes gives 25.
      operation.sendProgress(totalBytes == 0 ? 0 : (int) (copiedBytes * 100 / totalBytes));
    }
  }

  private synchronized long takeByteDelta() {
    long lastDelta = copiedBytes - lastBytes;
    lastBytes = copiedBytes;
    return lastDelta;
  }

  static final class OverwriteAnswer {
    final boolean overwrite;
    final boolean overwriteAll;

    OverwriteAnswer(boolean overwrite, boolean overwriteAll) {
      this.overwrite = overwrite;
      this.overwriteAll = overwriteAll;
    }
  }

  @Override
  public boolean shouldCopy(VfsPath outputFile) {
    // overwriteAsked becomes true only when the user applies the answer to all, so later conflicts
    // reuse overwrite without a dialog.
    if (!overwriteAsked) {
      ValueFuture<OverwriteAnswer> flag = new ValueFuture<>();
      BaseApp.getExecutors().mainThread.execute(() -> askOverwrite(outputFile, flag));
      try {
        // Blocks this thread until the dialog callback sets the future; if interrupted or given
        // null, the previous overwrite value, false at first, is returned.
        OverwriteAnswer answer = flag.get();
        if (answer != null) {
          overwriteAsked = answer.overwriteAll;
          overwrite = answer.overwrite;
        }
      } catch (InterruptedException e) {
      }
    }
    return overwrite;
  }

  private static void askOverwrite(VfsPath outputFile, ValueFuture<OverwriteAnswer> f) {
    OverwriteConfirmDialog dialog = OverwriteConfirmDialog.newInstance(outputFile);
    dialog.callback = (overwrite, applyToAll) -> reportOverwrite(f, overwrite, applyToAll);
    dialog.show(ThemedActivity.current.getSupportFragmentManager(), "file_overwrite");
  }

  private static void reportOverwrite(ValueFuture<OverwriteAnswer> f, boolean overwrite, boolean applyToAll) {
    f.set(new OverwriteAnswer(overwrite, applyToAll));
  }

  @Override
  public boolean isCancelled() {
    return cancelled;
  }

}
