package pl.com.galnolix.utilities.concurrent;

/**
 * Notified of exceptions thrown while an {@link AbstractTask} is processed.
 */
public interface TaskExceptionHandler
{
   /**
    * Called on the task's worker thread before the task is released with an error.
    */
   void uncaughtException(AbstractTask< ? > task, Throwable exceptionSource);
}
