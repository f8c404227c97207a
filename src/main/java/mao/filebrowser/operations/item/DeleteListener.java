/*
 * Links a delete operation's tree scan to the UI and to the user's yes/no answer. It sends the
 * scan totals and throttled per-entry progress through the operation's send methods. shouldDescend
 * blocks the scanning thread until respond() completes the confirmation future, and a refusal also
 * sets the cancelled flag that isCancelled reports.
 */
package mao.filebrowser.operations.item;

import java.util.concurrent.TimeUnit;

import mao.concurrent.ValueFuture;
import mao.filebrowser.R;
import mao.filebrowser.operations.FileOperations;
import mao.fileutils.ResourceUtils;
import mao.fileutils.SizeFormat;
import org.tallafen.node.VfsPath;

final class DeleteListener implements FileOperations.ScanListener {
  private final DeleteOperation operation;
  
  private volatile boolean cancelled = false;
  private final ValueFuture<Boolean> confirmation;
  
  DeleteListener(DeleteOperation operation) {
    this.operation = operation;
    this.confirmation = new ValueFuture(false);
  }
  
  @Override
  public final void onTotals(int files, int directories, long totalSize) {
    String msg = ResourceUtils.getString(R.string.delete_prompt_details, directories, files, SizeFormat.format(totalSize));
    
    this.operation.sendTitle(msg);
  }
  
  private int total;
  @Override
  public final boolean shouldDescend(int files, int directories) {
    // Saved for the percentage in onEntry; for example, 3 files plus 2 directories gives 5, and a
    // count of 2 then shows 2*100/5 = 40.
    this.total = files + directories;
    
    if (this.cancelled) return false;
    
    try {
      // waits for the user's answer to the delete prompt
      return this.confirmation.get(1, TimeUnit.MINUTES);
    } catch (InterruptedException unused) {
      // An interrupted wait counts as a refusal, so nothing is deleted.
      return false;
    }
  }
  
  @Override
  public final boolean isCancelled() {
    return this.cancelled;
  }
  
  @Override
  public final void onEntry(VfsPath file, int count) {
    long curTime = System.currentTimeMillis();
    // Updates are throttled to one every 500 ms. lastUpdate starts at 0, so the first entry always
    // updates.
    if (curTime - this.lastUpdate >= 500) {
      this.operation.sendTitle(file.name);
      this.operation.sendProgress(count * 100 / this.total);
      
      String msg = ResourceUtils.getString(R.string.delete_prompt_speed, count, this.total);
      
      this.operation.sendSubtitle(msg);
      
      this.lastUpdate = curTime;
    }
  }
  private long lastUpdate;
  
  final void respond(boolean confirmed) {
    this.confirmation.set(confirmed);
    
    // Only a refusal marks the listener cancelled; a confirmation leaves the flag as it is.
    if (!confirmed) this.cancelled = true;
  }
}
