/*
 * Runs the progress demo. A worker thread reports to a TUiBlockingListener backed by
 * ProgressTestDialog, while the main thread waits in block until the worker calls release.
 */
package test;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.TUiBlockingListener;

public class ProgressTestMain {

  public static void main(String[] args) {
    ProgressTestDialog dialog = new ProgressTestDialog();
    BlockingProgressListener listener = new TUiBlockingListener(dialog, 1000, true, 0);
    Thread thread = new Thread(new ProgressTestRunnable(listener));
    thread.start();
    try {
      listener.block();
    } catch (EBlockingOperationAborted e1) {
      e1.printStackTrace();
    }
    System.out.print("Koniec Testu");
  }
}
