/*
 * Collects the paths under a start path using FileTraversal.walk with the given depth and filter.
 * Each visited path is added to the public results list and its full path is sent as the title.
 * cancel() sets a volatile flag that the visitor hands back to the walk.
 */
package mao.filebrowser.operations.item;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationType;
import mao.fileutils.FileTraversal;
import org.tallafen.node.VfsPath;

public final class ListDirOperation extends Operation<ListDirOperation> {
  private int depth;
  private FileTraversal.FileFilter options;
  public VfsPath file;
  
  public ListDirOperation(VfsPath file, int depth, FileTraversal.FileFilter options) {
    this.file = file;
    this.depth = depth;
    this.options = options;
  }
  
  /**
   * Filled only by execute and never cleared, so running execute twice appends a second set of
   * results.
   */
  public final List<VfsPath> results = new ArrayList();
  
  @Override
  public final void execute() {
    FileTraversal.walk(this.file, this.depth, this.options, new FileTraversal.FileVisitor() {
      @Override
      public final boolean isCancelled() {
        return ListDirOperation.this.cancelled;
      }
      
      @Override
      public final void onFile(VfsPath file) {
        ListDirOperation.this.results.add(file);
        
        ListDirOperation.this.sendTitle(file.buildPath());
      }
    });
    
    // Drops the start path if the walk reported it. remove matches by equals and takes out only
    // the first match.
    this.results.remove(this.file);
  }
  
  private volatile boolean cancelled;
  @Override
  public final void cancel() {
    this.cancelled = true;
  }
  
  @Override
  public final int getType() {
    return OperationType.SEARCH;
  }
}
