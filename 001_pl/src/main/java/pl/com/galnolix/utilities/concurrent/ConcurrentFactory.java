package pl.com.galnolix.utilities.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Builds fixed-size executors whose threads come from GalnolixThreadFactory and whose overflow goes
 * to the given rejection handler.
 */
public class ConcurrentFactory
{

   /**
    * A constructor for {@link ThreadPoolExecutor} parametrized by
    * {@link GalnolixThreadFactory} thread factory object.
    * 
    * @param poolSize
    *           Concurrently executed tasks.
    * @param queueCapacity
    *           Task queue capacity.
    * @param threadName
    *           The name of threads created in this thread pool.
    * @param exceptionHandler
    *           A handler of uncaught exceptions in the created threads.
    * @param rejectedExceutionHandler
    *           A handler to notify of tasks rejected by this pool.
    * @return {@link ThreadPoolExecutor} with a first-in-first-out task queue of
    *         limited capacity.
    */
   public static ThreadPoolExecutor createThreadPool(int poolSize,
         int queueCapacity, String threadName,
         Thread.UncaughtExceptionHandler exceptionHandler,
         RejectedExecutionHandler rejectedExceutionHandler) {
      /*
       * 1. Tworze fabrykę wątków z podaną nazwą wątku i uchwyt wyjątku
       */
      GalnolixThreadFactory factory = new GalnolixThreadFactory( threadName,
            exceptionHandler );

      /*
       * 2. Tworze pulę wątków o stałej wielkości, których wątki będą tworzone
       * przez utworzoną wcześniej fabrykę wątków. Nieużywane wątki nie są
       * usuwane z pamięci. Kolejka FIFO o ograniczonej pojemności.
       */
      ThreadPoolExecutor pool = new ThreadPoolExecutor( poolSize, poolSize, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue< Runnable >(
                  queueCapacity ) );

      /*
       * 3. Rejestruje fabrykę wytwarzającą wątki dla nowego basenu wątków oraz
       * rejestruje uchwyt odrzuconych zadań tego basenu.
       */
      pool.setThreadFactory( factory );
      // With a bounded queue and core equal to max, a task is rejected once all threads are busy
      // and queueCapacity tasks are waiting, e.g. 4 threads and capacity 10 reject the 15th
      // concurrent task.
      pool.setRejectedExecutionHandler( rejectedExceutionHandler );

      return pool;
   }

   /**
    * Creates a new thread pool.
    * 
    * @param poolSize
    *           Concurrently executed tasks.
    * @param queueCapacity
    *           Task queue capacity.
    * @param threadName
    *           The name of threads created in this thread pool.
    * @param rejectedExceutionHandler
    *           A handler to notify of tasks rejected by this pool.
    * @return {@link ThreadPoolExecutor} with a first-in-first-out task queue of
    *         limited capacity.
    */
   public static ThreadPoolExecutor createThreadPool(int poolSize,
         int queueCapacity, String threadName,
         RejectedExecutionHandler rejectedExceutionHandler) {
      // No uncaught exception handler is registered on threads from this overload.
      GalnolixThreadFactory factory = new GalnolixThreadFactory( threadName );
      // Keep-alive 0 has no effect because core and maximum sizes are equal, so threads are never
      // trimmed; a queueCapacity below 1 makes the LinkedBlockingQueue constructor throw.
      ThreadPoolExecutor pool = new ThreadPoolExecutor( poolSize, poolSize, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue< Runnable >(
                  queueCapacity ) );
      pool.setThreadFactory( factory );
      pool.setRejectedExecutionHandler( rejectedExceutionHandler );
      return pool;
   }
}
