/*
 * Records channel traffic in a file, appending the raw bytes and writing a marker line of '<' or
 * '>' characters whenever the direction switches between input and output. I/O errors are printed,
 * not thrown, so a logging failure does not stop the channel.
 */
package pl.com.galnolix.udrchannel;

import java.io.IOException;
import java.io.RandomAccessFile;

class TDebugOutputFile implements IDebugOutput
{
	private RandomAccessFile locF = null;
	/**
	 * Both start false, so the first read or write always writes a marker line.
	 */
	private boolean locDirIn = false;
	private boolean locDirOut = false;
	private String newLine = System.getProperty("line.separator");



	public TDebugOutputFile(String fileName) throws IOException
	{
		// In "rwd" mode each change to the file content is written to the device synchronously.
		locF = new RandomAccessFile(fileName, "rwd");
		// append to the existing log
		locF.seek(locF.length());
	}

	public void close() {
		try {
			locF.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void write(int newByteData) {
		try {
			locF.write(newByteData);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void setAsInput() {
		if (locDirIn) {
			return;
		}
		try {
			locF.writeBytes("<<<<<<<<<<");
			locF.writeBytes(newLine);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		locDirOut = false;
		locDirIn = true;
	}

	public void setAsOutput() {
		if (locDirOut){
			return;
		}
		try {
			locF.writeBytes(">>>>>>>>>>");
			locF.writeBytes(newLine);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		locDirOut = true;
		locDirIn = false;
	}

}
