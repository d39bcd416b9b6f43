/*
 * Drives a serial customer display through escape-sequence commands. It reads from configuration a
 * connect string (by default odd parity on COM4) and a size that defaults to 2 rows and 20
 * columns. initialize opens the port, sends two fixed setup packets and clears, but does all of
 * this only when the port is not already active. gotoXY remaps row 1 to row index 3 and sends a
 * one-based text cursor command, and print and both clear methods rely on it and on the posX/posY
 * fields it sets. Outside initialize, serial errors are printed and swallowed.
 */
package pl.com.galnolix.customerdisplay.devices;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;

import java.nio.charset.StandardCharsets;

public class TCustomerDisplayTECLiust51 implements ICustomerDisplay {
	private static final String CFG_CONNECTSTRING_NAME	= "IBMSurePOS500_ConnectString";
	private static final String CFG_NOROWS_NAME 		= "IBMSurePOS500_Rows";
	private static final String CFG_NOCOLS_NAME 		= "IBMSurePOS500_Columns";
	private static final String CONNECTSTRING_DEFAULT	= "Port:COM4|Speed:BR__9600|Parity:PARITY_ODD|StopBits:STOPBITS_1|DataBits:DATABITS_8";

	private final ISIngleSectionConfigParams locCfgParams;
	private final ISerialPort locSerialPort;

	private final String connectStringValue;
	private final int cfgNoRows;
	private final int cfgNoColumns;

	private String emptyLine;

	private int posX = 0;
	private int posY = 0;	

	TCustomerDisplayTECLiust51(ISIngleSectionConfigParams locCfgParams, ISerialPort locSerialPort) {
		super();

		this.locCfgParams = locCfgParams;
		this.locSerialPort = locSerialPort;

		this.connectStringValue	= this.locCfgParams.readParamAsStringWithDefault(CFG_CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT);
	    this.cfgNoRows				= this.locCfgParams.readParamAsIntWithDefault(CFG_NOROWS_NAME, 2);
	    this.cfgNoColumns			= this.locCfgParams.readParamAsIntWithDefault(CFG_NOCOLS_NAME, 20);


	    // One space per configured column; with the default 20 this is a 20-space string.
	    emptyLine = new String();
	    for (int i = 0; i < cfgNoColumns; i++){
	    	emptyLine = emptyLine + " ";
	    }
	    
	}

	@Override
	public void initialize() throws ECustomerDisplayException {
		try{
			// If the port is already active, the setup packets and the clear are skipped entirely.
			if (!locSerialPort.isActive()){

				locSerialPort.open(connectStringValue);

				//	init
				byte[] pkt;
				pkt = new byte[]{0x1B, (byte)0x5C, 0x3F, 0x4C, 0x43, 0x30};
				locSerialPort.write(pkt, false);
				
				pkt = new byte[]{0x1B, (byte)0x5B, 0x30, (byte)0x6D};
				locSerialPort.write(pkt, false);

				clear();
			}
		}catch(ESerialPortException e){
			throw new ECustomerDisplayException("Błąd otwarcia portu szeregowego", e);
		}
	}

	@Override
	public void dispose() {
		if (locSerialPort != null){
			// Blanks the display before the port is closed.
			clear();
			locSerialPort.close();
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

		// Clamps only from above, using the configured size; negative coordinates are sent as
		// given.
		if(posX >= maxColumns)
			posX = maxColumns - 1;
		if(posY >= maxRows)
			posY = maxRows - 1;

		this.posX = posX;
		this.posY = posY;



		//	для второй строки попадаем на третью строку
		if(this.posY == 1){
			this.posY = 3;
		}

		try{
			byte[] pkt = ("\u001B[" + (this.posY+1) + ";" + (this.posX+1) + "H").getBytes(StandardCharsets.US_ASCII);
			locSerialPort.write(pkt, false);
		}catch(ESerialPortException e){
			e.printStackTrace();
		}
	}

	@Override
	public void print(String value) {
		
		 String str = TTools.convertPl(value, PlCharSet.UTF8, PlCharSet.ASCII);
		// Cells left on the line: with 20 columns and posX 18, "ABCDE" is cut to "AB" and posX
		// becomes 20.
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

	@Override
	public void clear() {
		// Homing first resets posX and posY to zero before the erase packet is sent.
		gotoXY(0, 0);
	     try{
	            byte[] pkt = new byte[]{0x1B, (byte)0x5B, (byte)0x32, (byte)(0x4A)};
	            locSerialPort.write(pkt, false);
	        }catch(ESerialPortException e){
	            e.printStackTrace();
	        }
	}
	
	@Override
	public void clearLine(int row){
		//	перейти в начало строки, очистить строку до конца
		gotoXY(0, row);
		
		// posX is 0 here, so a following print starts at the left edge of the row.
		try{
            byte[] pkt = new byte[]{0x1B, (byte)0x5B, (byte)0x30, (byte)(0x4B)};
            locSerialPort.write(pkt, false);
        }catch(ESerialPortException e){
            e.printStackTrace();
        }
		
	}
}
