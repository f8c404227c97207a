/*
 * Moves each selected path into the destination under its own name. It tries a rename first, then
 * copies the paths whose rename failed with FileOperations.copyFiles and deletes those source
 * trees. Source-to-target pairs from both routes are merged, so copiedFiles holds the targets and
 * getExtraFiles returns the sources.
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

public final class MoveOperation extends CopyJob {
  public MoveOperation(List<VfsPath> files, VfsPath destination) {
    super(files, destination);
  }
  
  private volatile Collection<VfsPath> movedFiles;
  @Override
  public final void execute() throws IOException {
    Collection<VfsPath> selection = this.sources;
    VfsPath destination = this.destination;
    FileOperations.CopyListener progress = this.progress2;
    
    Map<VfsPath, VfsPath> records = new HashMap();
    List<VfsPath> moveFailed = new ArrayList();
    for (VfsPath file : selection) {
      // Two sources with the same name resolve to the same target path.
      VfsPath mapped = destination.resolve(file.name);
      if (file.renameTo(mapped)) {
        records.put(file, mapped);
      } else {
        moveFailed.add(file);
      }
    }
    if (!moveFailed.isEmpty()) {
      // fall back to copy and delete where renaming failed
      Map<VfsPath, VfsPath> copyRecords = FileOperations.copyFiles(moveFailed, destination, progress);
      
      // Only sources returned as keys by copyFiles are deleted; any other failed source is left
      // where it was.
      for (VfsPath file : copyRecords.keySet()) {
        FileOperations.deleteTree(file);
      }
      records.putAll(copyRecords);
    }
    // Both collections are views of the same map, so targets and sources come from the same set of
    // pairs.
    this.copiedFiles = records.values();
    this.movedFiles = records.keySet();
  }
  
  @Override
  public final Collection<VfsPath> getExtraFiles() {
    return this.movedFiles == null? Collections.<VfsPath>emptyList() : this.movedFiles;
  }
  
  @Override
  public final int getType() {
    return OperationType.MOVE;
  }
}
