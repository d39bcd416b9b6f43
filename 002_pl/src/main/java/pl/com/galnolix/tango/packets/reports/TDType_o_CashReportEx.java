/*
 * Holds the figures of one cash report answer and renders them as a packet for a serial link or
 * for an FTP manager exchange. The constructor stores every value, then builds the serial form
 * once and compares its length with packetLenght. A value too wide for its fixed-width field is
 * therefore rejected when the object is built, not when it is sent. getPacket holds both wire
 * layouts.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_o_CashReportEx implements ITangoResult {

	/**
	 * Leading marker and task letter; only the serial form starts with D, while the FTP form
	 * starts with the task letter.
	 */
	final private String D = "D";
	final private String Typ_zadania = "o";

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
	/**
	 * Always empty, so it adds ten spaces to the serial form and an empty column to the FTP form.
	 */
	public final String Zarezerwowane;

	private final boolean isLastPacket = true;
	/**
	 * Expected length of the serial packet string; the constructor throws when the built packet
	 * differs.
	 */
	private final int packetLenght = 429;

	public TDType_o_CashReportEx(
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
		final double Wyplaty_EUR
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
        // The length check below calls getPacket, which reads every field, so it must stay after
        // all assignments.
        this.Zarezerwowane = "";
				
		// Widths in the format are minimums. An amount with more digits than its field, such as 11
		// digits in a 10-wide field, or a sign string of another length changes the total length
		// and raises EXCEPTION_0E. A null sign prints as the word null.
		if ( packetLenght != this.getPacket( ITangoEngine.TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() ) throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E );
	}

	@Override
	public TTangoPacket getPacket( final ITangoEngine.TANGO_TYPE connectionType ) {
		if( connectionType == ITangoEngine.TANGO_TYPE.SERIAL_PORT ) {

			// Fixed-width layout: D, the task letter and the sign, then right-aligned integers.
			// Paragony_anulowane to Rabaty2 and Ilość are 10 wide, the other amounts 20 wide, and
			// ten spaces close it. %.0f rounds half up, so 12.5 prints as 13 padded to 20
			// characters.
			final String msg = String.format(
					"%s%s%s%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%10.0f%10.0f%10.0f%10.0f%20.0f%20.0f%20.0f%10.0f%20.0f%20.0f%20.0f%20.0f%10s",
					D,
					Typ_zadania,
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
					Zarezerwowane
			);

			// createPacket wraps the raw message, and the constructor's length check measures this
			// wrapped result.
			return new TTangoPacket( TTangoTools.createPacket( msg, isLastPacket ) );

		} else if( connectionType == ITangoEngine.TANGO_TYPE.FTP_MANAGER ) {

			// Semicolon-separated form with no padding and no D marker; it ends in ;; because the
			// reserved text is empty.
			final String msg = String.format(
					"%s;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%s;",
					Typ_zadania,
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
					Zarezerwowane
			);

			return new TTangoPacket( msg, isLastPacket );
		}

		// Any other connection type yields an empty packet rather than an exception.
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket() { return isLastPacket; }

}
