/*
 * Unmounts every node that ArchiveCache lists under a root. Remote nodes first ask the user
 * through an UnmountDialog on the main thread and wait up to a minute for the choice, while local
 * nodes skip the prompt. Each node that goes ahead is added to unmounted, may have its archive
 * entry marked modified, and is then closed and removed from the cache's root node. Any exception
 * is printed and ends the loop. cancel() is empty.
 */
package mao.filebrowser.operations.item;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mao.archive.ArchiveEntry;
import mao.archivecache.ArchiveCache;
import mao.concurrent.ValueFuture;
import mao.filebrowser.R;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationType;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.ThemedActivity;
import mao.filebrowser.ui.dialog.IndeterminateProgressDialog;
import mao.filebrowser.ui.dialog.UnmountDialog;
import org.tallafen.node.VfsPath;

public final class UnmountOperation extends Operation<UnmountOperation> {
  private final VfsPath root;
  public final List<VfsPath> unmounted;
  
  public UnmountOperation(VfsPath file) {
    this.unmounted = new ArrayList();
    this.root = file;
  }
  
  @Override
  public final void execute() {
    ArchiveCache cache = ArchiveCache.getInstance();
    try {
      VfsPath file = this.root;
      ArchiveCache.ArchiveListener listener = new ArchiveCache.ArchiveListener() {
        // These fields keep the most recent dialog choice across nodes. A local node that comes
        // after a remote node where discard was chosen therefore also sees isReady as true.
        boolean saveChosen;
        boolean discardChosen;
        @Override
        public final boolean accepts(VfsPath file) {
          ValueFuture<UnmountDialog.UnmountChoice> future = new ValueFuture<>();
          
          BaseApp.getExecutors().mainThread.execute(() -> UnmountOperation.showDialog(file, future));
          
          try {
            UnmountDialog.UnmountChoice choice = future.get(1, TimeUnit.MINUTES);
            this.saveChosen = choice.unmount;
            this.discardChosen = choice.discard;
            // Only a save or discard choice lets the node be unmounted. Otherwise it stays mounted.
            return this.saveChosen;
          } catch (InterruptedException ignored) {
            // An interrupted wait keeps the node mounted.
            return false;
          }
        }
        
        @Override
        public final void discard(VfsPath file) {
          UnmountOperation.this.unmounted.add(file);
        }
        
        @Override
        public final boolean isReady() {
          return this.discardChosen;
        }
      };
      
      for (ArchiveCache.ArchiveNode node : cache.listNodes(file)) {
        if (node.path.isRemote() && !listener.accepts(node.path)) continue;
        
        // The node is recorded as unmounted before it is closed, so a failure in close still
        // leaves it in the list.
        listener.discard(node.path);
        
        // After a discard choice, an ArchiveEntry file key is flagged modified before close.
        if (listener.isReady()) {
          Object obj = node.path.getFileKey();
          if (obj instanceof ArchiveEntry) {
            ((ArchiveEntry) obj).modified = true;
          }
        }
        
        node.close();
        
        // The node is removed from the cache only after close has returned.
        cache.removeNode(cache.rootNode, node.key);
      }
    } catch (Exception e) {
      // Nodes handled before the exception stay closed and removed, while the remaining nodes stay
      // mounted.
      e.printStackTrace();
    }
  }
  
  private static void showDialog(VfsPath file, ValueFuture<UnmountDialog.UnmountChoice> future) {
    UnmountDialog dialog = UnmountDialog.newInstance(file);
    
    ThemedActivity current = ThemedActivity.current;
    dialog.result.observe(current, c -> UnmountOperation.deliverChoice(future, current, c));
    ThemedActivity.showFragment(dialog, null);
  }
  
  private static void deliverChoice(ValueFuture<UnmountDialog.UnmountChoice> future, ThemedActivity current, UnmountDialog.UnmountChoice choice) {
    // The future is completed first so the waiting worker thread resumes at once.
    future.set(choice);
    
    // The progress dialog is shown only for a save or discard choice, and never twice while one
    // with this tag exists.
    if (current.getSupportFragmentManager().findFragmentByTag("bottom_indeterminate_progress") == null) {
      if (choice.unmount) {
        ThemedActivity.showFragment(IndeterminateProgressDialog.newInstance(R.string.umounting), "bottom_indeterminate_progress");
      }
    }
  }
  
  @Override
  public final int getType() {
    return OperationType.UNMOUNT;
  }
  
  @Override
  public final void cancel() {
  }
}
