/*
 * Console demo that loads the library from a fixed directory and registers a listener that prints
 * every callback. It then calls open, authorize, finalize, close and release in that order on the
 * calling thread. Return values are ignored, and only a load failure is caught and printed.
 */
package pl.aldelin.celto;

import java.util.logging.Level;

public class TCeltoDemo {
	
	public static void main(String[] args) {
		new TCeltoDemo().run();
	}
	
	private void run() {
		try {
			CeltoLib celto;
			celto = CeltoLib.getInstance("C:\\!\\NovitusCelto");
			celto.registerStatusListener(new TCeltoStatusListener());
			System.out.println("JNEFTOpen()");
			celto.JNEFTOpen("");
			System.out.println("JNEFTAuthorize()");
			celto.JNEFTAuthorize(12345);
			System.out.println("JNEFTFinalize()");
			celto.JNEFTFinalize();
			System.out.println("JNEFTClose()");
			celto.JNEFTClose();
			System.out.println("JNEFTRelease()");
			celto.JNEFTRelease();			
		} catch (ECeltoException e) {
			e.printStackTrace();
		}
	}

	private class TCeltoStatusListener implements ICeltoStatusListener {
		@Override
		public void logEvent(Level level, String message) {
			System.out.println("# logEvent: "+level.toString()+" -> "+message);
		}

		@Override
		public void updateStatus(int statusCodeId, String statusCodeDescriptionInUTF8, int errorCode, String errorCodeDescriptionInUTF8, boolean printerYield) {
			// printerYield is formatted with %s, so it prints as true or false.
			String tmp = String.format("\nCeltoStatusCode: %d\nCeltoStatusText: %s\nCeltoErrorCode: %d\nCeltoErrorText: %s\nCeltoYieldPrinter: %s\n", statusCodeId, statusCodeDescriptionInUTF8, errorCode, errorCodeDescriptionInUTF8, printerYield);
			System.out.println(tmp);
		}
	}
	
}
