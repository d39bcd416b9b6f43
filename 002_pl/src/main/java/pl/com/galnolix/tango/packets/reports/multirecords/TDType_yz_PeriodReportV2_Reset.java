package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/** 
 * Pakiet zerowania w raporcie okresowym - typ pakietu 2 lub 3
 */
public class TDType_yz_PeriodReportV2_Reset implements ITangoResult {
	private final String D = "D";                  //Pakiet danych
	private final String Typ_zadania;              //Typ zadania
	/**
	 * Written with %1d. Only 2 and 3 pass the constructor check.
	 */
	public final int Typ_pakietu;                  //wartości: 2 lub 3 
	public final String Data_zapisu;               //Data: YYMMDD
	public final String Bajt_zarezerwowany;        //puste
	public final String Czas;                      //Czas: HHMM
	/**
	 * Written with %1d, so only 0 to 9 keeps the fixed length.
	 */
	public final int Przyczyna_zerowania;          //Przyczyna zerowania
	/**
	 * Written with %3d, so only 0 to 999 keeps the fixed length.
	 */
	public final int Numer;                        //Numer zdarzenia
	public final String Bajty_zarezerwowane;       //puste 

	private final boolean isLastPacket = false;       //Czy pakiet jest ostatni
	/**
	 * This packet has no subtype field. 1+1+6+1+4+1+3+143 = 160 formatted characters without
	 * Typ_zadania, and the remaining 7 of 167 come from Typ_zadania and from what createPacket
	 * adds.
	 */
	private final int packetLenght = 167;             //Długość pakietu

	/**
	 * Utworzenie obiektu wynikowego dla przekazanego pakietu
	 * 
	 * @param typZadania           - Typ zadania
	 * @param typPakietu           - wartości: 2 lub 3 
	 * @param dataZapisu           - Data: YYMMDD
	 * @param czas                 - Czas: HHMM
	 * @param przyczynaZerowania   - Przyczyna zerowania
	 * @param numer                - Numer zdarzenia
	 * @throws ETangoDataProcessException - (EXCEPTION_TYPE.EXCEPTION_0E)
	 */
	public TDType_yz_PeriodReportV2_Reset(final String typZadania, final int typPakietu, final String dataZapisu, 
			final String czas, final int przyczynaZerowania, final int numer) throws ETangoDataProcessException {
        super();

		Typ_zadania = typZadania;
		Typ_pakietu = typPakietu;
		Data_zapisu = dataZapisu;
		Bajt_zarezerwowany = new String();
		Czas = czas;
		Przyczyna_zerowania = przyczynaZerowania;
		Numer = numer;
		Bajty_zarezerwowane = new String();

		// This check runs before the length check, so a wrong type fails here even though a
		// one-digit type would not change the length. Both failures raise EXCEPTION_0E, so callers
		// cannot tell them apart.
		if(Typ_pakietu != 2 && Typ_pakietu != 3) {
	          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
		}
		
        if(getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    	}
	}

	@Override
	public TTangoPacket getPacket(final ITangoEngine.TANGO_TYPE tangoType) {
		TTangoPacket packet = null;

		  if(tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
				// The empty reserved fields become 1 and 143 spaces of padding.
				String localPacket = String.format(
						"%s%s%1d%6s%1s%4s%1d%3d%143s",
				D, Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Czas, Przyczyna_zerowania, Numer, Bajty_zarezerwowane);

	    		packet = new TTangoPacket(TTangoTools.createPacket(localPacket, false));
		  }  	  
		  else if(tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			  // Unlike the other packet classes, the FTP form puts ";" directly after Typ_zadania
			  // because there is no subtype.
			  String localPacket = String.format(
			  "%s;%d;%s;%s;%s;%d;%d;%s;",
			  Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Czas, Przyczyna_zerowania, Numer, Bajty_zarezerwowane);
			  
			  packet = new TTangoPacket(localPacket, false);
		  }
		  else {
			  // Any other transport gets an empty packet instead of null.
			  packet = new TTangoPacket();
		  }

		  return packet;
	}
		
	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
	
}
