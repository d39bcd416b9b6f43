/*
 * Drives a fixed 4-row, 20-column customer display over a serial port, using escape sequences to
 * clear it and place the cursor. The port settings and the character set are read from config in
 * the constructor. initialize() opens the port and must run before any output. A software cursor
 * (posX, posY) follows each command: gotoXY() sets it, print() advances posX, and clear() and
 * clearLine() reposition through gotoXY(). Serial errors during output are printed rather than
 * thrown, and the tracked cursor is updated even when a write fails.
 */
package pl.com.galnolix.customerdisplay.devices;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TCustomerDisplayBeetle4x20 implements ICustomerDisplay {

	private static final String CFG_CONNECTSTRING_NAME = "IBMSurePOS500_ConnectString";
	private static final String CFG_CHARSET_NAME = "Charset";
	private static final String CONNECTSTRING_DEFAULT = "Port:COM5|Speed:BR__9600|Parity:PARITY_ODD|StopBits:STOPBITS_1|DataBits:DATABITS_8";
	private final ISIngleSectionConfigParams locCfgParams;
	private final ISerialPort locSerialPort;
	private final String connectStringValue;
	private final int cfgNoRows = 4;
	private final int cfgNoColumns = 20;
	private final TTools.PlCharSet cfgCharset;

	
	private int posX = 0;
	private int posY = 0;

	
	
	TCustomerDisplayBeetle4x20(final ISIngleSectionConfigParams locCfgParams, final ISerialPort locSerialPort) {
		this.locCfgParams = locCfgParams;
		this.locSerialPort = locSerialPort;
		this.connectStringValue = this.locCfgParams.readParamAsStringWithDefault(CFG_CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT);
		// The charset name defaults to "LATINII" and is resolved once here; print() converts every
		// string from UTF8 to it.
		this.cfgCharset = TTools.getCharSet(this.locCfgParams.readParamAsStringWithDefault(CFG_CHARSET_NAME, "LATINII"));
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < cfgNoColumns; ++i) {
			builder.append(" ");
		}
		

	}

	@Override
	public void initialize() throws ECustomerDisplayException {

		try {
			// When the port is already active nothing is sent, so calling initialize() again
			// leaves the display as it is.
			if (!locSerialPort.isActive()) {
				locSerialPort.open(connectStringValue);
				locSerialPort.write(new byte[] { 0x1B, 0x5B, 0x32, 0x4A }, false);
				locSerialPort.write(new byte[] { 0x1B, 0x52, 0x32 }, false);
			}

		} catch (ESerialPortException e) {
			throw new ECustomerDisplayException("Błąd otwarcia portu szeregowego", e);
		}

	}

	@Override
	public void dispose() {
		if (locSerialPort != null)
			locSerialPort.close();
	}

	@Override
	public void clear() {
		try {
			locSerialPort.write(new byte[] { 0x1B, 0x5B, 0x32, 0x4A }, false);
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}
		// This resets posX and posY to 0 as well as moving the device cursor, and it runs even if
		// the clear write failed.
		gotoXY(0, 0);
	}

	@Override
	public int getColumnCount() {
		return cfgNoColumns;
	}

	@Override
	public int getRowCount() {
		return cfgNoRows;
	}

	@Override
	public void gotoXY(int x, int y) {
		// Only values at or beyond the limit are clamped, so gotoXY(25, 7) becomes column 19, row
		// 3; negative values pass through unchanged.
		if (x >= cfgNoColumns)
			x = cfgNoColumns - 1;

		if (y >= cfgNoRows)
			y = cfgNoRows - 1;

		posX = x;
		posY = y;

		try {
			// Positions are 0-based here but are sent 1-based, row first, so gotoXY(2, 1) writes
			// row 2, column 3.
			locSerialPort.write(String.format("\033[%d;%dH", posY + 1, posX + 1), false);
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearLine(int nr) {
		// Moving to column 0 first makes the line-clear sequence below start at the beginning of
		// row nr.
		gotoXY(0, nr);
		try {
			locSerialPort.write(new byte[] { 0x1B, 0x5B, 0x30, 0x4B }, false);
		} catch (ESerialPortException e1) {
			e1.printStackTrace();
		}
	}



	@Override
	public void print(String str) {
		String convertedStr = TTools.convertPl(str, TTools.PlCharSet.UTF8, cfgCharset);
		// Text is cut to the columns left on the row. With posX 15, five columns remain, so "Hello
		// World" is sent as "Hello" and posX becomes 20. Later prints on that row send nothing
		// until gotoXY() or clear() moves the cursor.
		final int cols = cfgNoColumns - posX;
		if (convertedStr.length() > cols)
			convertedStr = convertedStr.substring(0, cols);
		posX += convertedStr.length();

		final byte[] txBlock = TTools.strLSBBytes(convertedStr);
		
		try {
			locSerialPort.write(txBlock, false);
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}
	}

}
