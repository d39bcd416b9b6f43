/*
 * Collects the fields printed on one goods label through setters, then writes them with fill into
 * a JSONObject as strings. Text fields go through TTools.convertPl from the UTF8 to the WINDOWS
 * Polish charset. Prices are formatted with a two-decimal pattern and a comma separator, dates as
 * day.month.year, and integers as plain decimal text. The barcode gets a one-letter prefix chosen
 * by its length. Stock level and the auto-label flag are only read back through getters and never
 * reach the JSON.
 */
package pl.com.galnolix.pcm72.kkserwer;

import org.json.JSONObject;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPolaEtykietkiTowaru {
	
	private String nazwa = "";
	private String nazwaSkr = "";
	private String kodKresk = "";         // potrzebuje kategorii !
	private INumber cenaDet = TNumbersFactory.ZERO;
	private INumber cenaHurt = TNumbersFactory.ZERO;
	private INumber cenaNoc = TNumbersFactory.ZERO;
	private INumber cenaDod = TNumbersFactory.ZERO;
	private INumber cenaZak = TNumbersFactory.ZERO;
	private String opis1 = "";
	private String opis2 = "";
	private String opis3 = "";
	private String opis4 = "";
	private String dostawcaNazwaSkr = "";
	private String dostawcaKod = "";
	/**
	 * Both dates start from TDateTimeFactory.createDateTime() and keep that value unless a setter
	 * replaces them.
	 */
	private IDateTime dataBiez = TDateTimeFactory.createDateTime();
	private IDateTime dataDok = TDateTimeFactory.createDateTime();
	private int terminWazn = 0;
	private String jm = "";
	private INumber cenaZa = TNumbersFactory.ZERO;
	private INumber cenaZaHurt = TNumbersFactory.ZERO;
	private INumber cenaZaNoc = TNumbersFactory.ZERO;
	private String  producentNazwaSkr = "";
	private String  producentKod = "";
	private String  pkwiu = "";
	private String  sww = "";
	
	private String  notatki = "";

	private INumber cenaWEuro = TNumbersFactory.ZERO;
	private INumber kursEuro = TNumbersFactory.ZERO;
	
	private String opisPartii1 = "";
	private String opisPartii2 = "";
	private String opisPartii3 = "";

	private String nrDoc = "";
	private String nrFaktury = "";

	/**
	 * Defaults to 1, unlike the numeric fields that start at zero, so a label filled without
	 * setting it still reports one piece.
	 */
	private int iloscTowaru = 1;
	/**
	 * Not written by fill; callers read it through getStanTowaru.
	 */
	private INumber stanTowaru = TNumbersFactory.ZERO;
	/**
	 * Exposed as setBezAutoEtykiet/getBezAutoEtykiet and, like stanTowaru, kept out of the JSON.
	 */
	private int locBezAutoEtykiet = 0;

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	public void setNazwaSkr(String nazwaSkr) {
		this.nazwaSkr = nazwaSkr;
	}

	/**
	 * Stored as given; a null value makes fill throw NullPointerException at the first length
	 * check.
	 */
	public void setKodKresk(String kodKresk) {
		this.kodKresk = kodKresk;
	}

	public void setCenaDet(INumber cenaDet) {
		this.cenaDet = cenaDet;
	}

	public INumber getCenaDet() {
		return cenaDet;
	}

	public void setStanTowaru(INumber stanTowaru) {
		this.stanTowaru = stanTowaru;
	}

	public INumber getStanTowaru() {
		return stanTowaru;
	}


	public void setBezAutoEtykiet(int locBezAutoEtykiet) {
		this.locBezAutoEtykiet = locBezAutoEtykiet;
	}

	public int getBezAutoEtykiet() {
		return locBezAutoEtykiet;
	}

	public void setCenaHurt(INumber cenaHurt) {
		this.cenaHurt = cenaHurt;
	}

	public void setCenaNoc(INumber cenaNoc) {
		this.cenaNoc = cenaNoc;
	}

	public void setCenaDod(INumber cenaDod) {
		this.cenaDod = cenaDod;
	}

	public void setCenaZak(INumber cenaZak) {
		this.cenaZak = cenaZak;
	}

	public void setOpis1(String opis1) {
		this.opis1 = opis1;
	}

	public void setOpis2(String opis2) {
		this.opis2 = opis2;
	}

	public void setOpis3(String opis3) {
		this.opis3 = opis3;
	}

	public void setOpis4(String opis4) {
		this.opis4 = opis4;
	}

	public void setDostawcaNazwaSkr(String dostawcaNazwaSkr) {
		this.dostawcaNazwaSkr = dostawcaNazwaSkr;
	}

	public void setDostawcaKod(String dostawcaKod) {
		this.dostawcaKod = dostawcaKod;
	}

	public void setDataBiez(IDateTime dataBiez) {
		this.dataBiez = dataBiez;
	}

	public void setDataDok(IDateTime dataDok) {
		this.dataDok = dataDok;
	}

	public void setTerminWazn(int terminWazn) {
		this.terminWazn = terminWazn;
	}

	public void setJm(String jm) {
		this.jm = jm;
	}

	public void setCenaZa(INumber cenaZa) {
		this.cenaZa = cenaZa;
	}

	public void setCenaZaHurt(INumber cenaZaHurt) {
		this.cenaZaHurt = cenaZaHurt;
	}

	public void setCenaZaNoc(INumber cenaZaNoc) {
		this.cenaZaNoc = cenaZaNoc;
	}

	public void setProducentNazwaSkr(String producentNazwaSkr) {
		this.producentNazwaSkr = producentNazwaSkr;
	}

	public void setProducentKod(String producentKod) {
		this.producentKod = producentKod;
	}

	public void setPkwiu(String pkwiu) {
		this.pkwiu = pkwiu;
	}

	public void setSww(String sww) {
		this.sww = sww;
	}

	public void setNotatki(String notatki) {
		this.notatki = notatki;
	}

	public void setCenaWEuro(INumber cenaWEuro) {
		this.cenaWEuro = cenaWEuro;
	}

	public void setKursEuro(INumber kursEuro) {
		this.kursEuro = kursEuro;
	}

	public void setOpisPartii1(String opisPartii1) {
		this.opisPartii1 = opisPartii1;
	}

	public void setOpisPartii2(String opisPartii2) {
		this.opisPartii2 = opisPartii2;
	}

	public void setOpisPartii3(String opisPartii3) {
		this.opisPartii3 = opisPartii3;
	}

	public void setNrDoc(String nrDoc) {
		this.nrDoc = nrDoc;
	}

	public void setNrFaktury(String nrFaktury) {
		this.nrFaktury = nrFaktury;
	}

	public void setIloscTowaru(int iloscTowaru) {
		this.iloscTowaru = iloscTowaru;
	}

	/**
	 * Puts every label key into the caller's object and returns that same object; JSONObject.put
	 * replaces any value already under a key of the same name, and the object must not be null.
	 */
	public JSONObject fill(JSONObject object) {
		object.put("nazwa", TTools.convertPl(nazwa, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("nazwa_skr", TTools.convertPl(nazwaSkr, PlCharSet.UTF8, PlCharSet.WINDOWS));
		// The prefix depends only on length: 13 characters give A, 8 give B, 12 give C, 6 give D,
		// and any other length keeps 0. For example, a 13-digit code 5901234123457 is sent as
		// A5901234123457, and a 10-digit code becomes 0 followed by the digits.
		String sBC = "0";
		if (kodKresk.length() == 13) {
			sBC = "A";
		}else
		if (kodKresk.length() == 8) {
			sBC = "B";
		}else
		if (kodKresk.length() == 12) {
			sBC = "C";
		}else
		if (kodKresk.length() == 6) {
			sBC = "D";
		}
		object.put("kod_kresk", sBC+kodKresk);
		// The dot from the 0.00 pattern is swapped for a comma, so a price formatted as 12.50 is
		// sent as 12,50; every price field below uses the same conversion.
		object.put("cena_det", cenaDet.toStringFormatted("0.00").replace(".", ","));
		object.put("cena_hurt", cenaHurt.toStringFormatted("0.00").replace(".", ","));
		object.put("cena_noc", cenaNoc.toStringFormatted("0.00").replace(".", ","));
		object.put("cena_dod", cenaDod.toStringFormatted("0.00").replace(".", ","));
		object.put("cena_zak", cenaZak.toStringFormatted("0.00").replace(".", ","));
		// Only opis_1 and opis_2 are written here; opis_3 and opis_4 follow after the code fields
		// further down, which does not matter for a JSON object but matters when reading the list.
		object.put("opis_1", TTools.convertPl(opis1, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("opis_2", TTools.convertPl(opis2, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("dostawca_ns", TTools.convertPl(dostawcaNazwaSkr, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("dostawca_kod", TTools.convertPl(dostawcaKod, PlCharSet.UTF8, PlCharSet.WINDOWS));
		// Only day, month and four-digit year are written; any time of day held by the value is
		// dropped.
		object.put("data_biez", dataBiez.toStringFormatted("dd.MM.yyyy"));
		object.put("data_dok", dataDok.toStringFormatted("dd.MM.yyyy"));
		object.put("termin_wazn", Integer.toString(terminWazn));
		object.put("jm", TTools.convertPl(jm, PlCharSet.UTF8, PlCharSet.WINDOWS));
		// The key ends in an underscore, and consumers must use this exact spelling to find the
		// value.
		object.put("cena_za_", cenaZa.toStringFormatted("0.00").replace(".", ","));
		object.put("cena_za_hurt", cenaZaHurt.toStringFormatted("0.00").replace(".", ","));
		object.put("cena_za_noc", cenaZaNoc.toStringFormatted("0.00").replace(".", ","));
		object.put("producent_ns", TTools.convertPl(producentNazwaSkr, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("producent_kod", TTools.convertPl(producentKod, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("pkwiu", TTools.convertPl(pkwiu, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("sww", TTools.convertPl(sww, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("opis_3", TTools.convertPl(opis3, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("opis_4", TTools.convertPl(opis4, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("notatki", TTools.convertPl(notatki, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("cena_w_euro", cenaWEuro.toStringFormatted("0.00").replace(".", ","));
		// The exchange rate passes through the same two-decimal price format, so it carries no
		// more than two decimal places.
		object.put("kurs_euro", kursEuro.toStringFormatted("0.00").replace(".", ","));
		object.put("opis_partii_1", TTools.convertPl(opisPartii1, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("opis_partii_2", TTools.convertPl(opisPartii2, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("opis_partii_3", TTools.convertPl(opisPartii3, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("nr_doc", TTools.convertPl(nrDoc, PlCharSet.UTF8, PlCharSet.WINDOWS));
		object.put("nr_faktury", TTools.convertPl(nrFaktury, PlCharSet.UTF8, PlCharSet.WINDOWS));
		// Sent as text, matching termin_wazn, rather than as a JSON number.
		object.put("ilosc_towaru", Integer.toString(iloscTowaru));
		return object;
	}
}
