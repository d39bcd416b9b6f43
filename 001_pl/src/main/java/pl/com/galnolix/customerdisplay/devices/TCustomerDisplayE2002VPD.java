/*
 * Drives a serial customer display whose row and column counts come from config, with defaults of
 * 2 and 20. initialize() opens the port when needed and then sends a fixed command sequence; it
 * must run before any output. A software cursor (posX, posY) follows the device: gotoXY() sets it,
 * print() advances posX and clear() resets it. Output errors are printed and swallowed rather than
 * thrown.
 */
package pl.com.galnolix.customerdisplay.devices;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TCustomerDisplayE2002VPD implements ICustomerDisplay {

	private static final String CFG_CONNECTSTRING_NAME = "IBMSurePOS500_ConnectString";
	private static final String CFG_NOROWS_NAME = "IBMSurePOS500_Rows";
	private static final String CFG_NOCOLS_NAME = "IBMSurePOS500_Columns";
	private static final String CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
	private final ISIngleSectionConfigParams locCfgParams;
	private final ISerialPort locSerialPort;
	private final String connectStringValue;
	private final int cfgNoRows;
	private final int cfgNoColumns;

	private String emptyLine;
	
	private int posX = 0;
	private int posY = 0;
	
	TCustomerDisplayE2002VPD(final ISIngleSectionConfigParams locCfgParams,
			final ISerialPort locSerialPort) {
		this.locCfgParams = locCfgParams;
		this.locSerialPort = locSerialPort;
		this.connectStringValue = this.locCfgParams
				.readParamAsStringWithDefault(CFG_CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT);
		// These bounds drive the clamping in gotoXY() and the truncation in print().
		this.cfgNoRows = this.locCfgParams.readParamAsIntWithDefault(CFG_NOROWS_NAME, 2);
		this.cfgNoColumns = this.locCfgParams.readParamAsIntWithDefault(CFG_NOCOLS_NAME, 20);
		
		this.emptyLine = new String();
		for (int i=0; i<cfgNoColumns; ++i)
			emptyLine += " ";
	}

	@Override	
	public void initialize() throws ECustomerDisplayException {
		
		
		try {
			if (!locSerialPort.isActive()) {
				locSerialPort.open(connectStringValue);
				// The timeout is set only when this call opens the port, so a port that is already
				// active keeps its current settings.
				locSerialPort.setTimeout(5000);
				
			}

			// The command bytes below go out on every call, even when the port was already open.
			locSerialPort.write(new byte[] { 0x02, 0x43, 0x31 }, true);
			// Initialization blocks the caller for the length of this pause before the rest of the
			// sequence is sent.
			TTools.sleep(3000);
			locSerialPort.write(new byte[] { 0x1B, 0x40 }, true);
			locSerialPort.write(new byte[] { 0x1F, 0x01 }, true);
			locSerialPort.write(new byte[] { 0x1F, 0x43, 0x30 }, true);
			locSerialPort.write(new byte[] { 0x1B, 0x52, 0x20 }, true);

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
			locSerialPort.write(new byte[] { 0x0C }, true);
			// posX and posY are reset only when the write succeeds; if it fails, the tracked
			// cursor stays where it was.
			posX = 0;
			posY = 0;
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}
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
		if (x >= cfgNoColumns)
			x = cfgNoColumns - 1;
		
		if (y >= cfgNoRows)
			y = cfgNoRows - 1;
		
	    posX = x;
	    posY = y;

		
		try {
			// The cursor is sent as two raw bytes, 1-based, column first and then row, so
			// gotoXY(3, 1) writes 4 and 2.
			locSerialPort.write(new byte[] { 0x1F, 0x24, (byte)(posX + 1), (byte)(posY + 1) }, true);
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void clearLine(int nr) {
		try {
			gotoXY(0, nr);
			// gotoXY() catches its own serial errors, so this catch covers only the line command.
			locSerialPort.write(new byte[] { 0x18 }, true);
		} catch (ESerialPortException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void print(final String str) {
		String pstr = str;
	  // Truncation happens before the ASCII conversion, so posX counts source characters. With 20
	  // columns and posX 18, "Suma" is cut to "Su" and posX becomes 20.
	  final int cols = cfgNoColumns - posX; 
	    if( pstr.length()>cols) pstr = pstr.substring(0, cols);
	    posX += pstr.length();


		final String convertedPstr = TTools.convertPl(pstr, TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII);
		final byte[] txBlock = TTools.strLSBBytes(convertedPstr);
		try {
			locSerialPort.write(txBlock, true);
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}
	}


}
