/*
 * Supplies an archive password by blocking the calling thread while a PasswordInputDialog on the
 * main thread collects it, waiting up to one minute. getName is synchronized, so concurrent
 * callers queue up behind one prompt. When the user ticks "remember", ready becomes true and later
 * calls return the stored password without asking again.
 */
package mao.filebrowser.operations.item;

import java.util.concurrent.TimeUnit;

import mao.archive.NameProvider;
import mao.concurrent.ValueFuture;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.ThemedActivity;
import mao.filebrowser.ui.dialog.PasswordInputDialog;

public final class PasswordProvider implements NameProvider {
  private volatile String password;
  private volatile boolean ready;
  
  @Override
  public final synchronized String getName() {
    if (!this.ready) {
      ValueFuture<PromptResult> future = new ValueFuture<>();
      // The dialog is posted to the main thread while this thread waits on the future. Calling
      // getName on the main thread would block the very thread that must show the dialog.
      BaseApp.getExecutors().mainThread.execute(() -> PasswordProvider.showPasswordDialog(future));
      
      try {
        PromptResult result = future.get(1, TimeUnit.MINUTES);
        this.password = result.password;
        this.ready = result.remember;
      } catch (Exception ignored) {
        // On timeout or interruption the previously stored password is returned, which is null if
        // none was ever entered.
        return this.password;
      }
    }
    return this.password;
  }
  
  private static void showPasswordDialog(ValueFuture<PromptResult> future) {
    PasswordInputDialog dialog = PasswordInputDialog.newInstance();
    dialog.callback = (s, b) -> PasswordProvider.deliverResult(future, s, b);
    
    // The dialog is shown through whichever activity ThemedActivity.current holds at that moment.
    dialog.show(ThemedActivity.current.getSupportFragmentManager(), null);
  }
  
  private static void deliverResult(ValueFuture<PromptResult> future, String password, boolean remember) {
    future.set(new PromptResult(password, remember));
  }
  
  /**
   * Carries the dialog's two answers back to the waiting thread as one value.
   */
  static final class PromptResult {
    final String password;
    final boolean remember;
    
    PromptResult(String password, boolean remember) {
      this.password = password;
      this.remember = remember;
    }
  }
}
