/*
 * Drives a serial customer display with short binary commands. It reads from configuration a
 * connect string, a 2x20 default size and an optional replacement init sequence. initialize opens
 * the port if it is not active, then always sends either the configured AlterInitSeq or five
 * built-in packets. gotoXY sends the column and row as raw one-based bytes, clear and clearLine
 * send single control bytes, and print converts text to the WINDOWS Polish set and cuts it at the
 * line end using posX. Only initialize reports serial failures; the other methods print and
 * swallow them.
 */
package pl.com.galnolix.customerdisplay.devices;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;

class TCustomerDisplayXelisP07303 implements ICustomerDisplay {
	private static final String CFG_CONNECTSTRING_NAME	= "IBMSurePOS500_ConnectString";
	private static final String CFG_NOROWS_NAME 		= "IBMSurePOS500_Rows";
	private static final String CFG_NOCOLS_NAME 		= "IBMSurePOS500_Columns";
	private static final String CFG_ALTER_INIT_SEQ		= "AlterInitSeq";
	private static final String CONNECTSTRING_DEFAULT	= "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

	private final ISIngleSectionConfigParams locCfgParams;
	private final ISerialPort locSerialPort;

	private final String connectStringValue;
	private final int cfgNoRows;
	private final int cfgNoColumns;
	/**
	 * When non-empty, it is written verbatim instead of the built-in init packets.
	 */
	private final byte[] cfgAlterInitSeq;



	private int posX = 0;
	private int posY = 0;

	TCustomerDisplayXelisP07303(ISIngleSectionConfigParams locCfgParams, ISerialPort locSerialPort) {
		super();

		this.locCfgParams = locCfgParams;
		this.locSerialPort = locSerialPort;

		this.connectStringValue	= this.locCfgParams.readParamAsStringWithDefault(CFG_CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT);
	    this.cfgNoRows				= this.locCfgParams.readParamAsIntWithDefault(CFG_NOROWS_NAME, 2);
	    this.cfgNoColumns			= this.locCfgParams.readParamAsIntWithDefault(CFG_NOCOLS_NAME, 20);
	    this.cfgAlterInitSeq		= this.locCfgParams.readParamAsByteTabWithDefault(CFG_ALTER_INIT_SEQ, new byte[0]);

	}

	@Override
	public void initialize() throws ECustomerDisplayException {

		try{
			if (!locSerialPort.isActive()){
				locSerialPort.open(connectStringValue);
			}
			
			//	init
			if(cfgAlterInitSeq.length == 0){
				locSerialPort.write(new byte[]{0x1B, (byte)0x40}, true);
				locSerialPort.write(new byte[]{0x1B, (byte)0x5F, 0x00}, true);
				locSerialPort.write(new byte[]{0x02, 0x05, 0x43, 0x30, 0x03}, true);

				locSerialPort.write(new byte[]{0x02, 0x05, 0x53, 0x49, 0x03}, true);
					locSerialPort.write(new byte[]{0x1B, 0x11}, true);
			}else{
				locSerialPort.write(cfgAlterInitSeq, false);
			}
		}catch(ESerialPortException e){
			throw new ECustomerDisplayException("Błąd otwarcia portu szeregowego", e);
		}
	}

	@Override
	public void dispose() {
		if (locSerialPort != null){
			// No clear is sent before closing, so the display keeps its last text.
			locSerialPort.close();
		}
	}

	@Override
	public void clear() {
		// The device is cleared and posX and posY return to the top-left position.
		try {
			locSerialPort.put((byte) 0x0C, true);
			// Reset only after the put succeeds; on failure the tracked cursor keeps its old
			// value.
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
	public void gotoXY(int posX, int posY) {

		int maxColumns = cfgNoColumns;
		int maxRows = cfgNoRows;

		// Only values past the configured size are clamped: with 20 columns and 2 rows, gotoXY(30,
		// 5) becomes column 19, row 1.
		if(posX >= maxColumns)
			posX = maxColumns - 1;
		if(posY >= maxRows)
			posY = maxRows - 1;

		this.posX = posX;
		this.posY = posY;

		try{
			// Column comes before row, each one-based and cast to a single byte: gotoXY(4, 1)
			// sends 5 then 2.
			byte[] pkt = new byte[]{0x1B, (byte)0x50, (byte)(this.posX+1), (byte)(this.posY+1)};
			locSerialPort.write(pkt, false);
		}catch(ESerialPortException e){
			e.printStackTrace();
		}
	}

	@Override
	public void clearLine(int row) {
        try {
    		// gotoXY sets posX to 0, and the control byte that follows leaves the tracked cursor
    		// unchanged, so a following print starts at column 0.
    		gotoXY(0, row);
			locSerialPort.put((byte) 0x18, true);
		} catch (ESerialPortException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void print(String value) {
		
		
		 // Converted to the WINDOWS set before measuring, so truncation counts the converted
		 // characters.
		 String str = TTools.convertPl(value, PlCharSet.UTF8, PlCharSet.WINDOWS);
		// With 20 columns and posX 12, a 10-character text keeps 8 characters and leaves posX at
		// 20.
		int ilP = cfgNoColumns - posX;

		if (str.length() > ilP)
			str = str.substring(0, ilP);

		posX = posX + str.length();

		byte[] pkt = TTools.strLSBBytes(str);

		try{
			locSerialPort.write(pkt, false);
		}catch(ESerialPortException e){
			e.printStackTrace();
		}
	}

}
