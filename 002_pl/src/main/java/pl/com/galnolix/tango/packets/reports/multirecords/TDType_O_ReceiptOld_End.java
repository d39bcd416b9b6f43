/*
 * Builds the closing record of a receipt in the O layout. It has Typ_pozycji fixed at 4, followed
 * by Liczba_pozycji, Numer_paragonu, the date, time, cashier and till text fields, and seven
 * double amounts from Wartosc to Zwrot_gotowki. Only construction from values is provided: the
 * constructor stores the fields and renders the serial form once to reject any value wider than
 * its column. getPacket then renders either a 126-character serial packet or a ';'-separated FTP
 * line.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_O_ReceiptOld_End implements ITangoResult {

	private final String D = "D";
	private final String Typ_zadania = "O";
	/**
	 * The constant 4 is written into the one-digit column after the O in both forms; unlike the
	 * other fields, it is not a constructor argument.
	 */
	public final int Typ_pozycji = 4;

	public final int Liczba_pozycji;
	public final double Numer_paragonu;
	public final String Data_wystawienia;
	public final String Czas_wystawienia;
	public final String Numer_kasjera;
	public final String Nazwa_kasjera;
	public final String Numer_kasy;
	public final String Znak_wartosci_paragonu;
	public final double Wartosc;
	public final double Platnosc_gotowka;
	public final double Platnosc_czekiem;
	public final double Platnosc_karta_kredytowa;
	public final double Platnosc_talonem;
	public final double Kredyt;
	public final double Zwrot_gotowki;

	private final boolean isLastPacket;
	/**
	 * Body width is 1+1+1+3+10+8+4+1+18+2+1+7*10 = 120; the checked 126 is the length of the
	 * createPacket output, six more.
	 */
	private final int packetLenght = 126;

	/**
	 * Konstruktor obiektu w sytuacji tworzenia pakietu z danych przeslanych
	 * bezposrednio.
	 * 
	 * @param liczba_pozycji
	 * @param numer_paragonu
	 * @param data_wystawienia
	 * @param czas_wystawienia
	 * @param numer_kasjera
	 * @param nazwa_kasjera
	 * @param numer_kasy
	 * @param znak_wartosci_paragonu
	 * @param wartosc
	 * @param platnosc_gotowka
	 * @param platnosc_czekiem
	 * @param platnosc_karta_kredytowa
	 * @param platnosc_talonem
	 * @param kredyt
	 * @param zwrot_gotowki
	 * @param isLastPacket
	 * 
	 * @throws ETangoDataProcessException
	 */
	public TDType_O_ReceiptOld_End(int liczba_pozycji, double numer_paragonu,
			String data_wystawienia, String czas_wystawienia,
			String numer_kasjera, String nazwa_kasjera, String numer_kasy,
			String znak_wartosci_paragonu, double wartosc,
			double platnosc_gotowka, double platnosc_czekiem,
			double platnosc_karta_kredytowa, double platnosc_talonem,
			double kredyt, double zwrot_gotowki, boolean isLastPacket)
			throws ETangoDataProcessException {

		// Fields are assigned before the check, which reads them through getPacket.
		Liczba_pozycji = liczba_pozycji;
		Numer_paragonu = numer_paragonu;
		Data_wystawienia = data_wystawienia;
		Czas_wystawienia = czas_wystawienia;
		Numer_kasjera = numer_kasjera;
		Nazwa_kasjera = nazwa_kasjera;
		Numer_kasy = numer_kasy;
		Znak_wartosci_paragonu = znak_wartosci_paragonu;
		Wartosc = wartosc;
		Platnosc_gotowka = platnosc_gotowka;
		Platnosc_czekiem = platnosc_czekiem;
		Platnosc_karta_kredytowa = platnosc_karta_kredytowa;
		Platnosc_talonem = platnosc_talonem;
		Kredyt = kredyt;
		Zwrot_gotowki = zwrot_gotowki;

		this.isLastPacket = isLastPacket;

		/*
		 * Sprawdzenie dlugosci pakietu.
		 */

		if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
			// Fails on any overflow, for example Liczba_pozycji above 999 under %3d,
			// Data_wystawienia over 8 or Czas_wystawienia over 4 characters, Nazwa_kasjera over
			// 18, Numer_kasy over 2, a Numer_kasjera or Znak_wartosci_paragonu longer than 1, or
			// an amount whose rounded form needs more than 10 characters.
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

			// Numer_paragonu and all seven amounts use %10.0f, so fractions are rounded away; a
			// Wartosc of 12.5 is written as '        13'.
			String packetString = String
					.format("%s%s%1d%3d%10.0f%8s%4s%1s%18s%2s%1s%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f",
							this.D, this.Typ_zadania, this.Typ_pozycji,
							this.Liczba_pozycji, this.Numer_paragonu,
							this.Data_wystawienia, this.Czas_wystawienia,
							this.Numer_kasjera, this.Nazwa_kasjera,
							this.Numer_kasy, this.Znak_wartosci_paragonu,
							this.Wartosc, this.Platnosc_gotowka,
							this.Platnosc_czekiem, this.Platnosc_karta_kredytowa,
							this.Platnosc_talonem, this.Kredyt,
							this.Zwrot_gotowki);

			// createPacket combines the body with the last-packet flag.
			return new TTangoPacket(TTangoTools.createPacket(packetString,
					this.isLastPacket));

		} else if (medium == TANGO_TYPE.FTP_MANAGER) {

			// FTP form starts with 'O;' and writes every value unpadded, each followed by ';', so
			// column widths are not enforced.
			String packetString = String
					.format("%s;%d;%d;%.0f;%s;%s;%s;%s;%s;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;",
							this.Typ_zadania, this.Typ_pozycji,
							this.Liczba_pozycji, this.Numer_paragonu,
							this.Data_wystawienia, this.Czas_wystawienia,
							this.Numer_kasjera, this.Nazwa_kasjera,
							this.Numer_kasy, this.Znak_wartosci_paragonu,
							this.Wartosc, this.Platnosc_gotowka,
							this.Platnosc_czekiem, this.Platnosc_karta_kredytowa,
							this.Platnosc_talonem, this.Kredyt,
							this.Zwrot_gotowki);

			return new TTangoPacket(packetString, this.isLastPacket);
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
