/*
 * Wraps a UdrClosableIterator so that next, getCurrentValue and close all run on one worker
 * thread, which the constructor starts. A caller posts a request by setting the inner runnable's
 * state and then polls until the worker sets the state back to ThrIdle. It then reads the stored
 * result or rethrows the stored exception. The worker loops with TTools.sleep(5) pauses until the
 * state becomes ThrStop, which close sets after the wrapped iterator has closed. The public
 * request methods are synchronized, so only one request is handled at a time, and close must be
 * the last call because the worker ends after it.
 */
package pl.com.galnolix.sqldb;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TThreadSaveUdrClosableIterator implements UdrClosableIterator {
	private final TUdrIterRunnable rbl;
	private final Thread thr;
	
	public TThreadSaveUdrClosableIterator( UdrClosableIterator iter ) {
		rbl = new TUdrIterRunnable( iter );
		thr = new Thread( rbl, "TThreadSaveUdrClosableIterator" );
		thr.start();
	}
	
	private enum EState {
		ThrIdle,
		ThrStop,
		Next,
		GetCurrentValue,
		Close
	}
	
	private class TUdrIterRunnable implements Runnable {
		private final UdrClosableIterator iter;
		/**
		 * This is the handoff between the two threads: the caller writes a request state, and the
		 * worker writes ThrIdle once it has served that request.
		 */
		private volatile EState state;
		private volatile UdrException exception;
		private volatile RuntimeException runtimeException;
		private volatile boolean retBoolean;
		private volatile UdrStruct retUdr;
		
		private TUdrIterRunnable( UdrClosableIterator iter ) {
			this.state = EState.ThrIdle;
			this.iter = iter;
			this.exception = null;
			this.retBoolean = false;
			this.retUdr = null;
		}
		
		/**
		 * If both exception fields are set, the unchecked one is thrown first.
		 */
		private void throwIfException() throws UdrException {
			if ( runtimeException != null ) {
				throw runtimeException;
			}
			if ( exception != null ) {
				throw exception;
			}
		}
		
		private synchronized EState getState() {
			return state;
		}
		
		private synchronized void setState( EState state ) {
			this.state = state  ;
		}
		
		/**
		 * Returns only after the worker has finished the posted request and set the state back to
		 * ThrIdle.
		 */
		private void waitForIdle() {
			while ( getState() != EState.ThrIdle ) {
				TTools.sleep( 5 );
			}
		}
		
		@Override
		public void run() {
			// Each pass reads the state and serves at most one request, then sleeps, so a new
			// request waits at most about one pause before it starts.
			do {
				if ( getState() == EState.Next ) {
					try {
						retBoolean = iter.next();
					} catch ( UdrException e ) {
						exception = e;
					} catch ( RuntimeException e ) {
						runtimeException = e;
					}
					setState( EState.ThrIdle );
				}
				else if ( getState() == EState.GetCurrentValue ) {
					try {
						retUdr = iter.getCurrentValue();
					} catch ( UdrException e ) {
						exception = e;
					} catch ( RuntimeException e ) {
						runtimeException = e;
					}
					setState( EState.ThrIdle );
 				}
				else if ( getState() == EState.Close ) {
					// An unchecked exception from close is kept for the caller, and the state
					// still returns to ThrIdle.
					try {
						iter.close();
					} catch ( RuntimeException e ) {
						runtimeException = e;
					}
					setState( EState.ThrIdle );
				}
				TTools.sleep( 5 );
			} while ( getState() != EState.ThrStop );
		}
	}

	@Override
	public synchronized boolean next() throws UdrException {
		// Errors from an earlier call are cleared first, so throwIfException reports only this
		// call's failure.
		rbl.exception = null;
		rbl.runtimeException = null;
		rbl.setState( EState.Next );
		rbl.waitForIdle();
		rbl.throwIfException();
		return rbl.retBoolean;
	}

	@Override
	public synchronized UdrStruct getCurrentValue() throws UdrException {
		rbl.exception = null;
		rbl.runtimeException = null;
		rbl.setState( EState.GetCurrentValue );
		rbl.waitForIdle();
		rbl.throwIfException();
		return rbl.retUdr;
	}

	@Override
	public synchronized void close() {
		rbl.exception = null;
		rbl.runtimeException = null;
		rbl.setState( EState.Close );
		rbl.waitForIdle();
		// ThrStop is set only after the close request has been served, which ends the worker loop
		// and its thread.
		rbl.setState( EState.ThrStop );
		// Only the unchecked slot is tested, since the worker's close branch fills only that one.
		if ( rbl.runtimeException != null ) {
			throw rbl.runtimeException;
		}
	}

	@Override
	public String getSql() {
		// Always returns an empty string rather than any SQL from the wrapped iterator.
		return "";
	}

}
