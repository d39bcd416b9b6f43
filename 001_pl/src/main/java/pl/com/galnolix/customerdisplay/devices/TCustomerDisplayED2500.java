package pl.com.galnolix.customerdisplay.devices;

import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TCustomerDisplayED2500 implements ICustomerDisplay {

	private static final String charSetUTF8[]={"Ą","Ć","Ę","Ł","Ń","Ó","Ś","Ż","Ź","ą","ć","ę","ł","ń","ó","ś","ż","ź"};
	private static final String charSetED[]={"\u009f","\u00ad","\u00af","\u00a0","\u00b3","\u0093","\u00a2","\u00a9","\u00a7",
			"\u001c\u0000","\u00ad","\u001c\u0001","\u001c\u0002","\u001c\u0003","\u0093","\u00a2","\u00a9","\u00a7"};
	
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
	
	TCustomerDisplayED2500(final ISIngleSectionConfigParams locCfgParams,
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
			if (!locSerialPort.isActive()) {
				locSerialPort.open(connectStringValue);
				locSerialPort.setTimeout(5000);
				
			}

			sendAndCheck(new byte[] { 0x1B, 0x40 }); //display_GSA
			sendAndCheck(new byte[] { 0x1F, 0x01 }); //display_BACKCLEAR
			sendAndCheck(new byte[] { 0x15, 0x00 }); //display_SCROLLOFF
			sendAndCheck(new byte[] { 0x1F, 0x02, 0x00 }); //display_VSCROLL
			sendAndCheck(new byte[] { 0x1F, 0x03, 0x00 }); //display_HSCROLL
			sendAndCheck(new byte[] { 0x1D, 0x02 }); //INT_TIME
			
            final GregorianCalendar cal = new GregorianCalendar();
            final int year = cal.get(Calendar.YEAR);
            final int month = cal.get(Calendar.MONTH) + 1;
            final int day = cal.get(Calendar.DATE);
            final int hour = cal.get(Calendar.HOUR_OF_DAY);
            final int min = cal.get(Calendar.MINUTE);

    		sendAndCheck(new byte[] { (byte)0x1F, (byte)0x57, (byte)(year % 100 & 0xff), (byte)(month), (byte)(day), 0x00 }); //GMT 
    		sendAndCheck(new byte[] { (byte)0x1F, (byte)0x54, (byte)(hour), (byte)(min), 0x01 }); //DST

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
			sendAndCheck(new byte[] { 0x0C });
			posX = 0;
			posY = 0;
		} catch (ECustomerDisplayException e) {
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
			sendAndCheck(new byte[] { 0x1F, 0x24, (byte)posX, (byte)posY });
		} catch (ECustomerDisplayException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void clearLine(int nr) {
		
		try {
			sendAndCheck(new byte[] { 0x19, (byte)nr }); //ClearLine
		} catch (ECustomerDisplayException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void print(final String str) {
		String pstr = new String(str);
	  final int cols = cfgNoColumns - posX; 
	    if( pstr.length()>cols) pstr = pstr.substring(0, cols);
	    posX += pstr.length();

		final String convertedPstr = convertPl(pstr);
		final byte[] txBlock = TTools.strLSBBytes(convertedPstr);
		try {
			sendAndCheck(txBlock);
		} catch (ECustomerDisplayException e) {
			e.printStackTrace();
		}
	}

	// writes the command and checks the status byte returned by the display
	private void sendAndCheck(final byte[] commandData) throws ECustomerDisplayException {
		try {
			locSerialPort.write(commandData, true);
			final byte result = locSerialPort.get();
			if (locSerialPort.bytesReceived() == 0)
				throw new ECustomerDisplayException("Wyświetlacz nie odpowiada");

			switch (result) {
			case (byte)0xA1:
				throw new ECustomerDisplayException("Błąd wyświetlacza: TIME_OUT");
			case (byte)0xA0:
				throw new ECustomerDisplayException("Błąd wyświetlacza: BAD_COMMAND");
			case (byte)0xA2:
				throw new ECustomerDisplayException("Błąd wyświetlacza: MEM_ERROR");
			case (byte)0xA3:
				throw new ECustomerDisplayException("Błąd wyświetlacza: DISP_ERROR");

			}
			
		} catch (ESerialPortException e) {
			throw new ECustomerDisplayException(e.getMessage(), e);
		}
	}
	
	private String convertPl(final String str) {
		String result = str;
		for (int i=0; i<charSetUTF8.length; ++i) {
			result = result.replaceAll(charSetUTF8[i], charSetED[i]);
		}
		return new String(result);

	}

}
