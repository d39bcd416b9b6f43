package pl.com.galnolix.utilities.concurrent;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Represents a thread pool for concurrent execution of tasks following the
 * producer/consumer pattern.
 * 
 * <p>
 * Tasks are created by sub-classing {@link AbstractTask} and overriding the
 * {@link AbstractTask#execute()} method. The thread calling
 * {@link #execute(AbstractTask)} is blocked until the task is finished,
 * rejected or fails.
 * </p>
 * 
 * <p>
 * A task that was rejected by the thread pool is marked via
 * {@link AbstractTask#setRejected(boolean)}, and exceptions thrown by a task
 * are reported via the {@link TaskExceptionHandler} interface.
 * </p>
 */
public class TaskPool< V > implements RejectedExecutionHandler,
      TaskExceptionHandler
{
   /**
    * When true, new tasks passed to {@link #execute(AbstractTask)} are
    * rejected immediately.
    */
   private volatile boolean addBlock = false;

   /**
    * The call to {@link #execute(AbstractTask)} method adds every task to this
    * buffer until it is finished, rejected or fails.
    * <p>
    * Accessed by several threads, hence a concurrent collection.
    * </p>
    */
   private ConcurrentMap< Integer, AbstractTask< V >> buffer = new ConcurrentHashMap< Integer, AbstractTask< V >>();

   /**
    * Used to assign a new unique {@link Integer} value to every task submitted
    * to this pool.
    */
   private AtomicInteger taskCounter = new AtomicInteger( 1 );

   /**
    * Used to execute submitted tasks.
    */
   private ThreadPoolExecutor threadPool;

   /**
    * Creates a task pool instance with the given number of parallel executing
    * tasks and the given capacity of the task queue. All threads are started
    * immediately.
    * 
    * @param poolSize
    *           The number of assigned parallel processing threads.
    * @param bufferSize
    *           The size of the internal buffer.
    */
   public TaskPool(int poolSize, int bufferSize) {
      /*
       * 1. Tworzę pulę wątków i uruchamiam wszystkie wątki bez czekania na
       * zadania.
       */
      this.threadPool = ConcurrentFactory.createThreadPool( poolSize,
            bufferSize, "TaskPoolThread", this );
      // Starting threads up front means the first tasks do not pay for thread creation.
      this.threadPool.prestartAllCoreThreads();
   }

   /**
    * Requests all tasks in the buffer to break in a cooperative manner.
    */
   public void breakAllTask() {
      for (AbstractTask< V > task: this.buffer.values())
         task.breakTask();
   }

   /**
    * Executes the given task in a pooled thread and blocks until it is done.
    * In case a task cannot be submitted for execution, either because this
    * executor has been shutdown or because its capacity has been reached,
    * {@link #rejectedExecution(Runnable, ThreadPoolExecutor)} marks it as
    * rejected. If adding is blocked, the task is rejected with an error.
    */
   public void execute(AbstractTask< V > task) {
      /*
       * 1. Rejestruję nowe zadanie. Zadanie najpierw dostaje swój unikalny
       * identyfikator, później sprawdzam, czy pula przyjmuje nowe zadania.
       */
      task.setTaskId( this.taskCounter.getAndIncrement() );

      // Every task gets an id even when rejected, so ids may skip numbers.
      if (this.isAddBlock() == false) {
         // The task is buffered before submission so breakAllTask can reach it and
         // rejectedExecution can remove it by id.
         this.buffer.put( task.getTaskId(), task );
         task.setExceptionHandler( this );

         /*
          * 2. Zgłaszam zadanie i wykonuję oraz uzyskuję wynik i usuwam zadanie
          * z pamięci.
          */
         this.doExecute( task );
      }
      else {
         String msg = "Pula zadań jest zablokowana nie przyjmuje nowych zadań.";
         task.setRejected( true );
         // The caller is not blocked on this path; getResult() reports this error first since
         // exceptions are checked before rejection.
         task.releaseWithError( new TaskException( msg, new Exception( msg ) ) );
      }
   }

   /**
    * Determines if adding new tasks is blocked.
    * 
    * @return true if blocked, false otherwise.
    */
   public synchronized boolean isAddBlock() {
      return this.addBlock;
   }

   /**
    * Called by the thread pool when a task cannot be accepted.
    * 
    * <p>
    * Marks the task as rejected, releases the blocked thread via
    * {@link AbstractTask#release()} and removes the task from the internal
    * buffer.
    * </p>
    * 
    * @param runnable
    *           The rejected task.
    * @param threadPoolExecutor
    *           The rejecting {@link ThreadPoolExecutor}, not used by this
    *           method.
    */
   @Override
   public void rejectedExecution(Runnable runnable,
         ThreadPoolExecutor threadPoolExecutor) {
      // Executor shutdown or a full queue leads here on the submitting thread, inside
      // threadPool.execute, before doExecute reaches block().
      if (runnable instanceof AbstractTask< ? >) {
         /*
          * 1. Konwertuję wywołanie do AbstractTask.
          */
         AbstractTask< ? > task = (AbstractTask< ? >) runnable;

         /*
          * 2. Zaznacza, że zadanie zostało odrzucone.
          */
         task.setRejected( true );

         /*
          * 3. Odblokowuje wykonywanie zadania i usuwam je z pamięci.
          */
         finalizeTask( task );
      }
   }

   /**
    * Sets the value of {@link #addBlock}.
    * 
    * @param addBlock
    *           Set to false to disable block, true otherwise.
    */
   public synchronized void setAddBlock(boolean addBlock) {
      this.addBlock = addBlock;
   }

   /**
    * Initiates an ordered shutdown in which previously submitted tasks are
    * executed, but no new tasks will be accepted.
    */
   public void shutdown() {
      this.threadPool.shutdown();
   }

   /**
    * Attempts to stop all executing tasks and halts processing of waiting
    * tasks.
    * 
    * @return a list of tasks that never commenced execution.
    */
   public List< Runnable > shutdownNow() {
      return this.threadPool.shutdownNow();
   }

   /**
    * Called by a task when an exception was thrown during its processing;
    * removes that task from the internal buffer.
    * 
    * @param task
    *           The task that was ended as a result of an exception.
    * @param saveException
    *           The exception thrown by the task.
    */
   @Override
   public void uncaughtException(AbstractTask< ? > task,
         Throwable saveException) {
      /*
       * 1. Usuwam zadanie z bufora zadań.
       */
      this.buffer.remove( task.getTaskId() );
   }

   /**
    * Submits a given task to the thread pool and waits until it is done. If
    * submitting or waiting fails, the task is finalized with an error,
    * otherwise it is finalized normally.
    * 
    * @param task
    *           The task to execute.
    */
   private void doExecute(AbstractTask< V > task) {
      boolean error = false;

      try {
         /*
          * 2. Wykonuje zadanie i czekam na wykonanie zadania.
          */
         this.threadPool.execute( task );
         // Waits on the calling thread by polling; the task releases itself in run() or is
         // released by rejectedExecution.
         task.block();
      }
      catch (Throwable e) {
         error = true;
         // Only submission or waiting failures land here; task failures are caught inside
         // AbstractTask.run.
         finalizeTask( task, e );
      }
      finally {
         /*
          * 4. Jeżeli zadanie nie powoduje błędu, usuwam je z bufora.
          */
         if (error == false)
            finalizeTask( task );
      }
   }

   /**
    * Releases the task and removes it from the internal buffer.
    * 
    * @param task
    *           The task to finalize.
    * @return The removed task, or null if it was not in the buffer.
    */
   private AbstractTask< ? > finalizeTask(AbstractTask< ? > task) {
      /*
       * 1. Kończę zadanie i zderegistrowuję jego referencję.
       */
      task.release();
      // Removing an id that is already gone returns null, so finalizing twice is allowed.
      return this.buffer.remove( task.getTaskId() );
   }

   /**
    * Called on failed task to release the task with error and remove it from
    * the internal buffer.
    * 
    * @param task
    *           Failed task.
    * @param e
    *           The error thrown while submitting or waiting for the task.
    * @return The removed task, or null if it was not in the buffer.
    */
   private AbstractTask< ? > finalizeTask(AbstractTask< ? > task, Throwable e) {
      /*
       * 1. Kończę zadanie z błędem.
       */
      task.releaseWithError( new TaskException(
            "Błąd w zadanie. Wyjątek zgłasza planista zadań", e ) );
      return this.buffer.remove( task.getTaskId() );
   }
}
