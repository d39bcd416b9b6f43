/*
 * Appends a byte log to a file. Bytes collect in a 256-entry buffer that is written out when it
 * fills or on close, and setAsInput and setAsOutput insert a marker line only when the direction
 * changes. Errors are printed, never thrown.
 */
package pl.com.galnolix.udrchannel;

import java.io.IOException;
import java.io.RandomAccessFile;

class TDebugOutputFile implements IDebugOutput {
	private int [] locBuff = new int[256];
	private int locBuffSize = 0;

	private String newLine = System.getProperty("line.separator");
	
	private RandomAccessFile locF = null;
	private void flushBuf() {
		try {
			if (locBuffSize > 0) {
				byte [] buff = new byte[locBuffSize];
				for (int i=0 ; i<locBuffSize ; i++)
					buff[i] = (byte)locBuff[i];	
				locF.write(buff);
				locBuffSize = 0;
			};
		} catch (Throwable e) {
			e.printStackTrace();
		};
	}
	
	@Override
	public void close() {
		try {
			flushBuf();
			locF.close();
		} catch (Throwable e) {
			e.printStackTrace();
		};
	}



	@Override
	public void write(int b) {
		try {
			locBuff[locBuffSize++] = b;
			if (locBuffSize == locBuff.length)	
				flushBuf();
		} catch (Throwable e) {
			e.printStackTrace();
		};
	}

	private void writeBytes(String s) {
		byte [] b = s.getBytes();
		for (int i=0 ; i<b.length ; i++)
			write(b[i]);
	}

	private boolean locDirIn = false;
	private boolean locDirOut = false;

	@Override
	public void setAsInput() {
		// Repeated calls in the same direction add no marker, so a run of reads is logged under a
		// single header.
		if (locDirIn) return;
		
		try {
			writeBytes(newLine);
			writeBytes("<<<<<<<<<<");
			writeBytes(newLine);
		} catch (Throwable e) {
			e.printStackTrace();
		};

		locDirOut = false;
		locDirIn = true;
	}

	@Override
	public void setAsOutput() {
		if (locDirOut) return;
		
		try {
			writeBytes(newLine);
			writeBytes(">>>>>>>>>>");
			writeBytes(newLine);
		} catch (Throwable e) {
			e.printStackTrace();
		};

		locDirOut = true;
		locDirIn = false;
	}





	public TDebugOutputFile(String fileName) throws IOException {
		// Mode rwd writes file content to the device synchronously; seeking to the end appends to
		// an existing log instead of overwriting it.
		locF = new RandomAccessFile(fileName, "rwd");
		locF.seek(locF.length());
	}

}
