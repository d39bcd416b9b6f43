/*
 * Runs every CeltoLib call, including the library load, on one dedicated worker thread, and gives
 * callers blocking methods of the same names. A caller posts a task by setting its inputs, its
 * type and finally the tsWorking status on the shared TDispatchRun. The worker polls every 50 ms,
 * makes the native call, stores any boolean result and sets tsIdle, while the caller polls
 * waitForIdle every 20 ms and then reads the result. There is one task slot, read and written
 * through synchronized accessors, so calls must come from one thread at a time.
 */
package pl.aldelin.celto;

import java.util.logging.Level;

public class TCeltoLibThread {
	
	private enum ETaskType {
		ttOpen,
		ttAuthorize,
		ttFinalize,
		ttClose,
		ttRelease,
		ttMinimize,
		ttRestore
	}
	
	private enum ETaskStatus {
		tsIdle, 
		tsWorking, 		
		tsExceptionOccured 
	}
	
	private class TDispatchRun implements Runnable {

		/**
		 * Starts as tsWorking so the constructor's waitForIdle blocks until run() has loaded the
		 * library. run() sets tsIdle before its loop, so the switch never sees this initial state,
		 * which has no task type.
		 */
		private ETaskStatus taskStatus = ETaskStatus.tsWorking;
		private ETaskType taskType;
		private Throwable lastException = null;
		/**
		 * Only the boolean-returning tasks write this, so after an authorize or finalize it still
		 * holds an earlier task's result.
		 */
		private boolean lastRetValue = false;
		private boolean stopped = false;
		private String inputString;
		private int inputInteger;
		
		@Override
		public void run() {
			try {
				// Loading here puts the load and every later native call on this same thread. A
				// load failure ends the thread and leaves tsExceptionOccured set.
				celto = CeltoLib.getInstance(dllPath);
			} catch (ECeltoException e) {
				setLastException(e);
				setTaskStatus(ETaskStatus.tsExceptionOccured);
				return;
			}
			setTaskStatus(ETaskStatus.tsIdle);
			while(true) {
				try {
					// An interrupt only cuts this sleep short; polling continues.
					Thread.sleep(50);
				} catch (InterruptedException e) {					
				}
				if(getTaskStatus() == ETaskStatus.tsWorking) {
					switch(getTaskType()) {
					case ttOpen:		setLastRetValue(celto.JNEFTOpen(getInputString()));		break;
					case ttAuthorize:	celto.JNEFTAuthorize(getInputInteger());				break;
					case ttFinalize:	celto.JNEFTFinalize();									break;
					case ttClose:		setLastRetValue(celto.JNEFTClose());					break;
					case ttRelease:		setLastRetValue(celto.JNEFTRelease());					break;
					case ttMinimize:	setLastRetValue(celto.JNEFTMinimize());					break;
					case ttRestore:		setLastRetValue(celto.JNEFTRestore());					break;
					}
					// Returning to tsIdle is what releases the caller waiting in waitForIdle.
					setTaskStatus(ETaskStatus.tsIdle);
				}
				if(isStopped())
					return;
			}
		}
		
