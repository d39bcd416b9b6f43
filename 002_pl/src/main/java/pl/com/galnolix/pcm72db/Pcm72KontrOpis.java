/*
 * Maps rows of the KontrOpis table, keyed by KontrId and Znaczenie, where each row holds one text
 * value Tekst. The enum lists the Znaczenie codes, including the ranges 8000–9999 for address data
 * and 10000–19999 for card history. Static readers load one row, several codes for one KontrId, or
 * the latest card-history entry. TZdarzenieHistoriiKarty parses a history row's
 * semicolon-separated Tekst. store inserts or updates by the composite key, and usun deletes one
 * row. Adapters are released when freeResource is true.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class Pcm72KontrOpis extends SqlDbTable implements Cloneable {
	
	/**
	 * getWartosc gives the number stored in Znaczenie. Codes are not contiguous, and two pairs
	 * share values: znkoAdresMin and znkoMinKontrOpisDaneAdresowe are both 8000, and znkoAdresMax
	 * and znkoMaxKontrOpisDaneAdresowe are both 9999.
	 */
	public enum TPCMZnaczenieKontrOpis {
		znkoPolaczenieFTP(1),
		znkoKatalogLokalny(2),
		znkoKatalogZdalny(3),
		znkoSterownikEDI(4),
		znkoWiek(5),
		znkoKartaMatka(6),
		znkoNaszeKonto(7),
		znkoRezerwa8(8),
		znkoRezerwa9(9),
		znkoZweryfikowany(10),
		znkoOstTransakcja(11),
		znkoPierwTransakcja(12),
		znkoNieRuszony(13),
		znkoRezerwa14(14),
		znkoRezerwa15(15),
		znkoRezerwa16(16),
		znkoRezerwa17(17),
		znkoRezerwa18(18),
		znkoRezerwa19(19),
		znkoRezerwa20(20),
		znkoTekstDok1(21),
		znkoTekstDok2(22),
		znkoTekstDok3(23),
		znkoTekstDok4(24),
		znkoTekstDok5(25),
		znkoTekstDok6(26),
		znkoTekstDok7(27),
		znkoTekstDok8(28),
		znkoTekstDok9(29),
		znkoTekstDok10(30),
		znkoRodzajWysylki(63),
		znkoKurier(64),
		znkoZaPobraniem(65),
		znkoNrRozliczeniowy(66),
		znkoNrPrzesylki(67),
		znkoKosztDostawy(68),
		znkoKosztPobrania(69),
		znkoKodKraju(70),
		znkoOsobaKontaktowa(71),
		znkoTelKontaktowy(72),
		znkoEmailKontaktowy(73),
		znkoKomentarz(74),
		znkoUwagi(75),
		znkoNotatki(76),
		znkoTypDokFinansowego(77),
		znkoSklepIdWPodsieci(80),
		znkoNumerSklepuMPlatform(89),
		znkoEksportEdi(90),
		znkoImportEdi(91),
		znkoNumerObcySklepu(92),
		znkoSpecjalneBlokadyWSklepie(100),
		znkoOkresRozliczeniowy(102),
		znkoIloscAdresow(61),
		znkoDomyslnyAdres(62),
		znkoWojewodztwo(115),
		znkoPowiat(116),
		znkoGmina(117),
		znkoOpcje(118),
		znkoDataUrodzenia(119),
		znkoAdresMin(8000),
		znkoAdresMax(9999),
		znkoEkspPolaczenieFTP(106),
		znkoEkspKatalogLokalny(107),
		znkoEkspKatalogZdalny(108),
		znkoEkspSterownikEDI(109),
		znkoNieReplikowacDoPOS(122),
		znkoDostPlatnik(124),
		znkoOdbPlatnik(123),
		znkoNrSeryjnyCentraliMM(125),
		znkoCzynnyPodatnikUE(127),
		znkoCentralnyIdentyfikatorFlotowy(128),
		znkoCzynnyPodatnikNonUE(129),
		znkoCzynnyPodatnikVat(130),
		znkoBlokadaSprzedazy(131),
		znkoPotwierdzenieWSAD(132),
		znkoDataSprStatusuVat(133),
		znkoDataSprStatusuUE(134),
		znkoDataSprStatusuNonUE(135),
		znkoDomyslnieZobowDost(136),
		znkoDomyslnieZobowOdb(137),
		znkoDomyslnyNrKasyMPlatform(138),
		znkoPesel(139),
		znkoPracownik(140),
		znkoMinKontrOpisDaneAdresowe(8000),
		znkoMaxKontrOpisDaneAdresowe(9999),
		znkoMinHistoriiKarty(10000),
		znkoMaxHistoriiKarty(19999);
		
		private int locVal = 0;
		
		private TPCMZnaczenieKontrOpis(int val) {
			this.locVal = val;
		}
		
		public int getWartosc() {
			return this.locVal;
		}
	}
	
	/**
	 * Composite key that prepareParams uses for the existence probe and the update WHERE clause.
	 */
	private static String[] idFlds = new String[] {"KontrId", "Znaczenie"};
	private static String tblName = "KontrOpis";
	
	// konstruktor
	public Pcm72KontrOpis() {
		super();
		// ustawiamy puste pola
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72KontrOpis(UdrStruct data) {
		super();
		updateStructure(data);
	}

	public void setKontrId(int value) {
		super.setInteger("KontrId", value);
	}

	public int getKontrId() {
		return super.getInteger("KontrId");
	}

	public void setZnaczenie(int value) {
		super.setInteger("Znaczenie", value);
	}

	public int getZnaczenie() {
		return super.getInteger("Znaczenie");
	}

	public void setTekst(String value) {
		super.setString("Tekst", value);
	}

	public String getTekst() {
		return super.getString("Tekst");
	}

	private void updateStructure(UdrStruct data) {
		// tworzymy nowe elementy
		elements = new HashMap <> ();
		// przepisujemy dane
		putInteger("KontrId", data);
		putInteger("Znaczenie", data);
		putString("Tekst", data);
		// ustawiamy nową strukturę
		super.setChangeFlag();
	}
		
	/**
	 * Unlike KontoBankowe, no identity handling is needed because both key columns come from the
	 * caller. The probe matches on KontrId and Znaczenie together.
	 */
	public void store(boolean locate, ISqlDbResource dbAdapterForWrite, boolean freeResource) throws ESqlDbException {
		try {
			if(locate) {
				ArrayList params = prepareParams(true, idFlds);
				String sql = "select KontrId from " + tblName + " where KontrId = :dKontrId and Znaczenie = :dZnaczenie";
				boolean selectHasNext = (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbAdapterForWrite, sql, params, null, false) != null);
				// czy rekord istnieje
				if(selectHasNext) {
					// Empty date-field lists are passed because this table has no date column.
					sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					TSqlDbNamedFactory.write(dbAdapterForWrite, sql, params, "", false);
				}
				else {
					sql = prepareInsertSql(tblName, new String[0]);
					TSqlDbNamedFactory.write(dbAdapterForWrite, sql, prepareParams(false), "", false);
				}
			}
			else {
				String sql = prepareInsertSql(tblName, new String[0]);
				TSqlDbNamedFactory.write(dbAdapterForWrite, sql, prepareParams(false), "", false);
			}
			clearChangeFlag();
		}	
		finally {
			if(freeResource) {
				dbAdapterForWrite.release();
			}	
		}	
	}
	
	@Override
	public Object clone() {

		Pcm72KontrOpis result = new Pcm72KontrOpis();
		super.copyTo(result.elements);
		return result;
	}
	
	/**
	 * Returns null when no row matches. freeResource is handed straight to the read, so the
	 * factory does the release and exceptions are not rewrapped.
	 */
	public static Pcm72KontrOpis wczytaj(ISqlDbResource dbAdapter, 
										int kontrId, 
										int znaczenie, 
										boolean freeResource) throws ESqlDbException {

		Pcm72KontrOpis result = null;
		
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		String sql = "select * from " + tblName + " where KontrId = :dKontrId and Znaczenie = :dZnaczenie"; 
		params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
		params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
		UdrStruct data = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbAdapter, sql, params, null, freeResource);
		if(data != null) {
			result = new Pcm72KontrOpis(data);
		}
	
		return result;
	}

	/**
	 * The IN list is built by concatenating the integer codes. For example, znaczenia {21, 22}
	 * gives "Znaczenie in (21,22)", and only KontrId is bound as a parameter. Failures are
	 * rewrapped as ESqlDbException.
	 */
	public static ArrayList <Pcm72KontrOpis> wczytajWiele(ISqlDbResource dbAdapter, int kontrId, 
			int[] znaczenia, boolean freeResource) throws ESqlDbException {
		
		// przygotowuję wynik
		ArrayList <Pcm72KontrOpis> result = new ArrayList <Pcm72KontrOpis> ();
		
		try {
			// przygotowuję zapytanie
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			String sql = "select * from " + tblName + " where KontrId = :dKontrId and Znaczenie in (";
			for(int i = 0; i < znaczenia.length; i++) {
				// przecinek jeśli dalsze znaczenie
				if(i > 0) sql += ",";
				// dodaję znaczenia
				sql += Integer.toString(znaczenia[i]);
			}
			sql += ")";
			params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
			// wysyłam zapytanie
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbAdapter, sql, params, null, false);
			while(iter.next()) {
				result.add(new Pcm72KontrOpis(iter.getCurrentValue()));
			}
			// kończymy iterację
			iter.close();
		}
		catch(Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);			
		}
		finally {
			if(freeResource) dbAdapter.release();
		}

		return result;
	}

	//	Historia karty w uwagach
	public static class TZdarzenieHistoriiKarty {
		
		/**
		 * Defaults that stay in place when the parsed text has fewer fields.
		 */
		private IDateTime locDataZdarzenia = TDateTimeFactory.createDateTime();
		private String locNrKarty = "";
		private boolean locAktywna = false;
		private IDateTime locDataWaznosci = TDateTimeFactory.createDateTime();
		
		/**
		 * Fields are read by position: event timestamp in yyyyMMddHHmmssSSS form, card number,
		 * active flag (true only for "1"), and expiry timestamp cut to a date. String.split drops
		 * trailing empty strings, so "T;ABC;;" yields two elements and keeps locAktywna false and
		 * the default expiry. A malformed timestamp fails in TDateTimeFactory and propagates.
		 */
		public TZdarzenieHistoriiKarty(String txt) throws Exception {
			String reg = "[;]";
			String[] elems = txt.split(reg);
			if(elems.length > 0) {
				this.locDataZdarzenia = TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS", elems[0]);
			}
			if(elems.length > 1) {
				this.locNrKarty = elems[1];
			}
			if(elems.length > 2) {
				this.locAktywna = (elems[2].equalsIgnoreCase("1"));
			}
			if(elems.length > 3) {
				this.locDataWaznosci = TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS", elems[3]);
				this.locDataWaznosci = this.locDataWaznosci.asDateOnly();
			}
		}
	
		public IDateTime getDataZdarzenia() {
			return this.locDataZdarzenia;
		}

		public String getNrKarty() {
			return this.locNrKarty;
		}

		public boolean getAktywna() {
			return this.locAktywna;
		}

		public IDateTime getDataWaznosciKarty() {
			return this.locDataWaznosci;
		}
		
	}
	
	/**
	 * Reads history rows with Znaczenie in 10000–19999, highest code first. It returns the first
	 * entry whose card number differs from nrKarty, compared case-insensitively, or null when none
	 * differs. On the early return iter is still set, so finally closes it.
	 */
	public static TZdarzenieHistoriiKarty wczytajOstZmianeKoduKarty(ISqlDbResource dbAdapter, 
																int kontrId, 
																String nrKarty,
																boolean freeResource) throws Exception {

		UdrClosableIterator iter = null;
		
		try {
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			String sql = "select * from KontrOpis where KontrId = :dKontrId and Znaczenie >= :dZnaczenie and Znaczenie <= :dZnaczenie1 order by Znaczenie desc";
			params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
			params.add(TSqlDbNamedFactory.createParam("dZnaczenie", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoMinHistoriiKarty.getWartosc()));
			params.add(TSqlDbNamedFactory.createParam("dZnaczenie1", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoMaxHistoriiKarty.getWartosc()));
			iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbAdapter, sql, params, null, false);
			while(iter.next()) {
				UdrStruct data = iter.getCurrentValue();
				TZdarzenieHistoriiKarty zd = new TZdarzenieHistoriiKarty(data.getFieldStringValue("Tekst"));
				if(!zd.getNrKarty().equalsIgnoreCase(nrKarty)) {
					return zd;
				}
			}
			
			iter.close();
			// Cleared so that finally does not close the iterator a second time.
			iter = null;
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {
			if(iter != null) iter.close();
			if(freeResource) dbAdapter.release();
		}
		
		return null;
	}
	
	/**
	 * Parses a single history text without touching the database; it throws the same errors as the
	 * constructor.
	 */
	public static TZdarzenieHistoriiKarty dekodujZdarzenieHistorii(String zdarzenie) throws Exception {
		
		return new TZdarzenieHistoriiKarty(zdarzenie);
	}
	
	/**
	 * Deletes the single row for this key. freeResource goes to write, which does the release.
	 */
	public static void usun(ISqlDbResource dbAdapter, Integer kontrId, Integer znaczenie, boolean freeResource) throws ESqlDbException {

			String sql = "delete from KontrOpis where KontrId = :dKontrId and Znaczenie = :dZnaczenie";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
			params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
			TSqlDbNamedFactory.write(dbAdapter, sql, params, "", freeResource);
	}
}
