/*
 * Runs an external command line on a background thread and collects what it prints into a shared
 * log. The constructor starts a thread that execs the command, drains its error and output streams
 * on two more threads, and then waits for the process to exit. All three threads append prefixed
 * entries to one synchronized list, which callers poll through the size and index getters.
 */
package pl.com.galnolix.exeapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExeAppRunner {
    private List<String> log = null; 
    private Process process = null;
    
	public ExeAppRunner(String cmd) {
		super();
		// Entries start with ERROR:, INPUT:, EXITVAL: or EXCEPTION:, so an exit code of 0 adds
		// "EXITVAL:0". Up to three threads append at once, hence the synchronized wrapper.
		log = Collections.synchronizedList(new ArrayList());
		RunRuntime runRuntime = new ExeAppRunner.RunRuntime(cmd);
		Thread  runThread = new Thread(runRuntime, "ExeAppRunner");
	    runThread.start();		
	}
	
	public static void startCommand(String cmd) {
		new ExeAppRunner(cmd);
	}
	
	/**
	 * Does nothing while process is still null, which stays true until the background thread has
	 * returned from exec.
	 */
	public void terminateProcess() {
		if (this.process != null) {
			this.process.destroy();
		}
	}
	
	public int getLogSize() {
		return this.log.size();
	}
	
	public String getLogInfo(int index) {
		return this.log.get(index);
	}
	
	/**
	 * Throws IndexOutOfBoundsException on an empty log. The last entry need not be EXITVAL,
	 * because waitFor does not wait for the reader threads to finish appending.
	 */
	public String getLastLogInfo() {
		return this.log.get(this.log.size() - 1);
	}

	private int runRuntime(String cmd) throws IOException, InterruptedException {
		this.process = Runtime.getRuntime().exec(cmd);
		ExeAppRunner.StreamGobbler errGoblr = new ExeAppRunner.StreamGobbler(this.process.getErrorStream(), "ERROR");
		ExeAppRunner.StreamGobbler outGoblr = new ExeAppRunner.StreamGobbler(this.process.getInputStream(), "INPUT");
		// Both streams are drained at the same time, so the child cannot stall on a full pipe and
		// keep waitFor from returning.
		errGoblr.start();
		outGoblr.start();
		int exitVal = this.process.waitFor();
		return exitVal;
	}

	private class RunRuntime implements Runnable {
		private String cmd = "";

		RunRuntime(String cmd) {
			this.cmd = cmd;
		}

		public void run() {
			try {
				int iExitVal = ExeAppRunner.this.runRuntime(this.cmd);
				ExeAppRunner.this.log.add("EXITVAL:" + iExitVal);
			} catch (IOException e) {
				e.printStackTrace();
				ExeAppRunner.this.log.add("EXCEPTION:" + e.getLocalizedMessage());
			} catch (InterruptedException e) {
				e.printStackTrace();
				ExeAppRunner.this.log.add("EXCEPTION:" + e.getLocalizedMessage());
			}
		}
	}

	private class StreamGobbler extends Thread {
		private InputStream inputStream;
		private String type;

		StreamGobbler(InputStream is, String tp) {
			this.inputStream = is;
			this.type = tp;
		}

		public void run() {
			try {
				InputStreamReader inputStreamReader = new InputStreamReader(this.inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String sLine = null;
				while ((sLine = bufferedReader.readLine()) != null)
					ExeAppRunner.this.log.add(this.type + ":" + sLine);
			} catch (IOException e) {
				e.printStackTrace();
				ExeAppRunner.this.log.add("EXCEPTION:" + e.getLocalizedMessage());
			}
		}
	}
}