		/**
		 * Returns once the status is tsIdle or the sleep is interrupted. A stored load failure is
		 * rethrown, wrapped with its message.
		 */
		void waitForIdle() throws ECeltoException {
			while(true) {
				ETaskStatus ts = getTaskStatus();
				if(ts == ETaskStatus.tsWorking) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						break;
					}
				} else if(ts == ETaskStatus.tsExceptionOccured) {
					throw new ECeltoException(getLastException().getMessage(), getLastException());
				} else {
					break;
				}
			}
		}
		
		synchronized void setTaskStatus(ETaskStatus value) {
			taskStatus = value;
		}
		
		synchronized ETaskStatus getTaskStatus() {
			return taskStatus;
		}

		synchronized void setLastException(Throwable lastException) {
			this.lastException = lastException;
		}

		synchronized Throwable getLastException() {
			return lastException;
		}
		
		synchronized boolean isStopped() {
			return stopped;
		}

		synchronized void setTaskType(ETaskType taskType) {
			this.taskType = taskType;
		}

		synchronized ETaskType getTaskType() {
			return taskType;
		}

		synchronized void setLastRetValue(boolean value) {
			this.lastRetValue = value;
		}
		
		synchronized boolean getLastRetValue() {
			return lastRetValue;
		}

		synchronized void setInputString(String inputString) {
			this.inputString = inputString;
		}

		synchronized String getInputString() {
			return inputString;
		}

		synchronized void setInputInteger(int inputInteger) {
			this.inputInteger = inputInteger;
		}

		synchronized int getInputInteger() {
			return inputInteger;
		}

	}
	
	private final String dllPath;
	private CeltoLib celto;
	private final TDispatchRun run;
	private final Thread thrd;
	
	/**
	 * Blocks until the worker has finished loading, so a load failure surfaces here as
	 * ECeltoException and no instance is stored.
	 */
	private TCeltoLibThread(String dllPath) throws ECeltoException {
		this.dllPath = dllPath;
		run = new TDispatchRun();
		thrd = new Thread(run, "pl.aldelin.celto.TCeltoLibThread");
		thrd.start();
		run.waitForIdle();
	}
	
	private static TCeltoLibThread instance;
	private ICeltoStatusListener statusListener = null;
	
	public static TCeltoLibThread getInstance(String dllPath) throws ECeltoException {
		if(instance == null)
			instance = new TCeltoLibThread(dllPath);
		return instance;
	}

	public boolean JNEFTOpen(String input) {
		try {
			run.setInputString(input);
			// Inputs and type are set before the status, because the worker reads them as soon as
			// it sees tsWorking.
			run.setTaskType(ETaskType.ttOpen);
			run.setTaskStatus(ETaskStatus.tsWorking);
			run.waitForIdle();
		} catch (ECeltoException e) {
			statusListener.logEvent(Level.SEVERE, e.getMessage());
			return false;
		}
		return run.getLastRetValue();
	}
	
	public void JNEFTAuthorize(int PLN) {
		try {
			run.setInputInteger(PLN);
			run.setTaskType(ETaskType.ttAuthorize);
			run.setTaskStatus(ETaskStatus.tsWorking);
			run.waitForIdle();
		} catch (ECeltoException e) {
			statusListener.logEvent(Level.SEVERE, e.getMessage());
		}		
	}
	
	public void JNEFTFinalize() {
		try {
			run.setTaskType(ETaskType.ttFinalize);
			run.setTaskStatus(ETaskStatus.tsWorking);
			run.waitForIdle();
		} catch (ECeltoException e) {
			statusListener.logEvent(Level.SEVERE, e.getMessage());
		}		
	}
	
	public void JNEFTClose() {
		try {
			run.setTaskType(ETaskType.ttClose);
			run.setTaskStatus(ETaskStatus.tsWorking);
			run.waitForIdle();
		} catch (ECeltoException e) {
			statusListener.logEvent(Level.SEVERE, e.getMessage());
		}				
	}
	
	public void JNEFTRelease() {
		try {
			run.setTaskType(ETaskType.ttRelease);
			run.setTaskStatus(ETaskStatus.tsWorking);
			run.waitForIdle();
		} catch (ECeltoException e) {
			statusListener.logEvent(Level.SEVERE, e.getMessage());
		}				
	}
	
	public boolean JNEFTMinimize() {
		try {
			run.setTaskType(ETaskType.ttMinimize);
			run.setTaskStatus(ETaskStatus.tsWorking);
			run.waitForIdle();
		} catch (ECeltoException e) {
			statusListener.logEvent(Level.SEVERE, e.getMessage());
			return false;
		}
		return run.getLastRetValue();
	}
	
	public boolean JNEFTRestore() {
		try {
			run.setTaskType(ETaskType.ttRestore);
			run.setTaskStatus(ETaskStatus.tsWorking);
			run.waitForIdle();
		} catch (ECeltoException e) {
			statusListener.logEvent(Level.SEVERE, e.getMessage());
			return false;
		}
		return run.getLastRetValue();
	}
	
	/**
	 * The listener is kept here for logging wait failures and is also handed to CeltoLib for
	 * status reports. celto was set by the worker during construction.
	 */
	public void registerStatusListener(ICeltoStatusListener listener) {
		this.statusListener = listener;
		celto.registerStatusListener(listener);
	}
	
	public void removeStatusListener() {
		this.statusListener = null;
		celto.removeStatusListener();
	}
	
}
