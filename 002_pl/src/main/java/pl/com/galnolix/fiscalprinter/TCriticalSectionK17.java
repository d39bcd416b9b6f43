package pl.com.galnolix.fiscalprinter;

//Semaphora zapewniajaca ze w kritycznych sekcjach operacji drukarki fiskalnej bedzie nie wiecej niz jeden watek.
public class TCriticalSectionK17 implements ICriticalSection {

    /**
     * 15 * 1000 ms gives 15 seconds.
     */
    private final int OPERATION_TIMEOUT = 15 * 1000;

    private long lastOperation;
    private volatile boolean semaphore = false;

    @Override    
    public synchronized boolean takeoverCriticalSection() {
        // Po uplywie OPERATION_TIMEOUT od ostatniej operacji semafora jest zwalniana.
        if (System.currentTimeMillis() - lastOperation >= OPERATION_TIMEOUT) {
            semaphore = false;
        }
        // Already held and not expired, so the caller is refused instead of waiting.
        if (semaphore) {
            return false;
        }
        semaphore = true;
        lastOperation = System.currentTimeMillis();
        return true;
    }

    @Override
    public void leaveCriticalSection() {
        // Stamping the time on leave makes the timeout count from the end of the last operation.
        lastOperation = System.currentTimeMillis();
        semaphore = false;
    }
    
}
