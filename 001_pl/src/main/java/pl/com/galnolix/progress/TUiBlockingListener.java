package pl.com.galnolix.progress;

import java.awt.EventQueue;

/**
 * Implementacja ProgressListener przekazująca wyświetlanie grafiki do
 * {@link BlockingListenerUiAdapter}, z mechanizmem oczekiwania na zakończenie działania.
 * Próbuje być dosyć "inteligentnym" listenerem. Wykrywa czy jest w tym samym wątku co event-dispatch. 
 * Do tego ma opóźnienie zanim pokaże ekran progress.
 */
public final class TUiBlockingListener extends AbstractBlockingListener {

  private BlockingListenerUiAdapter locUiImpl = null;

  private long locInitialDelay = 0;
  private boolean locIsVisible = false;
  private volatile boolean locStopCalled = false;

  /**
   * Tworzenie z ustawieniem kiedy ma pokazać okno progresu.
   * @param initialDelay opóźnienie pokazania okna progresu w ms
   * @param blockCurrentThread czy blokować bieżący wątek w block()
   */
  public TUiBlockingListener(
      BlockingListenerUiAdapter ui, long initialDelay, boolean blockCurrentThread, int abortTimeout) {
    // The UI adapter must not be null, because the abort listener is registered on it right here.
    super(blockCurrentThread,  abortTimeout);

    this.locUiImpl = ui;
    this.locInitialDelay = initialDelay;
    locIsVisible = false;

    /**
     * przekaż sterowanie zażądaniem przerwania
     */
    ui.setAbortListener(new BlockingListenerUiAdapter.AbortListener() {
      public void abortPressed() {
        // The user's abort is routed to requestAbort, which stops the operation after
        // abortTimeout.
        TUiBlockingListener.super.requestAbort();
      }
    });

  }

  /**
   * Dla TUiListenera ilustracja jak powinno to działać łącznie z uiImpl
   */
  @Override
  public void startOperation() {
    /**
     * dla ewentualnego delay
     */
    boolean locOtherThread = false;
    // If we are on the event thread and must block, deferring the display would never run while it
    // waits, so it is shown at once.
    if (!EventQueue.isDispatchThread() || !locBlockCurrentThread) {
      locOtherThread = true;
    }

    if (locInitialDelay > 0 && locOtherThread) {
      // The delay loop runs on its own thread, and only the display is passed to the event
      // dispatch thread.
      new Thread(new Runnable() {
        @Override
        public void run() {
          long startTime = System.currentTimeMillis();
          /**
           * czekaj
           */
          do {
            try {
              Thread.sleep((long) 50);
            } catch (InterruptedException e) {
              break;
            }
            long currentTime = System.currentTimeMillis();
            // For example, with initialDelay 300 the loop ends after about 6 sleeps of 50 ms, or
            // sooner if a stop was requested.
            if ((currentTime - startTime) > locInitialDelay
                || isStopRequested()) {
              break;
            }
          } while (true);

          EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
              // nic nie pokazuj jeśli stopOperation już zażądało zatrzymania
              if (isStopRequested() == false && !locStopCalled) {
                setProgressVisible(true);
                if (locUiImpl != null) {
                  locUiImpl.showProgress();
                }

              }
            }
          });
        }
      }).start();

    } else {
      // nic nie pokazuj jeśli stopOperation już zażądało zatrzymania
      if (isStopRequested() == false) {
        setProgressVisible(true);
        if (locUiImpl != null) {
          locUiImpl.showProgress();
        }

      }
    }

  }

  @Override
  public void stopOperation() {
    // Queued on the event thread; a delayed display running later sees locStopCalled and shows nothing.
    locStopCalled = true;
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        if (isProgressVisible()) {
          if (locUiImpl != null) {
            locUiImpl.hideProgress();
          }
        }
        // The flag is cleared even when nothing was shown, so later UI updates are dropped.
        setProgressVisible(false);
      }
    });

  }

  @Override
  public void setOperationProgress(final ProgressValueType valueType,
      final int percent) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        // sprawdz czy aktualnie pokazane
        if (isProgressVisible()) {
          locUiImpl.setProgressValue(valueType, percent);
        }
      }
    });
  }

  /**
   * Ustawia flagę widoczności okna progresu
   */
  private synchronized void setProgressVisible(boolean visible) {
    this.locIsVisible = visible;
  }

  /**
   * Zwraca flagę widoczności okna progresu
   */
  private synchronized boolean isProgressVisible() {
    return locIsVisible;
  }

  public synchronized boolean shouldBreak() {
    // Passed straight to the adapter; it may be called from any thread.
    return locUiImpl.shouldBreak();
  }

  @Override
  public void setOperationMainDescription(final String description) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        if (isProgressVisible()) {
          locUiImpl.setProgressMainDescription(description);
        }
      }
    });

  }

  @Override
  public void setOperationStageDescription(final String description) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        if (isProgressVisible()) {
          locUiImpl.setProgressStageDescription(description);
        }
      }
    });

  }

  @Override
  public void addMessage(final ProgressMessageLevel level, final String message) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        if (isProgressVisible()) {
          locUiImpl.addMessage(level, message);

        }
      }
    });
  }
}
