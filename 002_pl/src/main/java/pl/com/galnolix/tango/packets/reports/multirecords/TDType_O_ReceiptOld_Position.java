/*
 * Builds one O-layout position record for output only. The constructor stores the values and
 * renders the 77-character serial form once to check that each value fits its column. getPacket
 * then renders the serial or FTP form on request.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_O_ReceiptOld_Position implements ITangoResult {

	private final String D = "D";
	private final String Typ_zadania = "O";

	public final int Typ_pozycji;
	public final String Kod_towaru;
	public final String Nazwa;
	public final String Stawka_PTU;
	public final int Precyzja;
	public final double Ilosc;
	public final double Cena;
	public final double Wartosc_z_rabatem;

	/**
	 * Fixed at false, and getPacket also passes a literal false, so this record is never flagged
	 * as last.
	 */
	private final boolean isLastPacket = false;
	/**
	 * Body width is 1+1+1+18+18+1+1+10+10+10 = 71; the 77 checked is the length of the
	 * createPacket output, six more.
	 */
	private final int packetLenght = 77;

	/**
	 * Konstruktor obiektu w sytuacji tworzenia pakietu z danych przeslanych
	 * bezposrednio.
	 * 
	 * @param typ_pozycji
	 * @param kod_towaru
	 * @param stawka_PTU
	 * @param precyzja
	 * @param ilosc
	 * @param cena
	 * @param wartosc_z_rabatem
	 * 
	 * @throws ETangoDataProcessException
	 */
	public TDType_O_ReceiptOld_Position(int typ_pozycji, String kod_towaru,
			String stawka_PTU, int precyzja, double ilosc,
			double cena, double wartosc_z_rabatem)
			throws ETangoDataProcessException {

		Typ_pozycji = typ_pozycji;
		Kod_towaru = kod_towaru;
		// Nazwa has no constructor argument and is always empty, so it is written as 18 spaces in
		// the serial form and as an empty field in the FTP form.
		Nazwa = new String();
		Stawka_PTU = stawka_PTU;
		Precyzja = precyzja;
		Ilosc = ilosc;
		Cena = cena;
		Wartosc_z_rabatem = wartosc_z_rabatem;

		/*
		 * Sprawdzenie dlugosci pakietu.
		 */

		if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
			// Fails if Kod_towaru exceeds 18 characters, Stawka_PTU exceeds 1, Typ_pozycji or
			// Precyzja fall outside 0-9, or a rounded amount needs more than 10 characters.
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
		}
	}

	/**
	 * Funkcja konstruuje pakiet z danych w formie odpowiedniej dla danego
	 * medium transmisji danych.
	 * 
	 * @return TTangoPacket
	 */
	@Override
	public TTangoPacket getPacket(TANGO_TYPE medium) {

		if (medium == TANGO_TYPE.SERIAL_PORT) {

			// Ilosc, Cena and Wartosc_z_rabatem lose their fractions under %10.0f, so 0.4 is
			// written as '         0'.
			String packetString = String
					.format("%s%s%1d%18s%18s%1s%1d%10.0f%10.0f%10.0f",
							this.D, this.Typ_zadania, this.Typ_pozycji,
							this.Kod_towaru, this.Nazwa, this.Stawka_PTU,
							this.Precyzja, this.Ilosc, this.Cena,
							this.Wartosc_z_rabatem);

			return new TTangoPacket(TTangoTools.createPacket(packetString, false));

		} else if (medium == TANGO_TYPE.FTP_MANAGER) {

			String packetString = String
					.format("%s;%d;%s;%s;%s;%d;%.0f;%.0f;%.0f;",
							this.Typ_zadania, this.Typ_pozycji,
							this.Kod_towaru, this.Nazwa, this.Stawka_PTU,
							this.Precyzja, this.Ilosc, this.Cena,
							this.Wartosc_z_rabatem);

			return new TTangoPacket(packetString, false);
		}

		// Unhandled media yield a no-argument TTangoPacket.
		return new TTangoPacket();
	}

	/**
	 * Zwraca znacznik ostatniego pakietu.
	 */
	@Override
	public boolean isLastPacket() {
		return this.isLastPacket;
	}
}
