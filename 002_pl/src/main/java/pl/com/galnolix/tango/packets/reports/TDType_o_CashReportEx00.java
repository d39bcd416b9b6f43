/*
 * Extended cash report answer with the #00 subtype. It carries the same amounts as
 * TDType_o_CashReportEx plus Przelew, Konto_klienta and two more reserved columns. The constructor
 * assigns all fields, renders the serial packet, and throws EXCEPTION_0E unless its length equals
 * packetLenght, so any value too wide for its field fails at once. getPacket picks the serial or
 * FTP layout by connection type and otherwise returns an empty packet.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_o_CashReportEx00 implements ITangoResult {

	final private String D = "D";
	final private String Typ_zadania = "o";
	/**
	 * Subtype written right after the task letter in both layouts; in the FTP form no separator
	 * divides them, giving o#00.
	 */
	final private String Podtyp_zadania = "#00";

	public final String Znak_wartosci_gotowki;
	public final double Gotowka;
	public final double Czeki;
	public final double Karty_kredytowe;
	public final double Kredyt;
	public final double Talony;
	public final double Zwroty;
	public final double Wplaty;
	public final double Wyplaty;
	public final double Storno;
	public final double Rabaty;
	public final double Narzuty;
	public final double Paragony_anulowane;
	public final double Storno_ilosc;
	public final double Rabaty1;
	public final double Rabaty2;
	public final double Rabaty3;
	public final double Rabaty4;
	public final double Paragony_anulowane_wartosc;
	public final double Ilość;
	public final double Stan1;
	public final double Stan2;
	public final double Wplaty_EUR;
	public final double Wyplaty_EUR;
	public final String Zarezerwowane;
	public final double Przelew;
	public final double Konto_klienta;
	public final String Zarezerwowane2;
	public final String Zarezerwowane3;

	private final boolean isLastPacket = true;
	/**
	 * Expected serial packet length: 83 more than the 429 of TDType_o_CashReportEx, which matches
	 * the three subtype characters plus four added 20-wide columns.
	 */
	private final int packetLenght = 512;

	public TDType_o_CashReportEx00(
		final String Znak_wartosci_gotowki,
		final double Gotowka,
		final double Czeki,
		final double Karty_kredytowe,
		final double Kredyt,
		final double Talony,
		final double Zwroty,
		final double Wplaty,
		final double Wyplaty,
		final double Storno,
		final double Rabaty,
		final double Narzuty,
		final double Paragony_anulowane,
		final double Storno_ilosc,
		final double Rabaty1,
		final double Rabaty2,
		final double Rabaty3,
		final double Rabaty4,
		final double Paragony_anulowane_wartosc,
		final double Ilosc,
		final double Stan1,
		final double Stan2,
		final double Wplaty_EUR,
		final double Wyplaty_EUR,
        final double Przelew,
        final double Konto_klienta
	) throws ETangoDataProcessException {
		this.Znak_wartosci_gotowki = Znak_wartosci_gotowki;
        this.Gotowka = Gotowka;
        this.Czeki = Czeki;
        this.Karty_kredytowe = Karty_kredytowe;
        this.Kredyt = Kredyt;
        this.Talony = Talony;
        this.Zwroty = Zwroty;
        this.Wplaty = Wplaty;
        this.Wyplaty = Wyplaty;
        this.Storno = Storno;
        this.Rabaty = Rabaty;
        this.Narzuty = Narzuty;
        this.Paragony_anulowane = Paragony_anulowane;
        this.Storno_ilosc = Storno_ilosc;
        this.Rabaty1 = Rabaty1;
        this.Rabaty2 = Rabaty2;
        this.Rabaty3 = Rabaty3;
        this.Rabaty4 = Rabaty4;
        this.Paragony_anulowane_wartosc = Paragony_anulowane_wartosc;
        this.Ilość = Ilosc;
        this.Stan1 = Stan1;
        this.Stan2 = Stan2;
        this.Wplaty_EUR = Wplaty_EUR;
        this.Wyplaty_EUR = Wyplaty_EUR;
        // The three reserved strings stay empty, so they give only padding spaces in the serial
        // form and empty columns in the FTP form.
        this.Zarezerwowane = new String();
        this.Przelew = Przelew;
        this.Konto_klienta = Konto_klienta;
        this.Zarezerwowane2 = new String();
        this.Zarezerwowane3 = new String();
		
		// Runs after every assignment because getPacket reads all fields. A sign string of another
		// length, or an amount with more digits than its width, changes the length and throws.
		if( packetLenght != this.getPacket( ITangoEngine.TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() ) throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E );
	}

	@Override
	public TTangoPacket getPacket( final ITangoEngine.TANGO_TYPE connectionType ) {
		if( connectionType == ITangoEngine.TANGO_TYPE.SERIAL_PORT ) {

			// Here the 10-wide fields (Paragony_anulowane to Rabaty2, and Ilość) are
			// left-justified with %-10.0f, so 7 becomes 7 followed by nine spaces. The 20-wide
			// amounts stay right-aligned, and the reserved strings pad to 10, 20 and 20 spaces.
			final String msg = String.format(
					"%s%s%s%s%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%-10.0f%-10.0f%-10.0f%-10.0f%20.0f%20.0f%20.0f%-10.0f%20.0f%20.0f%20.0f%20.0f%10s%20.0f%20.0f%20s%20s",
					D,
					Typ_zadania,
					Podtyp_zadania,
					Znak_wartosci_gotowki,
					Gotowka,
					Czeki,
					Karty_kredytowe,
					Kredyt,
					Talony,
					Zwroty,
					Wplaty,
					Wyplaty,
					Storno,
					Rabaty,
					Narzuty,
					Paragony_anulowane,
					Storno_ilosc,
					Rabaty1,
					Rabaty2,
					Rabaty3,
					Rabaty4,
					Paragony_anulowane_wartosc,
					Ilość,
					Stan1,
					Stan2,
					Wplaty_EUR,
					Wyplaty_EUR,
					Zarezerwowane,
                    Przelew,
                    Konto_klienta,
                    Zarezerwowane2,
                    Zarezerwowane3
			);

			// createPacket wraps the raw message, and the constructor's length check measures this
			// wrapped form.
			return new TTangoPacket( TTangoTools.createPacket( msg, isLastPacket ) );

		} else if( connectionType == ITangoEngine.TANGO_TYPE.FTP_MANAGER ) {

			// FTP layout with semicolons and no padding. Przelew and Konto_klienta follow the
			// first reserved column, and the two trailing empty reserved values leave ;;; after
			// Konto_klienta.
			final String msg = String.format(
					"%s%s;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%s;%.0f;%.0f;%s;%s;",
					Typ_zadania,
					Podtyp_zadania,
					Znak_wartosci_gotowki,
					Gotowka,
					Czeki,
					Karty_kredytowe,
					Kredyt,
					Talony,
					Zwroty,
					Wplaty,
					Wyplaty,
					Storno,
					Rabaty,
					Narzuty,
					Paragony_anulowane,
					Storno_ilosc,
					Rabaty1,
					Rabaty2,
					Rabaty3,
					Rabaty4,
					Paragony_anulowane_wartosc,
					Ilość,
					Stan1,
					Stan2,
					Wplaty_EUR,
					Wyplaty_EUR,
                    Zarezerwowane,
					Przelew,
					Konto_klienta,
					Zarezerwowane2,
					Zarezerwowane3
			);

			return new TTangoPacket( msg, isLastPacket );
		}

		// Other connection types get an empty packet, not an exception.
		return new TTangoPacket();
	}

	/**
	 * Fixed to true, the same flag passed to createPacket and to TTangoPacket when the packet is
	 * built.
	 */
	@Override
	public boolean isLastPacket() { return isLastPacket; }

}
