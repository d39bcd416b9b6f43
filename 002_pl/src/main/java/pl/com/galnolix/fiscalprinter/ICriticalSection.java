/*
 * Pairs a boolean-returning takeover call with a void leave call.
 */
package pl.com.galnolix.fiscalprinter;

public interface ICriticalSection {
    boolean takeoverCriticalSection();
    void leaveCriticalSection();
}
