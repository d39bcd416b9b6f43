package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_EndEx01;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_Position;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_PositionWithShortCode;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_Rabate;

/**
 * Same scheme as the Ex00 wrapper, but the end record here mixes kwota amounts with int ilosc
 * counts in pairs.
 */
public class TDType_k_ReceiptReportEx01 implements ITangoResult
  {
	private ITangoResult result;
	  private final boolean isLastPacket;
    
    /**
     * Ta metoda ustawia obiekt w tryb przesy³ki elementu rachunku
     * @param Pozycja - numer pozycji informowanej 
     * @param EAN - kod towaru
     * @param nazwa_towaru
     * @param ilosc - iloœc sprzedanego towaru w jednostce miary (sztuki lub kilogramy)
     * @param cena_jednostkowa
     * @param rabat
     * @param wartosc_sumy_netto - wiersza
     * @throws ETangoDataProcessException 
     */
    public TDType_k_ReceiptReportEx01(int Pozycja,
                String EAN,
                String nazwa_towaru,
                int ilosc,
                double cena_jednostkowa,
                double rabat,
                double wartosc_sumy_netto) throws ETangoDataProcessException
      {
    	// Receipt lines always report false here, so the stream does not end on a line.
    	isLastPacket=false;
    	result=new TDType_k_Receipt_Position(Pozycja,EAN,nazwa_towaru,ilosc,cena_jednostkowa,rabat,wartosc_sumy_netto);
      }

    /**
     * Ta metoda ustawia obiekt w tryb przesy³ki elementu rachunku
     * @param Pozycja - numer pozycji informowanej 
     * @param EAN - kod towaru
     * @param nazwa_towaru
     * @param ilosc - iloœc sprzedanego towaru w jednostce miary (sztuki lub kilogramy)
     * @param cena_jednostkowa
     * @param rabat
     * @param wartosc_sumy_netto - wiersza
     * @param kod_krotki
     * @throws ETangoDataProcessException 
     */
    public TDType_k_ReceiptReportEx01(int Pozycja,
                String EAN,
                String nazwa_towaru,
                int ilosc,
                double cena_jednostkowa,
                double rabat,
                double wartosc_sumy_netto,
                int kod_krotki) throws ETangoDataProcessException
      {
    	// Same as the plain line variant, plus kod_krotki.
    	isLastPacket=false;
    	result=new TDType_k_Receipt_PositionWithShortCode(Pozycja,EAN,nazwa_towaru,ilosc,cena_jednostkowa,rabat,wartosc_sumy_netto,kod_krotki);
      }
    /**
     * Ta metoda ustawia obiekt w tryb przesylki zakonczenia rachunku
     * @param isLastPacket - czy jest to ostatnia przesylka
     * @throws ETangoDataProcessException
     */
    public TDType_k_ReceiptReportEx01(int Numer_dokumentu,
            		double kwota1,
            		double kwota2,
            		String tekst1,
            		String tekst2,
            		String tekst3,
            		String tekst4,
            		String tekst5,
            		double kwota3,
            		int    ilosc1,
            		int    ilosc2,
            		double kwota4,
            		int    ilosc3,
            		int    ilosc4,
            		double kwota5,
            		int    ilosc5,
            		int    ilosc6,
            		double kwota6,
            		int    ilosc7,
            		int    ilosc8,
            		double kwota7,
            		double kwota8,
            		double kwota9,
        			boolean isLastPacket) throws ETangoDataProcessException
      {
    		// The flag is stored both here and in the delegate. Keep the two in step if either one
    		// changes.
    		this.isLastPacket=isLastPacket;
    		// The arguments are passed in declaration order. The delegate must take them in the
    		// same order, or amounts and counts end up in the wrong slots.
    		result=new TDType_k_Receipt_EndEx01(Numer_dokumentu, 
            		kwota1, 
            		kwota2, 
            		tekst1, 
            		tekst2, 
            		tekst3, 
            		tekst4, 
            		tekst5, 
            		kwota3, 
            		ilosc1, 
            		ilosc2, 
            		kwota4, 
            		ilosc3, 
            		ilosc4, 
            		kwota5, 
            		ilosc5, 
            		ilosc6, 
            		kwota6, 
            		ilosc7, 
            		ilosc8, 
            		kwota7, 
            		kwota8, 
            		kwota9,
            		isLastPacket);
    }

    /**
     * Ta metoda ustawia obiekt w tryb przesylki rabatu
     * @param nazwa_rabatu
     * @param wartosc_rabatu
     * @throws ETangoDataProcessException 
     */
    public TDType_k_ReceiptReportEx01(String nazwa_rabatu, int wartosc_rabatu) throws ETangoDataProcessException
      {
    		// A discount is never the final packet.
    		isLastPacket=false;
    		result=new TDType_k_Receipt_Rabate(nazwa_rabatu,wartosc_rabatu);
      }
    
	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE type)
	  {
		// There is no per-type logic here. Unsupported types behave however the delegate handles
		// them.
		return result.getPacket(type);
	  }

	@Override
	public boolean isLastPacket()
	  {
		return isLastPacket;
	  }
  }
