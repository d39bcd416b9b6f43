package pl.com.galnolix.utilities.concurrent;

/**
 * Blocks a thread in {@link #block()} until another thread calls
 * {@link #release()} or {@link #releaseWithError(Exception)}.
 * 
 * <p>
 * Only the thread that called {@link #block()} first may call it again; a
 * repeated call from that thread resets the abort flag. A release ends one
 * {@link #block()} call: the one waiting, or else the next one.
 * </p>
 */
public class ThreadLock< E extends Exception >
{
   /**
    * When set, {@link #block()} returns without waiting for a release.
    */
   private boolean abort = false;

   /**
    * The error passed to {@link #releaseWithError(Exception)}, if any.
    */
   private E exception = null;

   /**
    * Set when the blocked thread is to be released.
    */
   private boolean stop = false;

   /**
    * The interval in milliseconds between checks of the release condition in
    * {@link #block()}.
    */
   private long sleep;

   /**
    * The thread that called {@link #block()}.
    */
   private Thread thread = null;

   /**
    * Creates a lock checking the release condition every 10 milliseconds.
    */
   public ThreadLock() {
      // With the default 10 ms interval, a release is noticed up to about 10 ms late.
      this( 10 );
   }

   /**
    * @param sleep
    *           The interval in milliseconds between checks in {@link #block}.
    */
   public ThreadLock(long sleep) {
      this.sleep = sleep;
   }

   /**
    * Blocks the calling thread until a stop or abort is requested, or the
    * thread gets interrupted.
    */
   public void block() {
      setBlockThread( Thread.currentThread() );
      // Polls synchronized getters instead of waiting on a monitor; stop or abort set before
      // block() makes it return at once.
      while ((isStopRequested() == false) && (isAbortRequested() == false)) {
         try {
            Thread.sleep( this.sleep );
         }
         catch (InterruptedException e) {
            // Interruption ends the wait but the interrupt status is not restored.
            break;
         }
      }
      // The release that ended this wait is used up here, so one that arrives before the next
      // block() call is kept for it.
      synchronized (this) {
         this.stop = false;
      }
   }

   /**
    * @return The {@link #exception} value.
    */
   public E getException() {
      return this.exception;
   }

   /**
    * Releases the blocked thread without error.
    */
   public void release() {
      this.requestStop();
   }

   /**
    * Releases the blocked thread with the given error.
    */
   public void releaseWithError(E exception) {
      // Written without synchronization before requestStop; the synchronized flag write and read
      // are what make the exception visible to the blocked thread.
      this.exception = exception;
      this.requestStop();
   }

   /**
    * @return true if abort was requested, false otherwise.
    */
   protected synchronized boolean isAbortRequested() {
      return this.abort;
   }

   /**
    * @return true if stop was requested, false otherwise.
    */
   protected synchronized boolean isStopRequested() {
      return this.stop;
   }

   /**
    * Requests the blocked thread to be released.
    */
   protected synchronized void requestStop() {
      this.stop = true;
   }

   protected synchronized void setAbortRequested(boolean abort) {
      this.abort = abort;
   }

   /**
    * Stores the thread calling {@link #block()}. A repeated call from the same
    * thread resets the abort flag; a call from a different thread is not
    * allowed.
    * 
    * @param blockThread
    *           The thread to block.
    */
   private synchronized void setBlockThread(Thread blockThread) {
      if (this.thread == null)
         this.thread = blockThread;
      else {
         if (this.thread != blockThread)
            throw new RuntimeException(
                  "Nieprawidłowe użycie blokady wątku. Metoda block została wywołana więcej niż jeden raz!" );
         // Resetting the abort flag lets the same thread reuse the lock; the stop flag is reset
         // when block() ends, so a release that arrived before this call is not lost.
         this.abort = false;
      }
   }
}
