/*
 * Drives a serial customer display with configurable rows and columns (defaults 2 and 20),
 * addressed by a single linear cursor position. initialize() opens the port if needed and sends a
 * fixed byte sequence on every call. gotoXY() keeps a software cursor and sends its linear
 * address. print() converts text to LATINII, cuts it to fit the row and advances posX. clearLine()
 * and clear() work by overwriting rows with spaces, and output errors are printed rather than
 * thrown.
 */
package pl.com.galnolix.customerdisplay.devices;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TCustomerDisplayIBMSurePOS500 implements ICustomerDisplay {

	private static final String CFG_CONNECTSTRING_NAME = "IBMSurePOS500_ConnectString";
	private static final String CFG_NOROWS_NAME = "IBMSurePOS500_Rows";
	private static final String CFG_NOCOLS_NAME = "IBMSurePOS500_Columns";
	private static final String CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
	private final ISIngleSectionConfigParams locCfgParams;
	private final ISerialPort locSerialPort;
	private final String connectStringValue;
	private final int cfgNoRows;
	private final int cfgNoColumns;

	/**
	 * Holds cfgNoColumns spaces, so printing it from column 0 fills exactly one row without being
	 * truncated.
	 */
	private String emptyLine;
	
	private int posX = 0;
	private int posY = 0;
	
	TCustomerDisplayIBMSurePOS500(final ISIngleSectionConfigParams locCfgParams,
			final ISerialPort locSerialPort) {
		this.locCfgParams = locCfgParams;
		this.locSerialPort = locSerialPort;
		this.connectStringValue = this.locCfgParams
				.readParamAsStringWithDefault(CFG_CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT);
		this.cfgNoRows = this.locCfgParams.readParamAsIntWithDefault(CFG_NOROWS_NAME, 2);
		this.cfgNoColumns = this.locCfgParams.readParamAsIntWithDefault(CFG_NOCOLS_NAME, 20);
		
		this.emptyLine = new String();
		for (int i=0; i<cfgNoColumns; ++i)
			emptyLine += " ";
	}

	@Override	
	public void initialize() throws ECustomerDisplayException {
		
		
		try {
			if (!locSerialPort.isActive())
				locSerialPort.open(connectStringValue);
			
			locSerialPort.put((byte) 31, false);
			locSerialPort.write(new byte[] { 0, 1 }, false);
			locSerialPort.write(new byte[] { 2, 3 }, false);
			locSerialPort.put((byte) 20,false);
			locSerialPort.put((byte) 17,false);
			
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
		// Each row is blanked through clearLine(), which sends a full row of spaces, and then the
		// cursor returns home.
		for (int i = 0; i < cfgNoRows; ++i)
			clearLine(i);
		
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
		if (x >= cfgNoColumns)
			x = cfgNoColumns - 1;
		
		if (y >= cfgNoRows)
			y = cfgNoRows - 1;
		
	    posX = x;
	    posY = y;

		// Row and column are combined into one address, posX + cfgNoColumns * posY, so with 20
		// columns gotoXY(5, 1) sends 25. The cast keeps only the low 8 bits of that address.
		byte sendData[] = {0x10,(byte)(posX+cfgNoColumns*(posY))};
		try {
			locSerialPort.write(sendData, false);
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void clearLine(int nr) {
		gotoXY(0, nr);
		// Printing leaves posX at the end of the row, so the second gotoXY() puts the cursor back
		// at the start of the cleared row.
		print(emptyLine);
		gotoXY(0, nr);
	}

	@Override
	public void print(final String str) {
		// Conversion happens before truncation, so the length check applies to the converted text.
		String pstr = TTools.convertPl(str, TTools.PlCharSet.UTF8, TTools.PlCharSet.LATINII);
	  final int cols = cfgNoColumns - posX; 
	    if( pstr.length()>cols) pstr = pstr.substring(0, cols);
	    posX += pstr.length();

		// posX has already advanced at this point, so it stays advanced even if the write below
		// fails.
		final byte[] txBlock = TTools.strLSBBytes(pstr);
		try {
			locSerialPort.write(txBlock, false);
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}
	}

}
