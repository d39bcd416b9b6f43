/*
 * Stands in for a display with no hardware: each interface call only prints a tagged line to
 * standard output, and only when Spoof_LogToConsole is true in configuration (default false). It
 * reports a fixed size of 20 columns by 4 rows regardless of configuration, and initialize never
 * throws.
 */
package pl.com.galnolix.customerdisplay.devices;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;

class TCustomerDisplaySpoof implements ICustomerDisplay {
	/**
	 * Read once in the constructor; when false, every method does nothing.
	 */
	private final boolean        showDebug;
	
	TCustomerDisplaySpoof(ISIngleSectionConfigParams cfgFromTerminalRegistrationHttpServlet){
		showDebug = cfgFromTerminalRegistrationHttpServlet.readParamAsBooleanWithDefault("Spoof_LogToConsole", false);
		
	}

	@Override
	public void clear() {
		debugIt("[CUST.DISPLAY] clear()");
	}

	@Override
	public int getColumnCount() {
		return 20;
	}

	@Override
	public int getRowCount() {
		return 4;
	}

	@Override
	public void initialize() throws ECustomerDisplayException {
		debugIt("[CUST.DISPLAY] initialize()");
	}

	@Override
	public void dispose() {
		debugIt("[CUST.DISPLAY] dispose()");
	}

	@Override
	public void gotoXY(int x, int y) {
		debugIt(String.format("[CUST.DISPLAY] gotoXY(%d, %d)", x, y ));
		
	}

	@Override
	public void clearLine(int line) {
		debugIt(String.format("[CUST.DISPLAY] clearLine(%d)", line));
	}

	@Override
	public void print(String value) {
		// Logs the raw text as given, with no charset conversion or truncation.
		debugIt(String.format("[CUST.DISPLAY] print(\"%s\")", value));
	}
	
	private void debugIt(String txt){
		if (showDebug){
			System.out.println(txt);
		}
	}

}
