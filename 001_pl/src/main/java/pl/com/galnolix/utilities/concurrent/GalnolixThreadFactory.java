package pl.com.galnolix.utilities.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates new threads named after a given name followed by a sequence number
 * and optionally registers an uncaught exception handler on them.
 * 
 * The sequence number is shared by all factories and incremented via
 * {@link AtomicInteger} without synchronization.
 */
class GalnolixThreadFactory implements ThreadFactory
{
   /**
    * A counter used as a suffix of the name of every thread created by an
    * GalnolixThreadFactory instance.
    */
   private static AtomicInteger createdThreadCounter = new AtomicInteger( 1 );

   /**
    * The name of threads created by this factory.
    */
   private String createdThreadName;

   /**
    * Used to notify of exceptions thrown by threads created by this thread
    * factory. May be null.
    */
   private Thread.UncaughtExceptionHandler exceptionHandler;

   /**
    * Creates an instance of GalnolixThreadFactory.
    * 
    * @param createdThreadName
    *           The name of threads created by the factory.
    */
   GalnolixThreadFactory(String createdThreadName) {
      // A null handler leaves the thread's default uncaught exception handling in place.
      this( createdThreadName, null );
   }

   /**
    * Creates a factory subscribed to be notified of uncaught exceptions using
    * <strong> exceptionHandler </strong>.
    * 
    * @param createdThreadName
    * @param exceptionHandler
    */
   GalnolixThreadFactory(String createdThreadName,
         Thread.UncaughtExceptionHandler exceptionHandler) {
      this.createdThreadName = createdThreadName;
      this.exceptionHandler = exceptionHandler;
   }

   /**
    * Constructs a new thread:
    * <ol>
    * <li> Sets its name and</li>
    * <li> Registers the uncaught exception handler, if one was given.</li>
    * </ol>
    */
   @Override
   public Thread newThread(Runnable runnable) {
      Thread newThread = new Thread( runnable );
      // The counter is static, so numbers keep rising across factories: two pools named "A" and
      // "B" may yield A$1, B$2, A$3; the name is also a format string, so a '%' in it would be
      // read as a specifier.
      newThread.setName( String.format( this.createdThreadName + "$%d",
            createdThreadCounter.getAndIncrement() ) );
      if (this.exceptionHandler != null) {
         newThread.setUncaughtExceptionHandler( this.exceptionHandler );
      }
      return newThread;
   }
}
