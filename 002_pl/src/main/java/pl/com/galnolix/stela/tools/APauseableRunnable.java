package pl.com.galnolix.stela.tools;

/**
 * Template for a loop thread that calls onLoopEvent about every loopDelayMs. It sleeps in 10 ms
 * steps so that pause and stop take effect within about 10 ms.
 */
public abstract class APauseableRunnable implements Runnable {

    private final int loopDelayMs;

    private volatile boolean stopped = false;

    private volatile boolean paused = false;
    private volatile boolean pausedDone = false;

    protected APauseableRunnable(int loopDelayMs) {
        this.loopDelayMs = loopDelayMs;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Blocks until the loop has seen the pause flag, so no onLoopEvent call starts after this
     * returns. It polls every 5 ms and never returns if run() is not executing.
     */
    public void pauseAndWait() {
        setPaused(true);
        while (!isPausedDone()) {
            TTools.sleep(5);
        }
    }

    private synchronized void setPausedDone(boolean pausedDone) {
        this.pausedDone = pausedDone;
    }

    private synchronized boolean isPausedDone() {
        return pausedDone;
    }

    public synchronized void setPaused(boolean paused) {
        if (paused) {
            // Clears the acknowledgement before raising the flag, so pauseAndWait cannot return on
            // a stale acknowledgement from an earlier pause.
            pausedDone = false;
        }
        this.paused = paused;
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * Zatrzymanie wątku. Nie trzeba na to czekać.
     */
    public synchronized void stop() {
        stopped = true;
    }

    /**
     * Pętla działająca ze skokami po 10ms. Pozwala na szybkie pauzowanie i
     * zatrzymanie.
     */
    @Override
    public void run() {
        final int timerResolutionMs = 10;
        // Integer division drops any remainder: 1005 ms gives 100 steps of 10 ms. A delay below 10
        // still gives 1 step, so the loop always sleeps and checks pause and stop.
        final int loopStepsMs = Math.max(1, loopDelayMs / timerResolutionMs);
        try {
            loop:
            do {
                for (int i = 0; i < loopStepsMs; i++) {
                    Thread.sleep(timerResolutionMs);
                    if (isPaused()) {
                        setPausedDone(true);
                        // podczas pauzy zdarzenie petli nie jest wywolywane
                        continue loop;
                    }
                    if (isStopped()) {
                        onStopEvent();
                        return;
                    }
                }
                onLoopEvent();
            } while (!isStopped());
            onStopEvent();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Zdarzenie wywoływane co 'loopDelayMs' milisekund
     */
    protected abstract void onLoopEvent();

    /**
     * Zdarzenie wywoływane przy zatrzymaniu wątku
     */
    protected void onStopEvent() {
    }

}
