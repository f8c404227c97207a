package mao.filebrowser.operations.item;

import java.util.Collection;
import java.util.Collections;

import mao.filebrowser.operations.Operation;

import org.tallafen.node.VfsPath;

/**
 * Default file operation. getOutputFiles lists the files this operation produced, and it is empty
 * unless a subclass overrides it.
 */
public abstract class FileOperation extends Operation<FileOperation> {

  public abstract VfsPath getPrimaryFile();

  public Collection<VfsPath> getOutputFiles() {
    return Collections.emptyList();
  }

  public Collection<VfsPath> getExtraFiles() {
    return Collections.emptyList();
  }

}
