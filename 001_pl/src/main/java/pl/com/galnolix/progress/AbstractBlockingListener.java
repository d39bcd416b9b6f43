package pl.com.galnolix.progress;

/**
 * Zredukowana klasa bazowa do zaimplementowania przez user'a (lub odziedziczenia).
 */
public abstract class AbstractBlockingListener implements BlockingProgressListener {

  /**
   * czy kontynuowac operacje czy przerwac?
   */
  private boolean toStop = false;

  protected boolean locBlockCurrentThread = false;
  private long locAbortTimeout = 0;

  /**
   * jezeli !=null przechowuje tekst bledu z releaseWithError
   */
  protected String locErrMsg = null;

  /**
   * abortTimeout is in milliseconds; 0 means an abort request alone never ends block() with an
   * exception.
   */
  protected AbstractBlockingListener(boolean blockCurrentThread, int abortTimeout) {
    this.locBlockCurrentThread = blockCurrentThread;
    this.locAbortTimeout = abortTimeout;
  }

  public abstract void startOperation();

  public abstract void stopOperation();

  @Override
  public void block() throws EBlockingOperationAborted {
    /**
     * zablokuj i czekaj
     */
    startOperation();

    // With blockCurrentThread false, block() returns right after startOperation() and only reports
    // an error already set by releaseWithError.
    if (locBlockCurrentThread) {
      /**
       * czekaj
       */
      while (!isStopRequested()) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          break;
        }
        if (locAbortTimeout != 0 && isAbortRequested()) {
          if (abortRequestTime == 0) {
            abortRequestTime = System.currentTimeMillis();
          }
          // For example, with a 5000 ms timeout and an abort requested at time T, block() throws
          // once the clock passes T + 5000 and no release has arrived.
          if ((abortRequestTime + locAbortTimeout < System.currentTimeMillis())) {
            throw new EBlockingOperationAborted();
          }

        }
      }
    }

    // An error text set by releaseWithError wins even after a normal wait, and the exception is
    // marked as a program error.
    if (locErrMsg != null) {
      String locMethodError = "";
      throw new EBlockingOperationAborted(locMethodError, locErrMsg);
    }
  }

  @Override
  public void release() {
    stopOperation();
    requestStop();
  }

  @Override
  public void releaseWithError(String errMsg) {
    // The message is stored before the stop flag is set, so the blocked thread sees the error once
    // it wakes.
    locErrMsg = new String(errMsg);
    stopOperation();
    requestStop();
  }

  // metody obslugi wątków
  /**
   * ustawia soft flagę STOP i pozwala kończyć wątek
   */
  private synchronized void requestStop() {
    toStop = true;
  }

  /**
   * pyta o soft flagę STOP
   */
  protected synchronized boolean isStopRequested() {
    return toStop;
  }

  /**
   * Zwraca ustalony timeout w którym moze byc przerwana operacja w ms Dla 0 blokuje
   */
  protected synchronized long getAbortTimeout() {
    return locAbortTimeout;
  }

  /**
   * czas zażądania przerwania w ms
   */
  long abortRequestTime = 0;


  /**
   * Request to abort operation: czekaj w osobnym wątku na zakończenie operacji i wykonaj stopOperation
   */
  protected synchronized void requestAbort() {
    abortRequestTime = System.currentTimeMillis();
    setAbortRequested(true);
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (locAbortTimeout != 0) {
          while (!isStopRequested()) {
            try {
              Thread.sleep(10);
            } catch (InterruptedException e) {
              break;
            }
            if (isAbortRequested()) {
              if ((abortRequestTime + locAbortTimeout < System.currentTimeMillis())) {
                break;
              }
            }
          }
        }
        stopOperation();
      }
    }, "RequestAbort").start();
  }

  private boolean abort = false;

  /**
   * pyta czy zażadano abort
   */
  private synchronized boolean isAbortRequested() {
    return abort;
  }

  /**
   * ustawia flagę że zażadano abort
   */
  private synchronized void setAbortRequested(boolean aborted) {
    this.abort = aborted;
  }

}
