/*
 * Connects a barcode reader through a single serial-port parameter set and prints each scanned
 * code. It then switches the scanner's pause state on and off, and keeps the process alive for a
 * long time before disconnecting. The anonymous params object supplies the protocol, the
 * connection string, the timeout and the port.
 */
package test;

import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.barcodereader.EBarcodeReaderException;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.barcodereader.IBarcodeReaderParams;
import pl.com.galnolix.barcodereader.TBarcodeReaderFactory;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.stela.tools.TTools;

public class TTestBarcodeReader {

	public static void main(String[] args) {

		IBarcodeReaderParams cp = new IBarcodeReaderParams() {
			
			// Cached port, created on first request and reused afterwards.
			ISerialPort port = null;
			
			@Override
			public String getProtocol() {
				return "Standard";
			}

			@Override
			public String getConnectString() {
				return "Port:COM2|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
			}

			@Override
			public ISerialPort getSerialPortObject() {
				// If creation throws, the trace is printed and null is returned, so the next call
				// tries again.
				if (port==null) {
					try {
						port = SerialPortFactory.createSerialPortNative("c:\\Projects\\Java\\PcPos7.baza\\tnativeserialport.dll");
					} catch (ESerialPortException e) {
						e.printStackTrace();
					}
				}
				return port;
			}

			@Override
			public boolean useRts() {
				return true;
			}

			@Override
			public byte[] getPauseSequence() {
				// Pause, unpause and beep sequences are all empty arrays.
				return new byte[0];
			}

			@Override
			public byte[] getUnPauseSequence() {
				return new byte[0];
			}

			@Override
			public byte[] getBeepSequence() {
				return new byte[0];
			}

			@Override
			public int getTimeoutMs() {
				return 200;
			}
		};
		
		IBarcodeReaderParams[] params = new IBarcodeReaderParams[] { cp };

		try {
			IBarcodeReader br = TBarcodeReaderFactory.createReader(params, null);

			br.acceptRepeatedBarcodeAfter(0);
			br.connect();
			
			br.registerBarcodeListener(new BarcodeListener() {
				@Override
				public boolean notifyBarcode(String theScannedCode) {
					System.out.println("Barcode readed: " + theScannedCode);
					return true;
				}
			});

			// Runs 100 cycles of one second paused and one second unpaused, about 200 seconds in
			// total.
			for(int i=0; i<100; ++i)
			{
				br.pauseScanner(true);
				TTools.sleep(1000);
				br.pauseScanner(false);
				TTools.sleep(1000);
			}
			
			try {
				// Ten sleeps of 300 seconds hold main for 50 minutes. An interrupt only ends the
				// wait early, and disconnect still runs afterwards.
				for(int i = 0; i < 10; ++i)
					Thread.sleep(300 * 1000);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
			
			br.disconnect();
			
		} catch(EBarcodeReaderException e) {
			e.printStackTrace();
		}
	}
}
