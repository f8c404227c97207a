/*
 * Deletes a list of root paths in two phases. First it scans each root with
 * FileOperations.scanTree, keeping per-root ScanTotals with their entry lists as well as a
 * combined total. It then blocks in the listener's shouldDescend until answerPrompt or cancel
 * responds. Each confirmed root is first deleted directly, and if that fails its scanned entries
 * are deleted one by one. The roots counted as deleted are published through getExtraFiles.
 */
package mao.filebrowser.operations.item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mao.filebrowser.operations.FileOperations;
import mao.filebrowser.operations.OperationType;
import org.tallafen.node.VfsPath;

public final class DeleteOperation extends FileOperation {
  private final List<VfsPath> files;
  private final DeleteListener listener;
  
  public DeleteOperation(List<VfsPath> files) {
    this.files = files;
    this.listener = new DeleteListener(this);
  }
  
  @Override
  public final void execute() throws IOException {
    Collection<VfsPath> roots = this.files;
    FileOperations.ScanListener listener = this.listener;
    
    // Keyed by root, so a root listed twice is scanned twice into the combined totals but deleted
    // only once. Roots are visited in map order, not in list order.
    Map<VfsPath, FileOperations.ScanTotals> entries = new HashMap();
    FileOperations.ScanTotals totals = new FileOperations.ScanTotals(null);
    
    for (VfsPath file : roots) {
      FileOperations.ScanTotals subTotals = new FileOperations.ScanTotals(new ArrayList());
      FileOperations.scanTree(file, subTotals, totals, listener);
      entries.put(file, subTotals);
    }
    
    List<VfsPath> results = new ArrayList();
    
    // Nothing is deleted unless the prompt is confirmed; the combined counts are passed along for
    // the prompt.
    if (listener == null || listener.shouldDescend(totals.files, totals.directories)) {
      int progress = 0;
      for (Map.Entry<VfsPath, FileOperations.ScanTotals> entry : entries.entrySet()) {
        if (listener != null && listener.isCancelled()) {
          break;
        }
        VfsPath file = entry.getKey();
        
        if (file.delete()) {
          // The variable is reused for this root's own subtotals. For example, a root holding 4
          // files and 1 directory moves progress on by 5 at once.
          totals = entry.getValue();
          progress += totals.files + totals.directories;
          if (listener != null) {
            listener.onEntry(file, progress);
          }
          results.add(file);
        } else {
          // Fallback when the root itself could not be deleted: its scanned entries are deleted in
          // list order, and a failed entry does not stop the ones after it.
          List<VfsPath> subFiles = entry.getValue().entries;
          
          int i = 0;
          boolean allSucceeded = true;
          for (int size = subFiles.size(); i < size; ++i) {
            if (listener != null && listener.isCancelled()) {
              allSucceeded = false;
              break;
            }
            VfsPath subFile = subFiles.get(i);
            // Progress counts each attempted entry, whether or not its delete succeeds.
            ++progress;
            if (listener != null) {
              // Here the count passed is the running total across all roots.
              listener.onEntry(subFile, progress);
            }
            allSucceeded &= subFile.delete();
          }
          // A root is reported only when every entry under it returned true before any cancel.
          if (allSucceeded) {
            results.add(file);
          }
        }
      }
    }
    // The volatile write makes the finished list visible to a thread that reads getExtraFiles.
    this.result = results;
  }
  
  private volatile List<VfsPath> result = Collections.emptyList();
  
  @Override
  public final Collection<VfsPath> getExtraFiles() {
    return this.result;
  }
  
  @Override
  public final VfsPath getPrimaryFile() {
    return null;
  }
  
  @Override
  public final void cancel() {
    // Cancelling answers the prompt with a refusal, so a blocked shouldDescend returns false, and
    // isCancelled ends both delete loops.
    this.listener.respond(false);
  }
  
  @Override
  public final int getType() {
    return OperationType.DELETE;
  }
  
  public final void answerPrompt(boolean allowed) {
    this.listener.respond(allowed);
  }
}
