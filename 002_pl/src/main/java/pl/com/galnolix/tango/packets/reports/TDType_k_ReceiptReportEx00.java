package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_EndEx00;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_Position;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_PositionWithShortCode;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_Rabate;

/**
 * Wrapper that chooses one receipt record kind per constructor and passes packet building on to
 * it. Only the receipt-end constructor can mark the packet as last.
 */
public class TDType_k_ReceiptReportEx00 implements ITangoResult
  {
		private ITangoResult result;
	  private final boolean isLastPacket;
 
    /**
     * Ta metoda ustawia obiekt w tryb przesy³ki elementu rachunku
     * @param Pozycja - numer pozycji informowanej 
     * @param EAN - kod towaru
     * @param nazwa_towaru
     * @param ilosc - iloœc sprzedanego towaru w jendnostce miary (sztuki lub kilogramy)
     * @param cena_jednostkowa
     * @param rabat
     * @param wartosc_sumy_netto - wiersza
     * @throws ETangoDataProcessException 
     */
    public TDType_k_ReceiptReportEx00(int Pozycja,
                String EAN,
                String nazwa_towaru,
                int ilosc,
                double cena_jednostkowa,
                double rabat,
                double wartosc_sumy_netto) throws ETangoDataProcessException
      {
    	// Receipt lines are never the final packet, so more records must follow them.
    	isLastPacket=false;
    	// Any ETangoDataProcessException raised while building the delegate leaves this object
    	// unconstructed.
    	result=new TDType_k_Receipt_Position(Pozycja,EAN,nazwa_towaru,ilosc,cena_jednostkowa,rabat,wartosc_sumy_netto);
      }
    
    /**
     * Ta metoda ustawia obiekt w tryb przesy³ki elementu rachunku
     * @param Pozycja - numer pozycji informowanej 
     * @param EAN - kod towaru
     * @param nazwa_towaru
     * @param ilosc - iloœc sprzedanego towaru w jendnostce miary (sztuki lub kilogramy)
     * @param cena_jednostkowa
     * @param rabat
     * @param wartosc_sumy_netto - wiersza
     * @param kod_krotki
     * @throws ETangoDataProcessException 
     */
    public TDType_k_ReceiptReportEx00(int Pozycja,
                String EAN,
                String nazwa_towaru,
                int ilosc,
                double cena_jednostkowa,
                double rabat,
                double wartosc_sumy_netto,
                int kod_krotki) throws ETangoDataProcessException
    {
    	// Same as the plain line variant, but the record also carries kod_krotki.
    	isLastPacket=false;
    	result=new TDType_k_Receipt_PositionWithShortCode(Pozycja,EAN,nazwa_towaru,ilosc,cena_jednostkowa,rabat,wartosc_sumy_netto,kod_krotki);
    }
    
    /**
     * Ta metoda ustawia obiekt w tryb przesylki zakonczenia rachunku
     * @param isLastPacket - czy jest to ostatnia przesylka
     * @throws ETangoDataProcessException
     */
    public TDType_k_ReceiptReportEx00(int Numer_dokumentu,
    		double kwota1,
    		double kwota2,
    		String tekst1,
    		String tekst2,
    		String tekst3,
    		String tekst4,
    		String tekst5,
    		double kwota3,
    		double kwota4,
    		double kwota5,
    		double kwota6,
    		double kwota7,
    		double kwota8,
    		double kwota9,
    		double kwota10,
    		double kwota11,
    		double kwota12,
    		boolean isLastPacket) throws ETangoDataProcessException
      {
    		// The same flag goes into the delegate and is also kept here, so isLastPacket()
    		// matches what the delegate's packet was built with.
    		this.isLastPacket=isLastPacket;
    		result=new TDType_k_Receipt_EndEx00(Numer_dokumentu,
            		kwota1,
            		kwota2,
            		tekst1,
            		tekst2,
            		tekst3,
            		tekst4,
            		tekst5,
            		kwota3,
            		kwota4,
            		kwota5,
            		kwota6,
            		kwota7,
            		kwota8,
            		kwota9,
            		kwota10,
            		kwota11,
            		kwota12,
            		isLastPacket);
      }
    /**
     * Ta metoda ustawia obiekt w tryb przesylki rabatu
     * @param nazwa_rabatu
     * @param wartosc_rabatu - ten rabat jest dodawany do rabatów dotychczas odnotowanych
     * @throws ETangoDataProcessException
     */
    public TDType_k_ReceiptReportEx00(String nazwa_rabatu, int wartosc_rabatu) throws ETangoDataProcessException
      {
    	// A discount record is never final. The int wartosc_rabatu gives whole units only.
    	isLastPacket=false;
    	result=new TDType_k_Receipt_Rabate(nazwa_rabatu,wartosc_rabatu);
      }
    
    /**
     * Both the packet content and its format for each transport come entirely from the chosen
     * delegate.
     */
    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE type)
      {
        return result.getPacket(type);
      }

    @Override
    public boolean isLastPacket()
      {
        // This is false for line and discount records and equals the constructor argument for the
        // end record.
        return isLastPacket;
      }
  }
