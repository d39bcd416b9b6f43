package pl.com.galnolix.utilities.concurrent;

/**
 * A task designed to run concurrently and processed by the producer/consumer
 * pattern.
 * 
 * The class combines {@link ThreadLock} to communicate task completion and
 * {@link Runnable} to be processed by a {@link TaskPool}.
 * 
 * Subclasses only need to implement the {@link #execute()} method, whose
 * return value is stored as the {@link #result} of this task.
 * 
 * @param <V>
 *            The return type of this task.
 */
public abstract class AbstractTask< V extends Object > extends
      ThreadLock< TaskException > implements Runnable
{
   /**
    * An instance of {@link TaskExceptionHandler}. The reference is used to
    * signal any exception that occurs during task processing to the task pool
    * manager.
    */
   protected TaskExceptionHandler exceptionHandler;

   /**
    * Used to signal this task was rejected by the task pool manager. This
    * should be checked by the calling thread that initiated the task via a
    * {@link TaskPool} after the task unblocks that thread via a call to
    * {@link #release()} or {@link #releaseWithError(TaskException)}.
    */
   protected boolean rejected = false;

   /**
    * The result variable for this task. If task return type is <em>Void</em>
    * this variable is null.
    */
   protected V result;

   /**
    * The ID of this task assigned by task pool.
    */
   protected int taskId;

   /**
    * Set when breaking this task is requested. The task itself decides how to
    * react by checking {@link #isBreak()}.
    */
   private volatile boolean breakTask = false;

   /**
    * Signals to interrupt task processing.
    */
   public synchronized void breakTask() {
      // Only sets the flag; execute() must poll isBreak() for this to have any effect.
      this.breakTask = true;
   }

   /**
    * Retrieves the result of this task.
    * 
    * @return The result, or null when it is not available.
    */
   public V getResultOrNull() {
      return result;
   }

   /**
    * Consumer thread uses this method to retrieve the result of this task.
    * Varies from {@link #getResultOrNull()} method as it throws
    * {@link TaskException} if the results aren't available because:
    * <ul>
    * <li>{@link #releaseWithError(TaskException)} was issued,</li>
    * <li>It was rejected by a task pool,</li>
    * <li>There is no result reference.</li>
    * </ul>
    * 
    * @return The result of task processing.
    * @throws TaskException
    */
   public V getResult() throws TaskException {
      /*
       * 1. Sprawdzam czy został zgłoszony jakiś wyjątek.
       */
      if (getException() != null)
         throw getException();

      /*
       * 2. Jeżeli wyjątek nie został zgłoszony, to sprawdzam, czy zadanie nie
       * zostało odrzucone przez pulę zadań.
       */
      if ( isRejected() )
         throw new TaskException( "Zadanie odrzucone przez planistę." );

      /*
       * 3. Na koniec sprawdzam, czy dostępna jest referencja do obiektu
       * odpowiedzi.
       */
      if (getResultOrNull() == null)
         throw new TaskException(
               "Brak odpowiedzi. Referencja do obiektu odpowiedzi nie istnieje." );

      // A task whose execute() legitimately returns null, such as a Void task, always fails here;
      // callers of such tasks should use getResultOrNull().
      return getResultOrNull();
   }

   /**
    * Lets consumer thread identify this task.
    * 
    * @return The task {@link #taskId}.
    */
   public int getTaskId() {
      return taskId;
   }

   /**
    * Lets consumer thread to check if breaking this task is required.
    * 
    * @return true if break required, false otherwise.
    */
   public synchronized boolean isBreak() {
      return breakTask;
   }

   /**
    * Allows the consumer thread to identify if this task was rejected by the
    * producer thread.
    * 
    * @return true if task rejected, false otherwise.
    */
   public boolean isRejected() {
      return rejected;
   }

   /**
    * Processes a task on behalf of {@link Runnable#run()} method.
    * 
    * When task processing completes the thread that's blocked by this task in
    * {@link #block} method gets unblocked via {@link #release()} method call. If
    * the task throws an exception other than the one already reported via
    * {@link #releaseWithError(TaskException)}, it is passed to
    * {@link TaskExceptionHandler#uncaughtException(AbstractTask, Throwable)}
    * and reported to the blocked thread as {@link TaskException}.
    */
   @SuppressWarnings( "finally" )
   @Override
   public void run() {
      // Catching Throwable, not just TaskException, means even an Error from execute() ends in
      // release() and never leaves the caller blocked.
      try {
         /*
          * 1. Wykonuje zadanie.
          */
         this.result = execute();
      }
      catch (Throwable e) {
         // A non-null exception here was set by releaseWithError, possibly from inside execute();
         // if execute() rethrew that same instance it is already reported and is not wrapped
         // again.
         Exception refActualException = this.getException();
         if (refActualException != null)
            /*
             * Wyjątek już zgłoszony przez releaseWithError nie jest
             * raportowany ponownie.
             */
            if (refActualException.equals( e ))
               return;
         // Wraps the Throwable as a TaskException; getResult() on the calling thread then rethrows
         // it before checking rejection or the result.
         handleException( e );
      }
      finally {
         /*
          * 3. Koniec zadania i odblokowanie wątku, który wywołał zadanie.
          */
         this.release();
      }

   }

   /**
    * TaskPool sets itself here before submitting, so a failing task is removed from the pool's
    * buffer.
    */
   public void setExceptionHandler(TaskExceptionHandler handler) {
      this.exceptionHandler = handler;
   }

   public void setRejected(boolean rejected) {
      this.rejected = rejected;
   }

   /**
    * Called by {@link TaskPool} on every task it accepts.
    * 
    * @param taskId
    *            The ID of this task.
    */
   public void setTaskId(int taskId) {
      this.taskId = taskId;
   }

   /**
    * Runs on a pool thread; the returned value becomes the result, and a thrown exception is
    * reported through handleException.
    */
   protected abstract V execute() throws TaskException;

   /**
    * Reports an exception thrown during task processing to the registered
    * {@link TaskExceptionHandler}, if any, and releases the blocked thread with
    * a {@link TaskException} wrapping it.
    * 
    * @param e
    *            Exception thrown by the {@link #execute()} method.
    */
   private void handleException(Throwable e) {
      // 1. Rejestruje wyjątek w obsłudze zgłoszenia wyjątków.
      if (exceptionHandler != null)
         this.exceptionHandler.uncaughtException( this, e );

      // 2. Kończę zadanie z błędem.
      this.releaseWithError( new TaskException(
            "Nieobsługiwany typ wyjątku w metodzie AbstractTask.Run", e ) );
   }
}
